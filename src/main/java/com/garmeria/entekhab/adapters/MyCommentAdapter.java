/*
 * Lists the user's own comments and lets each be opened or deleted. A tap first looks for the
 * commented news in local storage by record id and current language, and only when none is found
 * asks the API for it. Either path ends in a NewsDetailFragment shown through MainActivity.
 * Deletion removes the persisted comment and then the row. The context kept from
 * onCreateViewHolder is what the network callbacks use for their toasts.
 */
package com.garmeria.entekhab.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CommentModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.util.TimeFormatter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCommentAdapter extends RecyclerView.Adapter<MyCommentAdapter.CommentViewHolder> {

    private List<CommentModel> comments;
    /**
     * Set in onCreateViewHolder from the parent, so it is null until the first row is created;
     * openNews relies on it for its toasts.
     */
    private Context context;

    public MyCommentAdapter(List<CommentModel> comments) {
        this.comments = comments;
    }


    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mycomment_item, parent, false);
        return new CommentViewHolder(itemView, new CommentItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                CommentModel comment = comments.get(position);
                // Matches the comment's cid against RECORDID and the current Language.code, so a
                // copy stored for another language is not used; only the first match is shown.
                List<NewsModel> news = BaseModel.find(NewsModel.class, "RECORDID=? AND LANG=?", String.valueOf(comment.getCid()), Language.code);
                if (!news.isEmpty()) {
                    MainActivity.showFragmentByTitle(NewsDetailFragment.newInstance(news.get(0)),
                            "خبر", true);
                } else {
                    // Falls back to the network when no local copy exists; the cid is cast to int
                    // for the request.
                    openNews((int) comment.getCid());
                }
            }

            @Override
            public void onRemoveClick(View v, int position) {
                // The row's model is read before removal because removal shifts positions. The
                // persisted comment is deleted first.
                comments.get(position).delete();
                removeComment(position);
            }
        });
    }

    private void removeComment(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentModel comment = comments.get(position);
        holder.title.setText(comment.getNews_title());
        holder.body.setText(comment.getComment_message());
        // The date goes through timeAgoFromMillis, so comment_date is read as a millisecond value
        // rather than the format the news rows use.
        holder.date.setText(TimeFormatter.timeAgoFromMillis(comment.getComment_date()));
    }


    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, body, date;
        CommentItemListener listener;
        ImageButton removeButton;

        public CommentViewHolder(View itemView, CommentItemListener listener) {
            super(itemView);
            this.listener = listener;

            title = itemView.findViewById(R.id.mycomment_item_title);
            body = itemView.findViewById(R.id.mycomment_item_body);
            date = itemView.findViewById(R.id.mycomment_item_date);
            removeButton = itemView.findViewById(R.id.mycomment_item_remove);

            itemView.setOnClickListener(this);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The remove button is told apart by its id; any other click comes from the row itself
            // and opens the news.
            if (v.getId() == R.id.mycomment_item_remove) listener.onRemoveClick(v, getLayoutPosition());
            else listener.onItemClick(v, getLayoutPosition());
        }
    }

    /**
     * Requests the item in the current language with the "json" format. The callback runs after
     * the request completes, when the row that started it may already be gone. Success shows the
     * body in a detail page titled with the comments menu string; a non-success response and a
     * failure both show the same unavailable-item toast.
     */
    public void openNews(int id){
        ApiClient.createApiInterface().getNews(Language.code, "json", id).enqueue(new Callback<NewsModel>() {
            @Override
            public void onResponse(Call<NewsModel> call, Response<NewsModel> response) {
                if (response.isSuccessful()) {
                    MainActivity.showFragmentByResId(NewsDetailFragment.newInstance(response.body()),
                            R.string.nav_comments, true);
                } else {
                    Toast.makeText(context, "خبر مورد نظر در دسترس نیست", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NewsModel> call, Throwable t) {
                Toast.makeText(context, "خبر مورد نظر در دسترس نیست", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public interface CommentItemListener {
        void onItemClick(View v, int position);

        void onRemoveClick(View v, int position);
    }
}
