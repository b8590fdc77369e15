package com.garmeria.entekhab.listeners;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.garmeria.entekhab.R;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.fragments.AboutUsFragment;
import com.garmeria.entekhab.fragments.FavoriteManagerFragment;
import com.garmeria.entekhab.fragments.FeedbackFragment;
import com.garmeria.entekhab.fragments.HomeFragment;
import com.garmeria.entekhab.fragments.LaterFragment;
import com.garmeria.entekhab.fragments.MyCommentFragment;
import com.garmeria.entekhab.fragments.NotifyFragment;
import com.garmeria.entekhab.fragments.SearchFragment;
import com.garmeria.entekhab.fragments.SettingsFragment;
import com.garmeria.entekhab.fragments.SimpleNewsFragment;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;

/**
 * An implementation of {@link android.view.View.OnClickListener} interface that responds
 * to clicks on the navigation drawer items.
 */
public class NavigationItemListener implements View.OnClickListener {
    private DrawerLayout drawer;

    public NavigationItemListener() {
        // The drawer is taken from MainActivity's static field at construction time, so that field
        // must be set before this listener is created.
        this.drawer = MainActivity.drawerLayout;
    }

    @Override
    public void onClick(View view) {
        drawer.closeDrawer(GravityCompat.START);
        switch (view.getId()) {
            case R.id.nav_about:
                MainActivity.showFragmentByResId(new AboutUsFragment(), R.string.nav_about, true);
                break;
            case R.id.nav_breaking:
                MainActivity.showFragmentByResId(new NotifyFragment(), R.string.nav_breaking, true);
                break;
            case R.id.nav_comments:
                MainActivity.showFragmentByResId(new MyCommentFragment(), R.string.nav_comments, true);
                break;
            case R.id.nav_favorite:
                MainActivity.showFragmentByResId(new FavoriteManagerFragment(), R.string.nav_favorite, true);
                break;
            case R.id.nav_feedback:
                MainActivity.showFragmentByResId(new FeedbackFragment(), R.string.nav_feedback, true);
                break;
            case R.id.nav_later:
                MainActivity.showFragmentByResId(new LaterFragment(), R.string.nav_later, true);
                break;
            case R.id.nav_latest:
                // nav_latest passes 0 and nav_mostseen passes 1 to SimpleNewsFragment.newInstance.
                // Swapping them swaps the lists shown.
                MainActivity.showFragmentByResId(SimpleNewsFragment.newInstance(0), R.string.nav_latest, true);
                break;
            case R.id.nav_mostseen:
                MainActivity.showFragmentByResId(SimpleNewsFragment.newInstance(1), R.string.nav_most, true);
                break;
            case R.id.nav_search:
                // Search opens with an empty query.
                MainActivity.showFragmentByResId(SearchFragment.newInstance(""), R.string.nav_search, true);
                break;
            case R.id.nav_settings:
                MainActivity.showFragmentByResId(new SettingsFragment(), R.string.nav_settings, true);
                break;
            default:
                // Any id not listed above is treated as a category id; one no longer stored in this
                // language (as while a sync replaces the categories) opens nothing. The same view id
                // goes to the lookup and to HomeFragment. Unlike the other cases, the title here is
                // the service's title string rather than a string resource.
                ServiceModel model = CategoryModel.getService(view.getId());
                if (model != null) MainActivity.showFragmentByTitle(HomeFragment.newInstance(model.getRid(), view.getId()), model.getTitle(), true);
        }
    }
}
