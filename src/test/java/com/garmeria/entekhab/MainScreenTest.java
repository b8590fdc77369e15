/*
 * Checks that MainActivity, started on stored services and categories, fills its drawer and its
 * home pager from them. The drawer's expandable adapter mixes menu items with service groups, and
 * each service group's children are that service's categories. The pager holds one page per
 * service among its fixed pages. The main looper is idled after setup so posted work has run
 * before the assertions read the views.
 */
package com.garmeria.entekhab;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.view.MenuItem;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class MainScreenTest extends AppTestBase {

    @Test
    public void mainActivityShowsDrawerAndOneTabPerService() {
        // Two services and three categories: service 1 owns categories 11 and 12, and service 2
        // owns only 21, which the child counts below depend on.
        storeServicesAndCategories(
                "[{record_id:1,title:'سیاسی'},{record_id:2,title:'ورزشی'}]",
                "[{record_id:11,service_id:1,title:'مجلس'},{record_id:12,service_id:1,title:'دولت'},"
                        + "{record_id:21,service_id:2,title:'فوتبال'}]");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        ExpandableListAdapter drawer = MainActivity.expandableListView.getExpandableListAdapter();
        // ten menu items, the two services placed after the first six
        assertEquals(12, drawer.getGroupCount());
        assertTrue(drawer.getGroup(0) instanceof MenuItem);
        assertEquals("سیاسی", ((ServiceModel) drawer.getGroup(6)).getTitle());
        assertEquals("ورزشی", ((ServiceModel) drawer.getGroup(7)).getTitle());
        assertEquals(2, drawer.getChildrenCount(6));
        assertEquals("مجلس", ((CategoryModel) drawer.getChild(6, 0)).getTitle());
        assertEquals(1, drawer.getChildrenCount(7));
        // Menu items resume right after the last service group.
        assertTrue(drawer.getGroup(8) instanceof MenuItem);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Five pages: the two services at 0 and 2, with the fixed pages at 1, 3 and 4 around them.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("سیاسی", pager.getAdapter().getPageTitle(0));
        assertEquals("آخرین اخبار", pager.getAdapter().getPageTitle(1));
        assertEquals("ورزشی", pager.getAdapter().getPageTitle(2));
        assertEquals("پربازدید", pager.getAdapter().getPageTitle(3));
        assertEquals("علاقه مندی ها", pager.getAdapter().getPageTitle(4));
    }
}
