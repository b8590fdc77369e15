/*
 * Lists services and categories in one mixed list for managing favorites. Services become plain
 * header rows, and categories become rows whose click toggles their entry in the "favorite" shared
 * preferences. A tick or cross shows the current state. The click handler and bind both build the
 * key from the category's rid and title, so the two must keep the same format.
 */
package com.garmeria.entekhab.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.fragments.FavoriteManagerFragment;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.util.AppPreferences;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter {

    /**
     * Raw list holding ServiceModel and CategoryModel items; getItemViewType decides by class
     * which holder each position gets.
     */
    private List items;
    private FavoriteManagerFragment fragment;
    /**
     * Entries use the key rid + "-" + title and the rid as a long value; for rid 12 and title
     * "Sport" the key is "12-Sport" and the value 12.
     */
    private SharedPreferences favorites;

    public FavoriteAdapter(FavoriteManagerFragment fragment, List items) {

        this.items = items;
        this.fragment = fragment;
        this.favorites = AppPreferences.getPreferences(this.fragment.getContext(), "favorite", Context.MODE_PRIVATE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 gives a service row and type 1 a category row. Each case returns, so nothing
        // falls through; any other type returns null.
        switch (viewType) {

            case 0:

                View serviceView = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.fragment_favorite_manager_item_service, parent, false);
                return new ServiceViewHolder(serviceView);

            case 1:

                View categoryView = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.fragment_favorite_manager_item_category, parent, false);
                return new CategoryViewHolder(categoryView, new CategoryClickListener() {

                    @Override
                    public void onCategoryClick(View clickedView, int position) {

                        CategoryModel category = (CategoryModel) items.get(position);
                        SharedPreferences.Editor editor = favorites.edit();
                        ImageView indicator = clickedView.findViewById(R.id.category_indicator);

                        // A missing key means the category is not yet a favorite, so the click
                        // adds it. Otherwise the click removes it. Clicking the same row twice
                        // therefore adds the entry and then removes it again.
                        if (favorites.getAll().get(category.getRid() + "-" + category.getTitle()) == null) {

                            editor.putLong(category.getRid() + "-" + category.getTitle(), category.getRid());
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so the next bind already sees the change.
                            editor.apply();

                            // The icon is changed on the clicked view directly, without notifying
                            // the adapter.
                            indicator.setImageResource(R.drawable.ic_tick);
                            Toast.makeText(fragment.getContext(), "به لیست علاقه مندی ها اضافه شد", Toast.LENGTH_SHORT).show();

                        } else {

                            editor.remove(category.getRid() + "-" + category.getTitle());
                            editor.apply();

                            indicator.setImageResource(R.drawable.ic_cross);
                            Toast.makeText(fragment.getContext(), "از لیست علاقه مندی ها حذف شد", Toast.LENGTH_SHORT).show();

                        }

                    }

                });

            default:

                return null;

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any holder that is not a ServiceViewHolder is treated as a category row, and its item is
        // cast to CategoryModel.
        if (holder instanceof ServiceViewHolder) {

            ServiceModel service = (ServiceModel) this.items.get(position);
            ServiceViewHolder serviceHolder = (ServiceViewHolder) holder;
            serviceHolder.title.setText(service.getTitle());

        } else {

            CategoryModel category = (CategoryModel) this.items.get(position);
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            categoryHolder.header.setText(category.getTitle());

            // A value of 0, which is also the default when the key is absent, is shown as not a
            // favorite.
            if (favorites.getLong(category.getRid() + "-" + category.getTitle(), 0) == 0) {

                categoryHolder.indicator.setImageResource(R.drawable.ic_cross);

            } else {

                categoryHolder.indicator.setImageResource(R.drawable.ic_tick);

            }

        }

    }

    @Override
    public int getItemCount() {

        return this.items.size();

    }

    @Override
    public int getItemViewType(int position) {

        if (this.items.get(position) instanceof ServiceModel) {

            return 0;

        } else if (this.items.get(position) instanceof CategoryModel) {

            return 1;

        }

        // Items that are neither type also map to 0 and are then bound as services, which casts
        // them to ServiceModel.
        return 0;

    }

    private class ServiceViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public ServiceViewHolder(View internalView) {

            super(internalView);
            this.title = internalView.findViewById(R.id.service_header);

        }

    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView indicator;
        public TextView header;
        public CategoryClickListener clickListener;

        public CategoryViewHolder(View internalView, CategoryClickListener listener) {

            super(internalView);
            this.clickListener = listener;
            this.indicator = internalView.findViewById(R.id.category_indicator);
            this.header = internalView.findViewById(R.id.category_header);
            internalView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Reads the position at click time, so it matches the row's current place in the
            // layout.
            this.clickListener.onCategoryClick(view, getLayoutPosition());

        }

    }

    public interface CategoryClickListener {

        void onCategoryClick(View clickedView, int position);

    }

}
