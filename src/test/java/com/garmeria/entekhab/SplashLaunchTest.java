/*
 * Launches SplashActivity under Robolectric in three ways and checks which activity it starts,
 * what it saves through BaseModel and, in the last case, what MainActivity's drawer and pager show
 * after syncing. The three ways are online on an empty database, offline, and with services and
 * categories already stored. The asserted counts and Persian titles must match the data the test
 * portal serves. Results that arrive after a call returns are awaited with waitUntil from
 * AppTestBase, while hasText walks a view tree looking for an exact TextView text.
 */
package com.garmeria.entekhab;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.activities.SplashActivity;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.model.SourcesModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashLaunchTest extends AppTestBase {

    @Test
    public void firstLaunchOnlineStoresPortalDataAndOpensMain() throws Exception {
        // setup() runs create, start, postCreate, resume and visible, but MainActivity may not
        // have been started yet when it returns, hence the wait.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        // Peeking leaves the intent queued, so getNextStartedActivity below can still take it.
        assertTrue(waitUntil(() -> shadow.peekNextStartedActivity() != null));

        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, BaseModel.newListAll(ServiceModel.class).size());
        assertEquals(5, BaseModel.newListAll(CategoryModel.class).size());
        assertEquals(3, BaseModel.newListAll(SourcesModel.class).size());
        // Sorting by ORDER_NO checks the stored order and not only the count: the service with the
        // lowest order number must carry this title.
        assertEquals("سیاسی", BaseModel.newListAll(ServiceModel.class, "ORDER_NO").get(0).getTitle());
    }

    @Test
    public void firstLaunchOfflineShowsRetryAndOpensNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, any connectivity check made through this manager finds no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work posted to the main looper, so the offline outcome is in place before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(BaseModel.newListAll(ServiceModel.class).isEmpty());
        View content = splash.findViewById(android.R.id.content);
        assertTrue(hasText(content.getRootView(), "خطا در برقراری ارتباط با مرکز"));
        assertTrue(hasText(content.getRootView(), "تلاش مجدد"));
    }

    @Test
    public void laterLaunchOpensMainThenSyncRebuildsHomeAndDrawer() throws Exception {
        // Stored data makes this a later launch: create() alone is enough for the splash to have
        // started MainActivity, with no wait.
        storeServicesAndCategories("[{record_id:1,title:'قدیمی'},{record_id:2,title:'کهنه'}]",
                "[{record_id:11,service_id:1,title:'الف'},{record_id:21,service_id:2,title:'ب'}]");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();

        // Twelve drawer groups, with a service at index 6 titled as on the portal rather than
        // 'قدیمی', show the drawer was rebuilt after the sync replaced the two stored categories
        // with five.
        assertTrue(waitUntil(() -> BaseModel.newListAll(CategoryModel.class).size() == 5
                && MainActivity.expandableListView.getExpandableListAdapter().getGroupCount() == 12
                && "سیاسی".equals(((ServiceModel) MainActivity.expandableListView.getExpandableListAdapter().getGroup(6)).getTitle())));
        assertEquals(3, MainActivity.expandableListView.getExpandableListAdapter().getChildrenCount(6));
        android.support.v4.view.ViewPager pager = MainActivity.instance.findViewById(R.id.view_pager);
        assertEquals("اقتصادی", pager.getAdapter().getPageTitle(2));
    }

    /**
     * Depth-first search that returns on the first TextView whose whole text equals the given one;
     * partial matches do not count.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
