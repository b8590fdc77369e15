/*
 * Shows a news list with a large first item, ordinary rows after it, and one footer row at the end
 * that loads the next page. getItemViewType picks the row kind from the position, each of the
 * three holder classes wraps one layout, and onBindViewHolder fills a row according to its holder
 * type. Paging goes through the BaseNewsListFragment: a footer tap raises its page number and
 * calls loadNews, and new results come back through appendNews or prependNews. Tapping any news
 * row opens a NewsGalleryFragment over the whole list at that position.
 */
package com.garmeria.entekhab.adapters;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.fragments.BaseNewsListFragment;
import com.garmeria.entekhab.fragments.NewsGalleryFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class PagedNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list until prependNews swaps in a new one; appendNews adds to whichever
     * list is current. Indexes 0 to size-1 are adapter positions, and the footer sits at size.
     */
    protected List<NewsModel> news;
    /**
     * Read once in the constructor, so categories stored later do not show in row labels.
     */
    protected List<CategoryModel> categories;
    private final BaseNewsListFragment pageController;
    /**
     * Once set, footers bound afterwards show the end text and stop reacting to taps.
     */
    private boolean endReached = false;

    public PagedNewsListAdapter(BaseNewsListFragment pageController, List<? extends NewsModel> news) {
        // The cast is unchecked, and the adapter keeps the same list object, so items added by
        // appendNews land in the caller's list.
        this.news = (List<NewsModel>) news;
        this.pageController = pageController;
        categories = BaseModel.newListAll(CategoryModel.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three layouts are inflated for every holder; createViewHolder keeps only the one
        // matching viewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_list_item, parent, false);
        View reloadView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_list_reload, parent, false);
        View firstView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_list_first, parent, false);
        return createViewHolder(viewType, view, reloadView, firstView);
    }

    /**
     * viewType follows getItemViewType: 1 is the footer, 2 the first item, anything else an
     * ordinary row.
     */
    public RecyclerView.ViewHolder createViewHolder(int viewType, View view, View reloadView, View firstView) {
        switch (viewType) {
            case 1:
                return new ReloadViewHolder(reloadView, new ReloadListener() {
                    @Override
                    public void onReloadClick(View v, BaseNewsListFragment pageController, int position) {
                        // The footer switches from its text to its progress bar at once; the bar
                        // is hidden again when appendNews makes the footer rebind.
                        v.findViewById(R.id.news_list_reload_placeholder).setVisibility(View.GONE);
                        v.findViewById(R.id.news_list_reload_progress).setVisibility(View.VISIBLE);

                        // Each tap asks for one page past the fragment's current page; the page
                        // counter lives in the fragment, not in the adapter.
                        pageController.setPage(pageController.getPage() + 1);
                        pageController.loadNews();
                    }
                });
            case 2:
                return new FirstNewsViewHolder(firstView, new NewsItemListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // The gallery gets the whole list and the tapped position; since the
                        // footer is last, a news row's adapter position equals its index in the
                        // list.
                        MainActivity.showFragmentByTitle(NewsGalleryFragment.newInstance(news, position), "خبر", true);
                    }
                });
            default:
                return new NewsViewHolder(view, new NewsItemListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        MainActivity.showFragmentByTitle(NewsGalleryFragment.newInstance(news, position), "خبر", true);
                    }
                });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PagedNewsListAdapter.NewsViewHolder) {
            NewsViewHolder holder = (NewsViewHolder) viewHolder;
            NewsModel model = news.get(position);
            holder.title.setText(model.getTitle());
            // getRutitr must be non-null here. With a supertitle the title is placed below it,
            // without one it is aligned to the top of the image. Each branch removes the other
            // rule because recycled holders keep their earlier layout params.
            if (!model.getRutitr().equals("")) {
                holder.supertitle.setText(model.getRutitr());
                holder.supertitle.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_TOP);
                params.addRule(RelativeLayout.BELOW, R.id.news_list_supertitle);
                holder.title.setLayoutParams(params);
            } else {
                holder.supertitle.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.news_list_image);
                holder.title.setLayoutParams(params);
            }

            // Joins relative time and category title with " | "; with no matching category the
            // text ends right after the separator.
            holder.time.setText(String.format("%s | %s", TimeFormatter.timeAgo(model.getPdate()),
                    getCategoryTitle(model)));
            if (model.getNvimg() != null && !model.getNvimg().equals("")) {
                // The memory cache is neither read nor written for list images, and the tag groups
                // requests under the item's service id so Picasso can pause or cancel them
                // together.
                Picasso.with(MainActivity.instance.getBaseContext())
                        .load(model.getNvimg())
                        .resizeDimen(R.dimen.news_list_image_width, R.dimen.news_list_image_height)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .tag("IMAGELIST " + model.getService_id())
                        .into(holder.image);
            } else {
                Picasso.with(MainActivity.instance.getBaseContext())
                        .load(R.drawable.placeholder)
                        .resizeDimen(R.dimen.news_list_image_width, R.dimen.news_list_image_height)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .into(holder.image);
            }
        } else if (viewHolder instanceof PagedNewsListAdapter.FirstNewsViewHolder) {
            FirstNewsViewHolder holder = (FirstNewsViewHolder) viewHolder;
            NewsModel model = news.get(position);
            holder.title.setText(model.getTitle());
            holder.subtitle.setText(String.format("%s | %s", TimeFormatter.timeAgo(model.getPdate()),
                    getCategoryTitle(model)));
            if (model.getNvimg() != null && !model.getNvimg().equals("")) {
                // fit() sizes the image to the view after layout, unlike the fixed resizeDimen of
                // ordinary rows.
                Picasso.with(MainActivity.instance.getBaseContext())
                        .load(model.getNvimg())
                        .fit()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .tag("IMAGELIST " + model.getService_id())
                        .into(holder.background);
            } else {
                Picasso.with(MainActivity.instance.getBaseContext())
                        .load(R.drawable.placeholder)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .fit()
                        .into(holder.background);
            }
        } else {
            // Only footer holders reach this branch. Binding resets the footer to its text with
            // the progress bar hidden.
            PagedNewsListAdapter.ReloadViewHolder holder = (PagedNewsListAdapter.ReloadViewHolder) viewHolder;
            holder.progressBar.hide();
            holder.placeholder.setVisibility(View.VISIBLE);
            // At the end the text changes and the click listener is dropped, so this footer
            // requests no further pages.
            if (endReached) {
                holder.placeholder.setText("اتمام");
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Linear scan of the cached categories matching rid to cat_id; the last match wins, and an
     * item with no match gets an empty title.
     */
    private String getCategoryTitle(NewsModel model) {
        String categoryTitle = "";
        for (CategoryModel category : categories) {
            if (category.getRid() == model.getCat_id()) {
                categoryTitle = category.getTitle();
            }
        }
        return categoryTitle;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows the footer alone.
        return news.size() + 1;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first, so with an empty list position 0 is the footer, not the
        // first item.
        if (news.size() == position)
            return 1;

        if (position == 0) {
            return 2;
        }

        return 0;
    }

    /**
     * The inserted range starts where the footer was: with 20 items and 10 new ones, rows 20 to 29
     * are inserted and the footer moves to 30.
     */
    public void appendNews(List<NewsModel> newsList) {
        int currentSize = news.size();
        news.addAll(newsList);
        notifyItemRangeInserted(currentSize, newsList.size());
        // The footer moved down: binding it again ends its progress.
        notifyItemChanged(news.size());
    }

    /**
     * Both lists must be non-empty, since get(0) is read from each. Nothing changes when both
     * first items share a rid; otherwise the new items are put ahead of the old ones in a fresh
     * list and announced as inserted at the top.
     */
    public void prependNews(List<NewsModel> newsList) {
        if (news.get(0).getRid() != newsList.get(0).getRid()) {
            List<NewsModel> tmpList = new ArrayList<>();
            NewsModel lastNews = news.get(0);
            // Copies incoming items until one equals the current first item. Example: current [C,
            // D] and incoming [A, B, C] give [A, B, C, D]. If nothing matches, every incoming item
            // goes before the old ones.
            for (NewsModel incoming : newsList) {
                if (lastNews.equals(incoming)) break;
                tmpList.add(incoming);
            }
            int added = tmpList.size();
            tmpList.addAll(news);
            news = tmpList;
            notifyItemRangeInserted(0, added);
        }
    }

    /**
     * Receives the footer view, so the listener can swap its placeholder and progress bar.
     */
    public interface ReloadListener {
        void onReloadClick(View v, BaseNewsListFragment pageController, int position);
    }

    public interface NewsItemListener {
        void onItemClick(View v, int position);
    }

    public class ReloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ContentLoadingProgressBar progressBar;
        TextView placeholder;

        final BaseNewsListFragment pageController;
        ReloadListener reloadListener;

        public ReloadViewHolder(View itemView, ReloadListener reloadListener) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.news_list_reload_progress);
            placeholder = itemView.findViewById(R.id.news_list_reload_placeholder);
            pageController = PagedNewsListAdapter.this.pageController;
            this.reloadListener = reloadListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            reloadListener.onReloadClick(v, pageController, getLayoutPosition());
        }
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title, time, supertitle;
        RelativeLayout container;
        NewsItemListener listener;

        public NewsViewHolder(View itemView, NewsItemListener listener) {
            super(itemView);
            this.listener = listener;
            image = itemView.findViewById(R.id.news_list_image);
            container = itemView.findViewById(R.id.news_list_container);
            title = itemView.findViewById(R.id.news_list_title);
            time = itemView.findViewById(R.id.news_list_time);
            supertitle = itemView.findViewById(R.id.news_list_supertitle);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }

    public class FirstNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, subtitle;
        ImageView background;
        NewsItemListener listener;

        public FirstNewsViewHolder(View itemView, NewsItemListener listener) {
            super(itemView);
            title = itemView.findViewById(R.id.news_list_first_title);
            subtitle = itemView.findViewById(R.id.news_list_first_subtitle);
            background = itemView.findViewById(R.id.news_list_first_background);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }

}
