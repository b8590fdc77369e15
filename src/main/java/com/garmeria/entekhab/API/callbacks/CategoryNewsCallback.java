/*
 * Handles the result of one category news request for a BaseNewsListFragment. A successful,
 * non-empty response is handed to the fragment, shown through the fragment's paged adapter
 * (created on the first page, reused after that), and saved to local storage a second later. An
 * empty or null body shows the empty state. An unsuccessful response or a failed call shows the
 * load error. The position given at construction decides whether the new items are appended or
 * prepended.
 */
package com.garmeria.entekhab.API.callbacks;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.PagedNewsListAdapter;
import com.garmeria.entekhab.fragments.BaseNewsListFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.NewsModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryNewsCallback implements Callback<List<NewsModel>> {

    private BaseNewsListFragment fragment;
    private int position;
    private long serviceId;

    public CategoryNewsCallback(BaseNewsListFragment fragment, int position, long serviceId) {

        this.fragment = fragment;
        this.position = position;
        this.serviceId = serviceId;

    }

    @Override
    public void onResponse(Call<List<NewsModel>> call, final Response<List<NewsModel>> response) {

        if (response.isSuccessful()) {

            final List<NewsModel> news = response.body();

            if (news != null && !news.isEmpty()) {
                // Only a service id of exactly 1 stamps every item with that id; any other value
                // leaves the items' own service ids unchanged.
                if (serviceId == 1) {
                    for (NewsModel m : news){
                        m.setService_id((int) serviceId);
                    }

                }
                BaseModel.setLangList(news);

                // The adapter below is built from, or fed with, fragment.getNewsList(), so the
                // list must be stored on the fragment first.
                fragment.setNewsList(news);

                // The first non-empty page creates the adapter. Later pages reuse it through a
                // cast, so the RecyclerView must hold a PagedNewsListAdapter.
                if (fragment.getRecyclerView().getAdapter() == null) {

                    fragment.setAdapter(new PagedNewsListAdapter(fragment, fragment.getNewsList()));
                    fragment.getRecyclerView().setAdapter(fragment.getAdapter());

                } else {

                    // A non-zero position is read as a later page: items are appended and the view
                    // scrolls to that position (for example 20 keeps the reader at item 20). Zero
                    // is read as a refresh: items are prepended and the view returns to the top.
                    if (position != 0) {

                        ((PagedNewsListAdapter) fragment.getRecyclerView().getAdapter()).appendNews(fragment.getNewsList());
                        fragment.getRecyclerView().scrollToPosition(position);

                    } else {

                        ((PagedNewsListAdapter) fragment.getRecyclerView().getAdapter()).prependNews(fragment.getNewsList());
                        fragment.getRecyclerView().scrollToPosition(0);

                    }

                }

                // The response can arrive after the fragment has been removed, so state views are
                // changed only while it is attached.
                if (fragment.isAdded())
                    fragment.showContent();

                // Saving is delayed one second on the shared scheduler and runs apart from this
                // callback. It captures the final local list, so it still runs if the fragment has
                // gone.
                MainActivity.scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {

                        NewsModel.saveOrUpdateList(news);

                    }
                }, 1, TimeUnit.SECONDS);

            } else {

                if (fragment.isAdded())
                    fragment.showEmpty();

            }

        } else {

            if (fragment.isAdded())
                fragment.showLoadError();

        }

    }

    @Override
    public void onFailure(Call<List<NewsModel>> call, Throwable t) {

        if (fragment.isAdded())
            fragment.showLoadError();

    }

}
