/*
 * Binds a list of comments to rows that show the author, relative time, message, vote counts, an
 * optional admin answer and a nested list of replies. Each holder gets a reply listener that looks
 * up the comment at click time and opens a CommentSendDialog for it. The replies are JSON objects
 * that are rebuilt into inflated views every time a row is bound.
 */
package com.garmeria.entekhab.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.fragments.CommentSendDialog;
import com.garmeria.entekhab.model.CommentModel;
import com.garmeria.entekhab.util.TimeFormatter;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * The same list is read by binding and by every holder's reply listener, so changing it
     * without notifying the adapter shifts which comment a click refers to.
     */
    private List<CommentModel> comments;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return this.createCommentViewHolder(parent, viewType);

    }

    public interface CommentReplyListener {

        void onReplyClick(int position);

    }

    public CommentAdapter(List<CommentModel> comments) {

        this.comments = comments;

    }

    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_comment_item, parent, false);
        // One listener is created for each holder. It resolves the comment by position only when
        // clicked, so it reads the list as it is at that time.
        return new CommentViewHolder(view, new CommentReplyListener() {

            @Override
            public void onReplyClick(int position) {

                CommentModel comment = comments.get(position);
                // Passes the comment and 1 to the dialog and shows it on MainActivity's static
                // fragment manager instead of a manager taken from this adapter's context.
                CommentSendDialog dialog = CommentSendDialog.newInstance(comment, 1);
                dialog.show(MainActivity.fragmentManager, "CommentSend");

            }

        });

    }

    public void bindCommentViewHolder(CommentViewHolder holder, int position) {

        CommentModel comment = this.comments.get(position);
        // An empty name is replaced by a fixed fallback label. The name must not be null, because
        // equals is called on it.
        holder.usernameText.setText(comment.getComment_name().equals("") ? "ناشناس :" : comment.getComment_name());
        holder.timeText.setText(TimeFormatter.timeAgo(comment.getComment_date()));
        holder.titleText.setText(comment.getComment_message());
        holder.upRateText.setText(String.valueOf(comment.getUp_rate()));
        holder.downRateText.setText(String.valueOf(comment.getDown_rate()));
        // Both branches set visibility, so a recycled holder never keeps the admin block from a
        // comment bound earlier.
        if( comment.getAnswer()== null || comment.getAnswer().equals("")){
            holder.adminReplySection.setVisibility(View.GONE);
        }else{
            holder.adminReplySection.setVisibility(View.VISIBLE);
            holder.adminReplyText.setText(comment.getAnswer());

        }

        // Only null hides the replies. An empty but non-null collection shows the container with
        // no replies in it.
        if (comment.getChilds() == null) {

            holder.userReplyContainer.setVisibility(View.GONE);

        } else {

            holder.userReplyContainer.setVisibility(View.VISIBLE);
            holder.addReplies(comment);

        }

    }

    @Override
    public int getItemCount() {

        return comments.size();

    }

    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView usernameText;
        public TextView titleText;
        public TextView timeText;
        public TextView upRateText;
        public TextView downRateText;
        public LinearLayout upRateSection;
        public LinearLayout downRateSection;
        public TextView replyButton;
        public CommentReplyListener clickListener;
        public LinearLayout adminReplySection;
        public TextView adminReplyText;
        public LinearLayout userReplyContainer;

        public CommentViewHolder(View internalView, CommentReplyListener listener) {

            super(internalView);

            this.usernameText = internalView.findViewById(R.id.comment_item_username);
            this.titleText = internalView.findViewById(R.id.comment_item_title);
            this.timeText = internalView.findViewById(R.id.comment_item_time);
            this.upRateText = internalView.findViewById(R.id.comment_item_uprate_number);
            this.downRateText = internalView.findViewById(R.id.comment_item_downrate_number);
            this.upRateSection = internalView.findViewById(R.id.comment_item_uprate_section);
            this.downRateSection = internalView.findViewById(R.id.comment_item_downrate_section);

            this.adminReplySection = internalView.findViewById(R.id.comment_list_replay_admin);
            this.adminReplyText = internalView.findViewById(R.id.comment_list_replay_admin_body);
            this.userReplyContainer = internalView.findViewById(R.id.comment_list_replay_user);

            this.clickListener = listener;

            this.replyButton = internalView.findViewById(R.id.comment_list_replay);
            this.replyButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // The position is read when the click happens, so it matches the row's current place
            // in the layout.
            this.clickListener.onReplyClick(getLayoutPosition());

        }

        /**
         * Rebuilds all reply views on every bind. Each element is cast to com.google.gson.JsonObject and read by
         * field name; an element of any other class throws ClassCastException.
         */
        public void addReplies(CommentModel comment) {

            // Clearing first keeps a recycled holder from stacking the replies of earlier comments
            // on top of the new ones.
            this.userReplyContainer.removeAllViews();

            for(com.google.gson.JsonElement reply : comment.getChilds()) {
                // Views are inflated from MainActivity.instance, not from this row's context, and
                // are not attached yet; each reply adds three of them in the order user, admin,
                // divider.
                View adminSection = LayoutInflater.from(MainActivity.instance).inflate(R.layout.comment_admin_section, this.userReplyContainer, false);
                View userSection = LayoutInflater.from(MainActivity.instance).inflate(R.layout.comment_user_section, this.userReplyContainer, false);
                View divider = LayoutInflater.from(MainActivity.instance).inflate(R.layout.comment_divider, this.userReplyContainer, false);
                TextView title = userSection.findViewById(R.id.comment_item_title);
                TextView time = userSection.findViewById(R.id.comment_item_time);
                TextView username = userSection.findViewById(R.id.comment_item_username);
                TextView answerText = adminSection.findViewById(R.id.comment_list_replay_admin_body);
                LinearLayout answerSection = adminSection.findViewById(R.id.comment_list_replay_admin);
                LinearLayout upRateSection = userSection.findViewById(R.id.comment_item_uprate_section);
                LinearLayout downRateSection = userSection.findViewById(R.id.comment_item_downrate_section);

                // Replies show no vote counts, so both rating blocks are hidden.
                upRateSection.setVisibility(View.GONE);
                downRateSection.setVisibility(View.GONE);

                com.google.gson.JsonObject replyObj = ((com.google.gson.JsonObject) reply);
                // comment_name, comment_message and comment_date must be present and not JSON
                // null; get returns null for a missing key, and getAsString then throws
                // NullPointerException.
                username.setText(replyObj.get("comment_name").getAsString().equals("") ? "ناشناس :" : replyObj.get("comment_name").getAsString());
                username.setTextColor(Color.parseColor("#002699"));
                title.setText(replyObj.get("comment_message").getAsString());
                time.setText(TimeFormatter.timeAgo(replyObj.get("comment_date").getAsString()));
                // An empty, null or missing answer hides only the inner block. The admin section is
                // still added below.
                if( !replyObj.has("answer") || replyObj.get("answer").isJsonNull() || replyObj.get("answer").getAsString().equals("")){
                    answerSection.setVisibility(View.GONE);

                }else{
                    answerText.setText(replyObj.get("answer").getAsString());

                }

                this.userReplyContainer.addView(userSection);
                this.userReplyContainer.addView(adminSection);
                this.userReplyContainer.addView(divider);

            }

        }

    }

}
