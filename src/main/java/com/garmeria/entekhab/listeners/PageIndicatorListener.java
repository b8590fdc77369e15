package com.garmeria.entekhab.listeners;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.entekhab.R;

import java.util.Locale;

/**
 * An implementation of {@link ViewPager.OnPageChangeListener} interface that updates the page
 * counter text and the arrow icons of a view pager.
 */
public class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    private TextView counter;
    private int pageCount;
    private ImageView rightArrow, leftArrow;

    /**
     *
     * @param pageCountView The text view that is used for indication
     * @param pageCount The number of pages available
     * @param arrows Right and left arrows
     */
    public PageIndicatorListener(TextView pageCountView, int pageCount, ImageView[] arrows) {
        this.counter = pageCountView;
        this.pageCount = pageCount;
        // arrows[0] must be the right arrow and arrows[1] the left one, so the array needs at
        // least two entries.
        this.rightArrow = arrows[0];
        this.leftArrow = arrows[1];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Positions are zero-based, so position 2 of 5 pages shows "3 از 5".
        counter.setText(String.format(Locale.getDefault(), "%d از %d", position + 1, pageCount));
        // Only the arrow at the end that was reached is switched off; the other one keeps its last
        // image. With a single page the first branch wins, so only the right arrow changes.
        if(position == 0) {
            rightArrow.setImageResource(R.drawable.ic_right_arrow_off);
        } else if(position + 1 == pageCount) {
            leftArrow.setImageResource(R.drawable.ic_left_arrow_off);
        } else {
            rightArrow.setImageResource(R.drawable.ic_right_arrow_on);
            leftArrow.setImageResource(R.drawable.ic_left_arrow_on);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
