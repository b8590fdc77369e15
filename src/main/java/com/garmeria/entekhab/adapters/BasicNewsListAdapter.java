package com.garmeria.entekhab.adapters;

import com.garmeria.entekhab.fragments.BaseNewsListFragment;
import com.garmeria.entekhab.model.NewsModel;

import java.util.List;

/**
 * Same as PagedNewsListAdapter, but it only accepts a List<NewsModel>.
 */
public class BasicNewsListAdapter extends PagedNewsListAdapter {

    public BasicNewsListAdapter(BaseNewsListFragment pageController, List<NewsModel> news) {
        super(pageController, news);
    }
}
