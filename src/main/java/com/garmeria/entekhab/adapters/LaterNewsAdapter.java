/*
 * Shows the saved-for-later news rows from a caller-supplied LaterModel list, each with title,
 * relative time, category and image. onCreateViewHolder gives every row holder a listener that
 * closes over the adapter's list and fragment. The holder reports taps with the current adapter
 * position, and the listener either opens the item in a NewsDetailFragment or deletes the stored
 * record and drops the row. The list object is the caller's, so removals here change it too.
 */
package com.garmeria.entekhab.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.LaterModel;
import com.garmeria.entekhab.util.TimeFormatter;

import java.util.List;

public class LaterNewsAdapter extends RecyclerView.Adapter<LaterNewsAdapter.LaterViewHolder> {

    private List<LaterModel> laterItems;
    /**
     * Supplies the fragment manager for opening details and the context for image loading, so it
     * must be attached when rows are bound or tapped.
     */
    private Fragment fragment;

    public LaterNewsAdapter(Fragment fragment, List<LaterModel> later) {
        this.laterItems = later;
        this.fragment = fragment;
    }


    @Override
    public LaterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_later_item, parent, false);
        return new LaterViewHolder(itemView, new LaterItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                // replace swaps whatever fills main_container for the detail page; adding to the
                // back stack first lets Back return to this list.
                FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.main_container, NewsDetailFragment.newInstance(laterItems.get(position)));
                transaction.commit();
            }


            @Override
            public void onRemoveClick(View v, int position) {
                // The stored record is looked up again by its rid and deleted before the row goes,
                // since removeItem shifts every later position.
                BaseModel.newFindById(LaterModel.class, laterItems.get(position).getRid()).delete();
                removeItem(position);

            }
        });
    }

    @Override
    public void onBindViewHolder(LaterViewHolder holder, int position) {
        LaterModel item = laterItems.get(position);
        holder.title.setText(item.getTitle());
        holder.time.setText(TimeFormatter.timeAgo(item.getPdate()));
        holder.category.setText(item.getCatTitle());

        // Rows without an image URL (null or empty) load the local placeholder instead; both
        // branches load into the view, so a recycled row never keeps the previous item's image.
        if (item.getNvimg() != null && !item.getNvimg().equals("")) {
            // The bundled drawables show while loading and on a failed download; 400 by 250 is the
            // decoded size in pixels.
            com.squareup.picasso.Picasso.with(fragment.getContext())
                    .load(item.getNvimg())
                    .resize(400, 250)
                    .placeholder(R.drawable.ic_left_arrow_on)
                    .error(R.drawable.ic_right_arrow_on)
                    .into(holder.image);
        } else {
            com.squareup.picasso.Picasso.with(fragment.getContext())
                    .load(R.drawable.placeholder)
                    .resize(400, 250)
                    .into(holder.image);
        }
    }


    @Override
    public int getItemCount() {
        return laterItems.size();
    }

    /**
     * One instance per holder, built in onCreateViewHolder; the positions it receives are adapter
     * positions already checked against NO_POSITION.
     */
    public interface LaterItemListener {
        void onItemClick(View v, int position);

        void onRemoveClick(View v, int position);
    }

    public class LaterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title, time, category;
        LaterItemListener listener;
        ImageButton removeButton;

        public LaterViewHolder(View itemView, LaterItemListener listener) {
            super(itemView);
            this.listener = listener;
            image = itemView.findViewById(R.id.later_item_image);
            title = itemView.findViewById(R.id.later_item_title);
            time = itemView.findViewById(R.id.later_item_time);
            removeButton = itemView.findViewById(R.id.later_item_remove);
            category = itemView.findViewById(R.id.later_item_category);

            itemView.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The remove button is recognised by its id, and a tap anywhere else on the row opens
            // the item. The adapter position is read at click time, so earlier removals are taken
            // into account even before the list is laid out again; a removed row has none.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (v.getId() == R.id.later_item_remove) listener.onRemoveClick(v, position);
            else listener.onItemClick(v, position);
        }
    }

    /**
     * Removes the row from the shared list and notifies only that index, so RecyclerView animates
     * it out and moves the following rows up by one.
     */
    public void removeItem(int position) {
        laterItems.remove(position);
        notifyItemRemoved(position);
    }
}
