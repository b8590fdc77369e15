/*
 * Shows the categories of one service as swipeable tabs, opened on a chosen category. onCreateView
 * loads the service's categories and finds the index of the chosen one; onViewCreated attaches a
 * CategoryPagerAdapter. Above API 18 it uses an RtlViewPager with SmartTabLayout. On API 18 and
 * below it uses a plain ViewPager with TabLayout, reverses the category order and waits for the
 * first layout pass to decide whether the tabs can be fixed.
 */
package com.garmeria.entekhab.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.CategoryPagerAdapter;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.Collections;
import java.util.List;

public class HomeFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private SmartTabLayout smartTabLayout;
    private TabLayout tabLayout;

    private List<CategoryModel> categories;

    private int selectedIndex;

    private DisplayMetrics metrics;

    public static Fragment newInstance(long selectedService, long selectedCategory) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putLong("SelectedService", selectedService);
        args.putLong("SelectedCategory", selectedCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // The same id, R.id.tabs, is read as a different widget type per API level, so only one of
        // the two fields is set; any code that uses tabLayout must stay on the old-API path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            smartTabLayout = root.findViewById(R.id.tabs);
        } else {
            tabLayout = root.findViewById(R.id.tabs);
        }
        long selectedCategory = getArguments().getLong("SelectedCategory", 0);


        long selectedService = getArguments().getLong("SelectedService", 0);
        categories = BaseModel.find(CategoryModel.class, "SERVICEID = ?", String.valueOf(selectedService));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The list is reversed only on old APIs, which use the plain pager. This happens
            // before the index search, so selectedIndex refers to the reversed list.
            Collections.reverse(categories);
        }
        // selectedIndex stays 0 when no category matches, as with the default 0. If several
        // categories match, the last one wins.
        for (CategoryModel cat : categories) {
            if (cat.getRid() == selectedCategory) {
               selectedIndex = categories.indexOf(cat);
            }
        }
        // Display metrics are read here so that onGlobalLayout can compare the screen width with
        // the measured tab strip.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            RtlViewPager pager = view.findViewById(R.id.view_pager);
            pager.setAdapter(new CategoryPagerAdapter(MainActivity.fragmentManager, categories));
            smartTabLayout.setViewPager(pager);
            pager.setCurrentItem(selectedIndex);
        } else {
            ViewPager pager = view.findViewById(R.id.view_pager);
            pager.setAdapter(new CategoryPagerAdapter(MainActivity.fragmentManager, categories));
            tabLayout.setupWithViewPager(pager);
            pager.setCurrentItem(selectedIndex);
            // Measured widths are known only after layout, hence the listener. It is registered
            // only on this path, where tabLayout is set.
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
            // The listener is removed first so the check runs once. Example: on a 720 px wide
            // screen, tabs measuring 600 px switch to fixed, filled tabs; tabs measuring 900 px
            // keep the layout's mode.
            tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Tabs fit on screen: use fixed mode and fill the width
            if (metrics.widthPixels >= tabLayout.getChildAt(0).getMeasuredWidth()) {

                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            }

    }

}
