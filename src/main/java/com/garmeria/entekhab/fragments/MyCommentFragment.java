/*
 * Lists the comments kept in local storage, newest id first, or leaves the placeholder showing
 * when there are none. loadComments is public and runs from onViewCreated. It only switches from
 * placeholder to list, so a later call that finds no rows leaves any earlier list on screen.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.adapters.MyCommentAdapter;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CommentModel;
import com.garmeria.view.Placeholder;

import java.util.List;

public class MyCommentFragment extends Fragment {

    public MyCommentFragment() {
    }

    private RecyclerView list;
    private Placeholder placeholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycomment, container, false);

        list = view.findViewById(R.id.mycomment_list);
        placeholder = view.findViewById(R.id.mycomment_mPlaceholder);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadComments();
    }


    public void loadComments() {
        // Ordered by the ID column descending, so the most recently stored comment appears at the
        // top.
        List<CommentModel> commentModels = BaseModel.newListAll(CommentModel.class, "ID DESC");
        if (!commentModels.isEmpty()) {
            // Each call builds a new adapter, replacing any earlier one.
            list.setAdapter(new MyCommentAdapter(commentModels));
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
