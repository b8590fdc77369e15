/*
 * Fills one favorite-category row of a FavoriteListFragment with the result of that row's news
 * request. A non-empty list becomes a NewsListAdapter shown in the row. A null or empty body shows
 * the row's placeholder, and a failed call shows a network or general error message. In every
 * branch, row views and the swipe-refresh indicator are touched only while the fragment is
 * attached.
 */
package com.garmeria.entekhab.API.callbacks;

import com.squareup.picasso.Picasso;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.adapters.CategoryListAdapter;
import com.garmeria.entekhab.adapters.NewsListAdapter;
import com.garmeria.entekhab.fragments.FavoriteListFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NewsModel;

import java.net.ConnectException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsCallback implements Callback<List<NewsModel>> {

    private FavoriteListFragment fragment;
    private CategoryListAdapter.CategoryListViewHolder rowHolder;

    public NewsCallback(FavoriteListFragment fragment, CategoryListAdapter adapter, CategoryListAdapter.CategoryListViewHolder rowHolder) {

        this.fragment = fragment;
        this.rowHolder = rowHolder;

    }

    @Override
    public void onResponse(Call<List<NewsModel>> call, Response<List<NewsModel>> response) {

        // isSuccessful() is not checked; Retrofit returns a null body for an error response, so
        // such a response takes the placeholder branch.
        List<NewsModel> newsList = response.body();

        if (newsList != null && !newsList.isEmpty()) {

            BaseModel.setLangList(newsList);

            NewsListAdapter adapter = new NewsListAdapter(fragment, newsList);

            if (fragment.isAdded()) {

                rowHolder.showNews(adapter);
                fragment.getSwipeRefreshLayout().setRefreshing(false);

                // The Picasso tag is built from the first item's service id, for example
                // "IMAGELIST 3" for service 3, so only requests under that one tag are resumed.
                Picasso.with(fragment.getContext()).resumeTag("IMAGELIST " + newsList.get(0).getService_id());

            }


        } else {

            if (fragment.isAdded()) {
                rowHolder.showPlaceholder();
                fragment.getSwipeRefreshLayout().setRefreshing(false);
            }

        }

    }

    @Override
    public void onFailure(Call<List<NewsModel>> call, Throwable t) {

        if (fragment.isAdded())
            fragment.getSwipeRefreshLayout().setRefreshing(false);
        // Only ConnectException maps to the network message; every other Throwable, including
        // timeouts, gets the general error text.
        if (t instanceof ConnectException) {

            if (fragment.isAdded())
                rowHolder.showMessageResource(R.string.error_network);

        } else {

            if (fragment.isAdded())
                rowHolder.showMessageResource(R.string.error_general);

        }

    }

}
