/*
 * Shows a fixed list of news through PagedNewsListAdapter, counting only the news list and using
 * view type 0 for every position.
 */
package com.garmeria.entekhab.adapters;

import com.garmeria.entekhab.fragments.BaseNewsListFragment;
import com.garmeria.entekhab.model.NewsModel;

import java.util.List;

public class NewsListAdapter extends PagedNewsListAdapter{

    public NewsListAdapter(BaseNewsListFragment fragment, List<NewsModel> news) {
        super(fragment, news);
    }
    @Override
    public int getItemCount() {

        return this.news.size();

    }

    @Override
    public int getItemViewType(int position) {

        return 0;

    }

}
