package com.garmeria.entekhab.adapters;

import android.os.Parcelable;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import com.garmeria.entekhab.fragments.NewsListFragment;
import com.garmeria.entekhab.model.CategoryModel;

import java.util.List;

/**
 * One page per category. Each page is a NewsListFragment keyed by the category rid widened to
 * long.
 */
public class CategoryPagerAdapter extends s {

	private List<CategoryModel> categories;

	public CategoryPagerAdapter(n fm, List<CategoryModel> categories) {

		super(fm);
		this.categories = categories;

	}

	// Fragment for the page at the given position
	@Override
	public i a(int position) {

		// A new fragment is built on each call from the list as it is at that moment.
		return NewsListFragment.newInstance((long) this.categories.get(position).getRid());

	}

	// Page count
	@Override
	public int b() {

		return categories.size();

	}

	// Page title
	@Override
	public CharSequence b(int position) {

		return this.categories.get(position).getTitle();

	}

	// Pager state is not saved
	@Override
	public Parcelable a() {

		return null;

	}

}
