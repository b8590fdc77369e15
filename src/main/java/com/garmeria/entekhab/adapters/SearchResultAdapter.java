/*
 * Shows search results as plain rows of title, optional subtitle and relative time, and opens a
 * NewsDetailFragment with an empty title for the tapped row. The list is used as given; the
 * adapter never changes it.
 */
package com.garmeria.entekhab.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.util.TimeFormatter;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {

    private List<NewsModel> news;

    public SearchResultAdapter(List<NewsModel> news) {
        this.news = news;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_simple_news_item, parent, false);
        return new SearchViewHolder(itemView, new SearchItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position comes from getLayoutPosition in the holder and indexes the same
                // list used for binding.
                MainActivity.showFragmentByTitle(NewsDetailFragment.newInstance(news.get(position)),
                        "", true);
            }
        });
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        NewsModel model = news.get(position);
        holder.title.setText(model.getTitle());
        // getSubtitle must be non-null. An empty subtitle hides the view with GONE so the row
        // closes up; a non-empty one sets the text and makes it visible again, which recycled rows
        // need.
        if (!model.getSubtitle().equals("")) {
            holder.subtitle.setText(model.getSubtitle());
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        holder.info.setText(TimeFormatter.timeAgo(model.getPdate()));
    }


    @Override
    public int getItemCount() {
        return news.size();
    }

    public interface SearchItemListener {
        void onItemClick(View v, int position);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, subtitle, info;
        SearchItemListener listener;

        public SearchViewHolder(View itemView, SearchItemListener listener) {
            super(itemView);
            title = itemView.findViewById(R.id.search_list_title);
            subtitle = itemView.findViewById(R.id.search_list_subtitle);
            info = itemView.findViewById(R.id.search_list_info);
            this.listener = listener;
            // The whole row is the only click target; there is no separate button.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
