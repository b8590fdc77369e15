/*
 * Builds the main pager: one page per service plus two SimpleNewsFragment pages and a
 * FavoriteListFragment page. getFragmentAt and getPageTitleAt apply the same position rules, so
 * each tab title matches its page. The order depends on whether the device runs above
 * JELLY_BEAN_MR1.
 */
package com.garmeria.entekhab.adapters;

import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garmeria.entekhab.fragments.FavoriteListFragment;
import com.garmeria.entekhab.fragments.ServiceNewsFragment;
import com.garmeria.entekhab.fragments.SimpleNewsFragment;
import com.garmeria.entekhab.model.ServiceModel;

import java.util.List;

/**
 * The pages are every service plus two SimpleNewsFragment pages and the favorites page, which is
 * why getCount() returns services.size() + 3.
 */
public class ServicePagerAdapter extends FragmentStatePagerAdapter {

    private List<ServiceModel> services;

    public ServicePagerAdapter(FragmentManager fm, List<ServiceModel> services) {
        super(fm);
        this.services = services;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragmentAt(position, services.size());
    }

    // The page order differs depending on the platform version
    private Fragment getFragmentAt(int position, int size) {
        // Above JELLY_BEAN_MR1, with 3 services the six positions are service 0, SimpleNews(0),
        // service 1, service 2, SimpleNews(1), favorites; a service page uses the position as
        // index at 0 and position minus 1 after it.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 < Build.VERSION.SDK_INT) {
            if (size + 2 == position) return new FavoriteListFragment();

            if (position == 1) {
                return SimpleNewsFragment.newInstance(0);
            }

            if (size == position - 1) {
                return SimpleNewsFragment.newInstance(1);
            }


            return ServiceNewsFragment.newInstance(services.get(position == 0 ? position : position - 1).getRid());
        } else {

            // Otherwise, with 3 services the order is favorites, SimpleNews(1), service 0, service
            // 1, SimpleNews(0), service 2; service positions up to size use position minus 2 and
            // later ones position minus 3.
            if (position == 0) return new FavoriteListFragment();
            if (size + 1 == position) {
                return SimpleNewsFragment.newInstance(0);
            }

            if (position == 1) {
                return SimpleNewsFragment.newInstance(1);
            }
            return ServiceNewsFragment.newInstance(services.get(position > size ? position - 3 : position - 2).getRid());
        }
    }

    @Override
    public int getCount() {
        return services.size() + 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageTitleAt(position, services.size());
    }

    /**
     * Uses the same position rules as getFragmentAt, so a change to the page order must be made in
     * both methods.
     */
    private CharSequence getPageTitleAt(int position, int size) {
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 < Build.VERSION.SDK_INT) {
            if (size + 2 == position) return "علاقه مندی ها";
            if (position == 1) {
                return "آخرین اخبار";
            }
            if (size == position - 1) {
                return "پربازدید";
            }

            return services.get(position == 0 ? position : position - 1).getTitle();
        } else {
            if (position == 0) return "علاقه مندی ها";
            if (size + 1 == position) {
                return "آخرین اخبار";
            }

            if (position == 1) {
                return "پربازدید";
            }
            return services.get(position > size ? position - 3 : position - 2).getTitle();
        }
    }

    /**
     * Returning null keeps no page state in the pager's saved state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
