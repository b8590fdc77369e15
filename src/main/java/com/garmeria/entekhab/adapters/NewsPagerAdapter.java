/*
 * Pages through a news list, one NewsDetailFragment per item, building each page fresh in getItem
 * when the pager asks for it. saveState returns null, so no page state goes into the pager's saved
 * state.
 */
package com.garmeria.entekhab.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.model.NewsModel;

import java.util.List;

public class NewsPagerAdapter  extends FragmentStatePagerAdapter{
    private List<NewsModel> news;

    public NewsPagerAdapter(FragmentManager fm, List<NewsModel> news) {
        super(fm);
        this.news = news;
    }

    @Override
    public Fragment getItem(int position) {
        return NewsDetailFragment.newInstance(news.get(position));
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
