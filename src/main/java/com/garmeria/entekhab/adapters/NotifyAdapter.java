/*
 * Shows notifications with the news layouts of PagedNewsListAdapter. Unread notifications get
 * their own view type, a grey tint and a click handler that opens the news gallery and stores the
 * item as seen. The same list is passed to the superclass as its news, so count, binding and type
 * lookup all index one list.
 */
package com.garmeria.entekhab.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.fragments.BaseNewsListFragment;
import com.garmeria.entekhab.fragments.NewsGalleryFragment;
import com.garmeria.entekhab.model.NotifyModel;

import java.util.List;

public class NotifyAdapter extends PagedNewsListAdapter{


    /**
     * Public, static and not final, so code elsewhere can change the type number that marks unseen
     * rows.
     */
    public static int UNSEEN_TYPE = 4;
    public List<NotifyModel> notifies;

    public NotifyAdapter(BaseNewsListFragment fragment, List<NotifyModel> notifies) {
        super(fragment, notifies);
        // This is the same list passed to super as news, so getItemCount, which reads news, agrees
        // with the positions used here.
        this.notifies = notifies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only unseen rows get this listener; every other type is built by the superclass.
        if (viewType == UNSEEN_TYPE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_news_list_item, parent, false);
            return new NewsViewHolder(view, new NewsItemListener() {

                @Override
                public void onItemClick(View clickedView, int position) {

                    // The gallery receives the whole list and the clicked position; the seen flag
                    // is then set and saved, but the row is not rebound here.
                    MainActivity.showFragmentByTitle(NewsGalleryFragment.newInstance(news, position), "خبر", true);
                    notifies.get(position).setSeen(true);
                    notifies.get(position).save();
                }

            });

        }

        return super.onCreateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The superclass binds the row first, and the tint is applied over it. Holders are reused
        // only within one view type, so a tinted unseen holder is never handed to a seen row.
        super.onBindViewHolder(holder, position);

        if (holder instanceof NewsViewHolder) {

            if (getItemViewType(position) == UNSEEN_TYPE) {

                NewsViewHolder newsHolder = (NewsViewHolder) holder;
                newsHolder.container.setBackgroundColor(Color.parseColor("#77e2e2e2"));

            }

        }

    }

    @Override
    public int getItemViewType(int position) {

        NotifyModel notifyModel = notifies.get(position);
        if (!notifyModel.isSeen()) {

            return UNSEEN_TYPE;

        }

        return 0;

    }

    @Override
    public int getItemCount() {

        return news.size();

    }

}
