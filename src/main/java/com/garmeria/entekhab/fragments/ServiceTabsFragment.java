/*
 * Home screen with one tab per service, read from the database in ORDER_NO order. On API levels
 * above 18 it uses the right-to-left pager with SmartTabLayout. On 18 and below it uses a plain
 * ViewPager with TabLayout, reverses the service list and opens on the last page, so the first
 * service is the one shown and sits at the right.
 */
package com.garmeria.entekhab.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.adapters.ServicePagerAdapter;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.util.PageTransformer;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.Collections;
import java.util.List;

public class ServiceTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private SmartTabLayout smartTabLayout;
    private List<ServiceModel> services;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so services is ready when the pager adapter is
        // built.
        services = BaseModel.newListAll(ServiceModel.class, "ORDER_NO ASC");
        // Older platforms use the plain TabLayout, so the order is reversed for right-to-left display
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            Collections.reverse(services);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The same id is cast to SmartTabLayout or to TabLayout depending on the API level, so the
        // view under it must be of the matching type.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            smartTabLayout = rootView.findViewById(R.id.tabs);
        else
            tabLayout = rootView.findViewById(R.id.tabs);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            RtlViewPager viewPager = view.findViewById(R.id.view_pager);
            viewPager.setPageTransformer(true, new PageTransformer());
            // The pages are managed by the activity's fragment manager, not by this fragment's
            // child manager.
            viewPager.setAdapter(new ServicePagerAdapter(MainActivity.fragmentManager, services));
            smartTabLayout.setViewPager(viewPager);
        } else {
            ViewPager viewPager = view.findViewById(R.id.view_pager);
            viewPager.setPageTransformer(true, new PageTransformer());
            viewPager.setAdapter(new ServicePagerAdapter(MainActivity.fragmentManager, services));
            tabLayout.setupWithViewPager(viewPager);
            // With the list reversed, the last page holds the first service; with 5 services the
            // pager opens at index 4.
            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        }
    }
}
