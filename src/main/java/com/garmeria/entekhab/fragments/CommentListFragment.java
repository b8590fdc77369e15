/*
 * Lists the comments of one news item and lets the user open a dialog to write a new one. The item
 * arrives serialized in the arguments from newInstance. onViewCreated reads it back, wires the
 * listeners and starts the first load. loadComments is the only fetch path; it runs at start, on
 * swipe-to-refresh and from the placeholder's retry button. While the fragment is still added, its
 * callback switches between the list, an empty placeholder and an error placeholder, and every
 * outcome stops both the refresh spinner and the progress bar.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.API.ApiClient;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.CommentAdapter;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CommentModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.view.Placeholder;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Serializable {

    private RecyclerView commentList;
    private SwipeRefreshLayout swipeRefresh;
    private Placeholder placeholder;
    private FloatingActionButton newCommentButton;
    private ContentLoadingProgressBar progressBar;
    private NewsModel newsItem;

    /**
     * The argument is stored as Serializable and later cast to NewsModel in onViewCreated, so
     * callers must pass a NewsModel; any other BaseModel fails with a ClassCastException there.
     */
    public static CommentListFragment newInstance(BaseModel newsItem) {
        Bundle args = new Bundle();
        args.putSerializable("NewsItem", (Serializable) newsItem);
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_comment, container, false);
        commentList = root.findViewById(R.id.comment_list);
        swipeRefresh = root.findViewById(R.id.comment_swipe);
        placeholder = root.findViewById(R.id.comment_placeholder);
        newCommentButton = root.findViewById(R.id.comment_new);
        progressBar = root.findViewById(R.id.comment_list_progress);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        newsItem = (NewsModel) getArguments().getSerializable("NewsItem");
        newCommentButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(this);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Retry shows the progress bar first, because the failure path hid it and loadComments
        // does not show it.
        placeholder.setOnRetryClickListener(new Placeholder.RetryListener() {
            @Override
            public void onClick(View v) {
                progressBar.show();
                loadComments();
            }
        });
        loadComments();
        // The button is hidden after the first request is queued, and only when the news item
        // reports its comment form as closed; otherwise it stays visible.
        if (!newsItem.getCommentFormStatus()) {
            newCommentButton.hide();
        }
    }

    @Override
    public void onRefresh() {
        loadComments();
    }

    public void loadComments() {
        // Both callbacks touch views and getResources(), so they do nothing once the user has left
        // this screen.
        ApiClient.createApiInterface().fetchComments(Language.code, "json", newsItem.getRid()).enqueue(new Callback<List<CommentModel>>() {
            @Override
            public void onResponse(Call<List<CommentModel>> call, Response<List<CommentModel>> response) {
                if (!isAdded()) return;
                // A null body and an empty list both end in the empty placeholder. A non-empty
                // list gets a fresh adapter on each load, which replaces any earlier one.
                if (response.body() != null && !response.body().isEmpty()) {
                    CommentAdapter commentAdapter = new CommentAdapter(response.body());
                    commentList.setAdapter(commentAdapter);
                    commentAdapter.notifyDataSetChanged();
                    showComments();
                } else {
                    showEmptyPlaceholder();
                }
            }

            @Override
            public void onFailure(Call<List<CommentModel>> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.hide();
                commentList.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // Only a ConnectException gets the network message; any other throwable gets the
                // general one. Both branches keep the retry button visible.
                if (t instanceof ConnectException) {//It's a network error
                    placeholder.setVisibility(View.VISIBLE);
                    placeholder.setMessageText(getResources().getString(R.string.error_network));
                    placeholder.setRetryVisible(true);
                } else {
                    placeholder.setVisibility(View.VISIBLE);
                    placeholder.setMessageText(getResources().getString(R.string.error_general));
                    placeholder.setRetryVisible(true);
                }
            }
        });
    }

    private void showComments() {
        swipeRefresh.setRefreshing(false);
        progressBar.hide();
        placeholder.setVisibility(View.GONE);
        commentList.setVisibility(View.VISIBLE);
    }

    private void showEmptyPlaceholder() {
        progressBar.hide();
        placeholder.setVisibility(View.VISIBLE);
        placeholder.setMessageText(getResources().getString(R.string.comment_placeholder));
        commentList.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Type 0 hides the dialog's reply section, so the model built here only supplies the ids
        // that the send request reads. The dialog is shown through MainActivity's static
        // fragmentManager.
        CommentSendDialog.newInstance(new CommentModel(0L, newsItem.getRid()),0).show(MainActivity.fragmentManager, "CommentSend");
    }
}
