package com.garmeria.entekhab.adapters;

import android.os.Parcelable;
import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.model.NewsModel;

import java.util.List;

/**
 * One page per NewsModel, in list order. Each page is a NewsDetailFragment built from that entry.
 */
public class NewsPagerAdapter  extends s{
    private List<NewsModel> news;

    public NewsPagerAdapter(n fm, List<NewsModel> news) {
        super(fm);
        this.news = news;
    }

    @Override
    public i a(int position) {
        return NewsDetailFragment.newInstance(news.get(position));
    }

    @Override
    public int b() {
        return news.size();
    }

    @Override
    public Parcelable a() {
        return null;
    }
}
