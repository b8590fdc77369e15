/*
 * Shows one row per favorite category id returned by the fragment's loadFavorites(). Each bind
 * looks the category up locally, writes its title and starts a news request whose NewsCallback
 * later fills that same holder's sub-list. The favorites are read again on every bind and on every
 * item count, so the row count follows whatever loadFavorites() returns at that moment. The nested
 * holder offers the news, message and placeholder states that the callback switches between.
 */
package com.garmeria.entekhab.adapters;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.API.callbacks.NewsCallback;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.FavoriteListFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;

public class CategoryListAdapter extends RecyclerView.Adapter {

    private FavoriteListFragment fragment;
    /**
     * Shared between bindCategoryViewHolder and loadSubCategoryNews. It is set on each bind and
     * read by the request started in that same bind, so the two calls must stay together in that
     * order.
     */
    private Long categoryId;

    public CategoryListAdapter(FavoriteListFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        this.bindCategoryViewHolder((CategoryListViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return this.createCategoryViewHolder(parent, viewType);

    }

    public CategoryListViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {

        View categoryListView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.fragment_favorite_view_items, parent, false);
        return new CategoryListViewHolder(categoryListView);

    }

    public void bindCategoryViewHolder(CategoryListViewHolder holder, int position) {

        // Each element of loadFavorites() must be a Long; any other type throws ClassCastException
        // here.
        this.categoryId = (Long) fragment.loadFavorites().get(position);
        // intValue() keeps only the low 32 bits of the stored id.
        CategoryModel category = BaseModel.newFindById(CategoryModel.class, categoryId.intValue());
        // If the category is not found locally, no request is sent and a recycled row drops what
        // it showed.
        if (category == null) {
            holder.titleText.setText(null);
            holder.subList.setAdapter(null);
        } else {

            holder.titleText.setText(category.getTitle());
            // The request is only enqueued here. The sub-list gets its adapter later, through
            // showNews in the callback, and the layout manager is set in the meantime.
            this.loadSubCategoryNews(holder);

            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
            layoutManager.setAutoMeasureEnabled(true);
            holder.subList.setLayoutManager(layoutManager);

        }

    }

    @Override
    public int getItemCount() {

        return fragment.loadFavorites().size();

    }

    /**
     * Sends the current Language.code, "json", the category id and 1. The callback keeps this
     * holder, so whatever row the holder shows when the reply arrives receives it.
     */
    public void loadSubCategoryNews(CategoryListViewHolder holder) {

        ApiClient.createApiInterface()
                .getCategoryAllNews(Language.code, "json", this.categoryId.intValue(), 1)
                .enqueue(new NewsCallback(fragment, this, holder));

    }

    public class CategoryListViewHolder extends RecyclerView.ViewHolder {

        public ContentLoadingProgressBar progressBar;
        public TextView placeholderText;
        public RecyclerView subList;
        public TextView titleText;

        public CategoryListViewHolder(View internalView) {

            super(internalView);
            this.titleText = internalView.findViewById(R.id.category_sub_title);
            this.subList = internalView.findViewById(R.id.category_sub_list);
            this.progressBar = internalView.findViewById(R.id.category_sub_progress);
            this.placeholderText = internalView.findViewById(R.id.category_sub_placeholder);

        }

        public void showNews(NewsListAdapter adapter) {

            this.subList.setAdapter(adapter);
            this.progressBar.setVisibility(View.GONE);
            this.subList.setVisibility(View.VISIBLE);

        }

        /**
         * Hides the progress bar and shows the text, but leaves the sub-list's visibility as it
         * was.
         */
        public void showMessage(String message) {

            this.progressBar.setVisibility(View.GONE);
            this.placeholderText.setText(message);
            this.placeholderText.setVisibility(View.VISIBLE);

        }

        public void showMessageResource(int stringResource) {

            this.showMessage(CategoryListAdapter.this.fragment.getString(stringResource));

        }

        /**
         * Shows the placeholder without setting its text, so it keeps the text from the layout or
         * from an earlier message.
         */
        public void showPlaceholder() {

            this.progressBar.setVisibility(View.GONE);
            this.placeholderText.setVisibility(View.VISIBLE);

        }

    }

}
