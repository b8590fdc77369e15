/*
 * Shows the locally stored LaterModel records in a list, newest record id first. The query runs
 * once, when the view is created. If nothing is stored, the placeholder stays visible; otherwise
 * it is replaced by the list.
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
import com.garmeria.entekhab.adapters.LaterNewsAdapter;
import com.garmeria.entekhab.model.LaterModel;
import com.garmeria.view.Placeholder;

import java.util.List;

public class LaterFragment extends Fragment {

    public LaterFragment() {
    }

    private RecyclerView list;
    private Placeholder placeholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_later, container, false);

        list = view.findViewById(R.id.later_list);
        placeholder = view.findViewById(R.id.later_placeholder);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadLaterList();
    }


    private void loadLaterList() {
        // The result is ordered by the RECORDID column, descending. It comes back as a list
        // directly, so the read finishes inside onViewCreated.
        List<LaterModel> laterModels = LaterModel.newListAll(LaterModel.class, "RECORDID DESC");
        if (!laterModels.isEmpty()) {
            // The adapter receives this fragment along with the rows. The layout manager is set
            // only here, so an empty result leaves the list without one.
            list.setAdapter(new LaterNewsAdapter(this,laterModels));
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            placeholder.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }


    }
}
