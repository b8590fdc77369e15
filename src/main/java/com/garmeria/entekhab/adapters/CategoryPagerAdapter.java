/*
 * Supplies one NewsListFragment page per category, in list order, titled with the category's
 * title. Each fragment is created from the category's rid.
 */
package com.garmeria.entekhab.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmeria.entekhab.fragments.NewsListFragment;
import com.garmeria.entekhab.model.CategoryModel;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

	private List<CategoryModel> categories;

	public CategoryPagerAdapter(FragmentManager fm, List<CategoryModel> categories) {

		super(fm);
		this.categories = categories;

	}

	// Fragment for the page at the given position
	@Override
	public Fragment getItem(int position) {

		// Builds a new fragment on every call; the adapter holds no reference to the pages it
		// creates.
		return NewsListFragment.newInstance(this.categories.get(position).getRid());

	}

	// Page count
	@Override
	public int getCount() {

		return categories.size();

	}

	// Page title
	@Override
	public CharSequence getPageTitle(int position) {

		return this.categories.get(position).getTitle();

	}

	// Pager state is not saved
	@Override
	public Parcelable saveState() {

		return null;

	}

}
