package com.garmeria.entekhab.adapters;

import com.garmeria.entekhab.fragments.BaseNewsListFragment;
import com.garmeria.entekhab.model.NewsModel;

import java.util.List;

/**
 * Adds nothing to PagedNewsListAdapter except fixing the item type to NewsModel.
 */
public class NewsAdapter  extends PagedNewsListAdapter {
    public NewsAdapter(BaseNewsListFragment fragment, List<NewsModel> news) {
        super(fragment, news);
    }
}
