/*
 * Shows the categories the user marked as favorite. It reuses the news-list base fragment but does
 * no loading of its own: loadNews and loadPage are empty, and the rows come from a
 * CategoryListAdapter built for this fragment. Swipe-to-refresh rebuilds that adapter. With no
 * rows the placeholder stays, and its button opens the favorite manager screen.
 */
package com.garmeria.entekhab.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.CategoryListAdapter;
import com.garmeria.entekhab.util.AppPreferences;
import com.garmeria.view.Placeholder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class FavoriteListFragment extends BaseNewsListFragment implements SwipeRefreshLayout.OnRefreshListener  {

    private RecyclerView favoriteList;
    private Placeholder favoritePlaceholder;
    private List items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorite_view, container, false);
        setSwipeRefreshLayout(root.findViewById(R.id.swipe_category));
        favoriteList = root.findViewById(R.id.category_list);
        favoritePlaceholder  = root.findViewById(R.id.favorite_placeholder);
        items = loadFavorites();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        favoriteList.setAdapter(new CategoryListAdapter(this));

        favoriteList.setLayoutManager(new LinearLayoutManager(getContext()));


        // The list is shown and the placeholder hidden only when the adapter has rows; with none,
        // both keep the visibility the layout gives them.
        if (favoriteList.getAdapter().getItemCount() != 0) {

            favoriteList.setVisibility(View.VISIBLE);
            favoritePlaceholder.setVisibility(View.GONE);
        }

        favoritePlaceholder.setOnRetryClickListener(
                new Placeholder.RetryListener() {

            @Override
            public void onClick(View view) {
                Fragment fragment = new FavoriteManagerFragment();
                MainActivity.showFragmentByTitle(fragment, MainActivity.instance.getResources()
                        .getString(R.string.nav_favorite), true);//Show favorite manager
            }
        });

        getSwipeRefreshLayout().setOnRefreshListener(this);
    }



    /**
     * Empty because the rows load through the adapter, not through the base class's page flow.
     */
    @Override
    public void loadNews() {
    }

    @Override
    public void loadPage(int position) {
    }

    @Override
    public void onRefresh() {
        favoriteList.setAdapter(new CategoryListAdapter(this));
        // Each row's load stops the indicator; with no rows nothing else would.
        if (favoriteList.getAdapter().getItemCount() == 0) getSwipeRefreshLayout().setRefreshing(false);
    }

    /**
     * Returns the values stored in the "favorite" preferences, in whatever order the returned map
     * iterates rather than the order they were added. Each entry is removed from that map as it is
     * copied.
     */
    public List loadFavorites() {
        SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "favorite", Context
                .MODE_PRIVATE);
        Iterator<?> iterator = preferences.getAll().values().iterator();

        List list = new ArrayList();

        while (iterator.hasNext()) {
            list.add(iterator.next());
            iterator.remove();
        }
        return list;
    }



}
