package com.garmeria.entekhab.listeners;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * An implementation of {@link android.view.View.OnClickListener} interface that updates the page
 * to show, when used on right and left arrows of the view pager.
 */
public class ViewPagerArrowListener implements View.OnClickListener {
    private ViewPager viewPager;
    private int direction;

    /**
     * @param viewPager The view pager to use when on item clicked
     * @param direction The direction of arrow. If 0 the arrow moves to the next page, if 1 it
     *                  moves to the previous page.
     */
    public ViewPagerArrowListener(ViewPager viewPager, int direction) {
        this.viewPager = viewPager;
        this.direction = direction;
    }

    @Override
    public void onClick(View view) {
        // Clicks at either end do nothing: direction 0 stops at the last index (count - 1) and
        // direction 1 stops at 0, so the page index stays within the adapter's range. Any other
        // direction value is ignored.
        int activePage = viewPager.getCurrentItem();
        if (direction == 0 && activePage != viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(activePage + 1);
        } else if (direction == 1 && activePage != 0) {
            viewPager.setCurrentItem(activePage - 1);
        }
    }
}
