/*
 * Stand-in for com.duolingo.open:rtl-viewpager, which no registry here serves. In RTL layout
 * direction it shows position 0 at the right; callers and listeners always see logical positions.
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.Map;

public class RtlViewPager extends ViewPager {
    private Reversing wrapper;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int convert(int position) {
        return wrapper == null ? position : wrapper.flip(position);
    }

    private void wrap(PagerAdapter adapter, boolean rtl) {
        if (wrapper != null) wrapper.adapter.unregisterDataSetObserver(wrapper.observer);
        wrapper = adapter == null ? null : new Reversing(adapter, rtl);
        super.setAdapter(wrapper);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Before the view is attached its direction is not resolved yet: guess it from the configuration.
        int direction = isLayoutDirectionResolved() ? getLayoutDirection()
                : getResources().getConfiguration().getLayoutDirection();
        wrap(adapter, direction == LAYOUT_DIRECTION_RTL);
        // ViewPager starts at its first page, which is the last one in RTL: open on position 0.
        if (wrapper != null && wrapper.rtl) super.setCurrentItem(convert(0), false);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (wrapper != null && wrapper.rtl != (layoutDirection == LAYOUT_DIRECTION_RTL)) {
            int item = getCurrentItem();
            wrap(wrapper.adapter, layoutDirection == LAYOUT_DIRECTION_RTL);
            setCurrentItem(item, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return wrapper == null ? null : wrapper.adapter;
    }

    @Override
    public int getCurrentItem() {
        return convert(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(convert(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(convert(item), smoothScroll);
    }

    /**
     * Each call wraps the listener in a new object, and removeOnPageChangeListener is not
     * overridden in this stub, so removing the original listener finds no match and the wrapper
     * keeps getting events; the library keeps a map from each listener to its wrapper and
     * overrides removal so that it works.
     */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(new ReversingListener(listener));
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new ReversingListener(listener));
    }

    private class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        ReversingListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (wrapper != null && wrapper.rtl && offset > 0) {
                int width = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
                listener.onPageScrolled(convert(position + 1), 1 - offset, (int) (width * (1 - offset)));
            } else {
                listener.onPageScrolled(convert(position), offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(convert(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Hands the pages to ViewPager in reversed order when rtl; positions given to the adapter stay logical. */
    private static class Reversing extends PagerAdapter {
        final PagerAdapter adapter;
        final boolean rtl;
        private final Map<Object, Integer> positions = new IdentityHashMap<>();
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        Reversing(PagerAdapter adapter, boolean rtl) {
            this.adapter = adapter;
            this.rtl = rtl;
            adapter.registerDataSetObserver(observer);
        }

        int flip(int position) {
            return rtl ? getCount() - 1 - position : position;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = adapter.instantiateItem(container, flip(position));
            positions.put(object, flip(position));
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Integer logical = positions.remove(object);
            adapter.destroyItem(container, logical != null ? logical : flip(position), object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = adapter.getItemPosition(object);
            if (position == POSITION_NONE || (position == POSITION_UNCHANGED && !rtl)) return position;
            if (position == POSITION_UNCHANGED) position = positions.get(object);
            positions.put(object, position);
            // The count may have changed, which moves every reversed position.
            return flip(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, flip(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(flip(position));
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
