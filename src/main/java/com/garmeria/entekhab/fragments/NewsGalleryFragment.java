/*
 * Hosts a right-to-left pager over a list of news items, opened at a given index. The list and
 * index arrive as arguments and are read in bindViews during onCreateView. onViewCreated then
 * fills the pager through NewsPagerAdapter and jumps to the index. It also wires the two arrow
 * buttons and attaches a page listener that updates the indicator title and the arrows.
 */
package com.garmeria.entekhab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.adapters.NewsPagerAdapter;
import com.garmeria.entekhab.listeners.PageIndicatorListener;
import com.garmeria.entekhab.listeners.ViewPagerArrowListener;
import com.garmeria.entekhab.model.NewsModel;

import java.io.Serializable;
import java.util.List;

public class NewsGalleryFragment extends Fragment {

    private RtlViewPager pager;
    private TextView indicatorTitle;
    private ImageView rightArrow;
    private ImageView leftArrow;
    private ImageView[] arrows;
    private List<NewsModel> newsList;
    private NewsModel news;
    private int position;

    public static NewsGalleryFragment newInstance(List<NewsModel> newsList, int position) {
        Bundle args = new Bundle();
        NewsGalleryFragment fragment = new NewsGalleryFragment();
        args.putInt("position", position);
        // The list is stored through a Serializable cast, so the List passed in must be a
        // serializable implementation such as ArrayList.
        args.putSerializable("list", (Serializable) newsList);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The pages belong to this screen, so they go when it closes.
        pager.setAdapter(new NewsPagerAdapter(getChildFragmentManager(), newsList));

        // The jump happens before the page listener is attached below, so this initial move is not
        // reported to PageIndicatorListener.
        pager.setCurrentItem(position);

        // The second argument tells the arrows apart: 1 for the right arrow and 0 for the left.
        rightArrow.setOnClickListener(new ViewPagerArrowListener(pager, 1));
        leftArrow.setOnClickListener(new ViewPagerArrowListener(pager, 0));


        pager.addOnPageChangeListener(new PageIndicatorListener(indicatorTitle, newsList.size(), arrows));
    }


    private void bindViews(View view) {


        pager = view.findViewById(R.id.detail_pager_layout);
        indicatorTitle = view.findViewById(R.id.indicator_title);
        rightArrow = view.findViewById(R.id.right_arrow);
        leftArrow = view.findViewById(R.id.left_arrow);
        // Index 0 holds the right arrow and index 1 the left, the order in which
        // PageIndicatorListener receives them.
        arrows = new ImageView[2];
        arrows[0] = rightArrow;
        arrows[1] = leftArrow;
        newsList = (List<NewsModel>) getArguments().getSerializable("list");
        position = getArguments().getInt("position");
        // Position must be a valid index into the list, or this get throws before the view is
        // returned.
        news = newsList.get(position);

    }


}
