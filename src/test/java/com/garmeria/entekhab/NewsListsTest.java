/*
 * Drives MainActivity through its static fields (drawer list, fragment manager, fragment cache,
 * toolbar, drawer layout, connection banner) to check home tabs, drawer navigation, paged news
 * lists, offline reading of stored news, the connection banner, and the rebuild of home and drawer
 * on a later launch. Helpers find fragments by an argument value, wait for a RecyclerView's
 * adapter, scroll a row into view before reading it, and click the footer row to load more. Tests
 * that point the "portal.url" system property at another server set it back to the shared portal
 * in a finally block, so later tests reach the usual server.
 */
package com.garmeria.entekhab;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.activities.SplashActivity;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.FavoriteManagerFragment;
import com.garmeria.entekhab.fragments.HomeFragment;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.fragments.NewsGalleryFragment;
import com.garmeria.entekhab.fragments.NewsListFragment;
import com.garmeria.entekhab.fragments.ServiceNewsFragment;
import com.garmeria.entekhab.fragments.SimpleNewsFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CategoryModel;
import com.garmeria.entekhab.model.NewsModel;
import com.garmeria.entekhab.model.ServiceModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import portal.NewsPortal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsListsTest extends AppTestBase {

    /**
     * Service 1 has three categories (11, 12, 13) and service 2 has two, so drawer group 6 has
     * three children, and its child indexes 0 to 2 stand for categories 11 to 13.
     */
    private static final String SERVICES = "[{record_id:1,title:'سیاسی'},{record_id:2,title:'اقتصادی'}]";
    private static final String CATEGORIES = "[{record_id:11,service_id:1,title:'مجلس'},{record_id:12,service_id:1,title:'دولت'},"
            + "{record_id:13,service_id:1,title:'بین‌الملل'},{record_id:21,service_id:2,title:'بازار'},{record_id:22,service_id:2,title:'انرژی'}]";
    /**
     * Expected title of the top row in both the service 1 list and the category 11 list.
     */
    private static final String FIRST = "تصویب کلیات لایحه بودجه ۱۴۰۶ در مجلس";

    /**
     * Starts MainActivity with the Intent the splash screen started instead of a bare one, so it
     * begins as a launch through the splash does; the splash is only created, never resumed.
     */
    private static void launchLater() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private static ExpandableListAdapter drawer() {
        return MainActivity.expandableListView.getExpandableListAdapter();
    }

    /**
     * A negative child taps the group header, otherwise the child row. The view is built fresh
     * from the adapter with no view to reuse, so the click works only through listeners the
     * adapter sets on the views it returns. Idling the main looper afterwards lets the fragment
     * transaction that the click starts take effect.
     */
    private static void tapDrawer(int group, int child) {
        (child < 0 ? drawer().getGroupView(group, false, null, MainActivity.expandableListView)
                : drawer().getChildView(group, child, false, null, MainActivity.expandableListView)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment screen() {
        return MainActivity.fragmentManager.findFragmentById(R.id.main_container);
    }

    /**
     * Compares the string form of the argument, so an int or long argument matches the given id;
     * returns the first match among the manager's fragments, or null when none matches.
     */
    private static Fragment fragment(Class<? extends Fragment> type, String key, long id) {
        for (Fragment f : MainActivity.fragmentManager.getFragments())
            if (type.isInstance(f) && String.valueOf(f.getArguments().get(key)).equals(String.valueOf(id))) return f;
        return null;
    }

    /**
     * An adapter is set only once the list has its first data, so waiting for it means the first
     * page arrived.
     */
    private static RecyclerView list(Fragment f) throws Exception {
        RecyclerView list = f.getView().findViewById(R.id.news_list);
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        return list;
    }

    /**
     * A view holder exists only after the scrolled row has been laid out, so the lookup is retried
     * until it is not null.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The footer is the last adapter position, after the news rows.
     */
    private static View footer(RecyclerView list) throws Exception {
        return row(list, list.getAdapter().getItemCount() - 1);
    }

    /**
     * The first footer click loads one more page, and the list grows to count while the footer
     * still offers more. The second click fetches nothing new, so the footer switches to its end
     * label and the count stays. For the service list of 11 rows (ten news plus footer), count 13
     * means two more news and the footer.
     */
    private static void pagesToTheEnd(RecyclerView list, int count) throws Exception {
        footer(list).performClick();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == count));
        assertEquals("بارگذاری بیشتر", text(footer(list), R.id.news_list_reload_placeholder));
        footer(list).performClick();
        assertTrue(waitUntil(() -> "اتمام".equals(text(footer(list), R.id.news_list_reload_placeholder))));
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void homeTabsSwipeWithTheTransformerToLatestWhoseItemOpensTheDetail() throws Exception {
        startApp(null);
        ViewPager pager = MainActivity.instance.findViewById(R.id.view_pager);
        // Shows the second page, the latest list, at once without a smooth scroll.
        pager.setCurrentItem(1, false);
        View latest = fragment(SimpleNewsFragment.class, "mType", 0).getView();
        View service = fragment(ServiceNewsFragment.class, "ServiceId", 1).getView();
        RecyclerView rows = latest.findViewById(R.id.simple_news_list);
        // The page transformer shrinks the side page to 0.85 while the centred one keeps scale 1;
        // the wait also covers the ten latest rows arriving.
        assertTrue(waitUntil(() -> service.getScaleX() == 0.85f && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10));
        assertEquals(1f, latest.getScaleX(), 0);
        View first = row(rows, 0);
        assertEquals("شاخص بورس تهران رکورد تازه‌ای ثبت کرد", text(first, R.id.search_list_title));
        // Kept to prove that a refresh installs a new adapter instead of changing this one.
        RecyclerView.Adapter loaded = rows.getAdapter();
        ((SimpleNewsFragment) fragment(SimpleNewsFragment.class, "mType", 0)).onRefresh();
        assertTrue(waitUntil(() -> rows.getAdapter() != loaded));
        // After the refresh the list still has one item decoration, so refreshing adds no second
        // divider.
        assertEquals(1, rows.getItemDecorationCount());
        row(rows, 0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof NewsDetailFragment);
    }

    @Test
    public void homeAndCategoryTabsShowTheirListsAfterLeavingMidSlideAndComingBack() throws Exception {
        MainActivity main = startApp(null);
        // Robolectric draws no frames, so the pager is still sliding when the page's button is tapped
        tab("علاقه مندی ها").performClick();
        ((ViewGroup) main.findViewById(R.id.favorite_placeholder)).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof FavoriteManagerFragment);
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        tab("سیاسی").performClick();
        shadowOf(getMainLooper()).idle();
        assertShowsList("service 1", FIRST);

        // Group 6 is service 1 and child 0 is its first category, so this opens that service's tab
        // screen.
        tapDrawer(6, 0);
        // The tab for category 13 starts a slide, then the group 0 menu item leaves the screen
        // before the slide settles; Back then returns to the tab screen.
        tab("بین‌الملل").performClick();
        tapDrawer(0, -1);
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        tab("مجلس").performClick();
        shadowOf(getMainLooper()).idle();
        assertShowsList("category 11", FIRST);
    }

    /** The tab with this title on the screen shown. */
    private static View tab(String title) {
        // The tab layout's first child is the strip that holds one TextView per tab, in page
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen().getView().findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++)
            if (title.equals(((TextView) strip.getChildAt(i)).getText().toString())) return strip.getChildAt(i);
        throw new AssertionError("no tab " + title);
    }

    /** The list cached under this key stands in the pager on screen and shows its rows. */
    private static void assertShowsList(String key, String first) throws Exception {
        // The cached fragment's view must still be a child of the pager now on screen, so the tab
        // screen has put the cached page back in place instead of leaving it in an old pager.
        View page = ((Fragment) MainActivity.bundleCache.get(key).getSerializable("fragment")).getView();
        assertSame(screen().getView().findViewById(R.id.view_pager), page.getParent());
        RecyclerView list = page.findViewById(R.id.news_list);
        // More than one item means news rows beyond the footer.
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
        assertEquals(first, text(row(list, 0), R.id.news_list_first_title));
    }

    @Test
    public void serviceListPagesToItsEndRefreshesStoresAndOpensTheGallery() throws Exception {
        // A separate portal on a free port, so the news added below does not reach the shared one.
        NewsPortal own = NewsPortal.start(0);
        System.setProperty("portal.url", own.baseUrl());
        try {
            startApp(null);
            ServiceNewsFragment fragment = (ServiceNewsFragment) fragment(ServiceNewsFragment.class, "ServiceId", 1);
            RecyclerView list = list(fragment);
            // Ten news rows plus the footer.
            assertEquals(11, list.getAdapter().getItemCount());
            View first = row(list, 0);
            assertEquals(FIRST, text(first, R.id.news_list_first_title));
            // The subtitle ends with a separator and the category title of the news, here category
            // 11.
            assertTrue(text(first, R.id.news_list_first_subtitle).matches(".+ \\| مجلس"));
            // Paging inserts two rows at 10, where the footer stood, then changes the footer at
            // its new position 12; the refresh then inserts one row at 0.
            List<String> notified = new ArrayList<>();
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    notified.add("inserted " + start + "+" + count);
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notified.add("changed " + start + "+" + count);
                }
            });
            // With 12 news on this portal, paging grows 11 rows to 13 and then stops.
            pagesToTheEnd(list, 13);
            // Each loaded news row is also stored locally.
            assertTrue(waitUntil(() -> BaseModel.newListAll(NewsModel.class).size() == 12));

            // A news item newer than the others, in category 12 of service 1.
            own.addNews("fa", "{record_id:130,service_id:1,cat_id:12,source:1,pdate:'14051001100000',title:'خبر تازه'}");
            fragment.onRefresh();
            assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 14));
            // The new item takes the first-row layout, and the former top item moves to row 1 with
            // the plain title view.
            assertEquals("خبر تازه", text(row(list, 0), R.id.news_list_first_title));
            assertEquals(FIRST, text(row(list, 1), R.id.news_list_title));
            // the list is told of each row added, and of the footer that moved down
            assertEquals("[inserted 10+2, changed 12+1, inserted 0+1]", notified.toString());
            assertTrue(waitUntil(() -> BaseModel.newListAll(NewsModel.class).size() == 13));

            // Row 1, the former top item, opens the gallery.
            row(list, 1).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(screen() instanceof NewsGalleryFragment);
            assertEquals("خبر", MainActivity.toolbar.getTitle());

            // Back shows the very list that was left, not page one fetched anew
            MainActivity.instance.onBackPressed();
            shadowOf(getMainLooper()).idle();
            assertSame(screen().getView().findViewById(R.id.view_pager), fragment.getView().getParent());
            assertEquals(14, list.getAdapter().getItemCount());
        } finally {
            // Restores the shared portal before stopping this one, even when an assertion failed.
            System.setProperty("portal.url", portal.baseUrl());
            own.stop();
        }
    }

    @Test
    public void drawerCategoryOpensItsServiceTabsThereEachWithItsOwnPagedList() throws Exception {
        startApp(null);
        // Group 6 child 1 is category 12 of service 1.
        tapDrawer(6, 1);
        // The category opens the home screen built for its service: the toolbar shows the service
        // title, there is one tab per category, and the tapped category's tab is selected.
        assertTrue(screen() instanceof HomeFragment);
        assertEquals("سیاسی", MainActivity.toolbar.getTitle());
        ViewPager tabs = screen().getView().findViewById(R.id.view_pager);
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("مجلس", tabs.getAdapter().getPageTitle(0));
        assertEquals("دولت", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));

        // Each category tab has its own list fragment, told apart by its CategoryId argument.
        RecyclerView government = list(fragment(NewsListFragment.class, "CategoryId", 12));
        RecyclerView parliament = list(fragment(NewsListFragment.class, "CategoryId", 11));
        assertTrue(text(row(government, 0), R.id.news_list_first_subtitle).endsWith(" | دولت"));
        // Rows after the first show the category title at the end of their time line instead of in
        // a subtitle.
        assertTrue(text(row(government, 3), R.id.news_list_time).endsWith(" | دولت"));
        assertTrue(text(row(parliament, 0), R.id.news_list_first_subtitle).endsWith(" | مجلس"));
        // Paging the category 12 list to its end leaves the category 11 footer as it was, so each
        // tab pages on its own.
        footer(government).performClick();
        assertTrue(waitUntil(() -> "اتمام".equals(text(footer(government), R.id.news_list_reload_placeholder))));
        assertEquals("بارگذاری بیشتر", text(footer(parliament), R.id.news_list_reload_placeholder));

        // a category no longer stored, as while a sync replaces them, opens nothing
        MainActivity.instance.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Deletes category 12 from storage while the drawer still shows it.
        BaseModel.deleteAll(CategoryModel.class, "RECORDID=?", "12");
        tapDrawer(6, 1);
        // The tap leaves the home screen, tagged "Service", visible.
        assertTrue(MainActivity.fragmentManager.findFragmentByTag("Service").isVisible());
    }

    @Test
    public void everyDrawerEntryOpensItsTitledScreenLockedAndBackReturnsHome() throws Exception {
        startApp(null);
        // Only menu item groups are visited; service groups are skipped.
        for (int group = 0; group < drawer().getGroupCount(); group++) {
            if (!(drawer().getGroup(group) instanceof MenuItem)) continue;
            tapDrawer(group, -1);
            // Each menu item's screen sets the toolbar title to the item's title and locks the
            // drawer closed; Back returns to the home screen and unlocks the drawer.
            assertEquals(((MenuItem) drawer().getGroup(group)).getTitle(), MainActivity.toolbar.getTitle());
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.drawerLayout.getDrawerLockMode(Gravity.START));
            MainActivity.instance.onBackPressed();
            shadowOf(getMainLooper()).idle();
            assertTrue(MainActivity.fragmentManager.findFragmentByTag("Service").isVisible());
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.drawerLayout.getDrawerLockMode(Gravity.START));
        }

        // Group 1 opens a screen whose list fills with ten rows from the portal; its first row
        // opens the detail.
        tapDrawer(1, -1);
        RecyclerView visited = screen().getView().findViewById(R.id.simple_news_list);
        assertTrue(waitUntil(() -> visited.getAdapter() != null && visited.getAdapter().getItemCount() == 10));
        View first = row(visited, 0);
        assertEquals("تغییر ساعت کاری ادارات در فصل زمستان", text(first, R.id.search_list_title));
        first.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen() instanceof NewsDetailFragment);
    }

    @Test
    public void offlineListsReadStoredNewsAndTheBannerFollowsTheConnection() throws Exception {
        // Stored news are cleared after the background work has finished, and 25 items are then
        // saved for service 1 with record ids 301 to 325.
        finishBackgroundWork();
        NewsModel.deleteAll(NewsModel.class);
        storeServicesAndCategories(SERVICES, CATEGORIES);
        // Items 1 to 3 go to category 12 and items 4 to 25 to category 11. All share one date, and
        // the lists below show the last saved, highest id, first.
        for (int i = 1; i <= 25; i++)
            new Gson().fromJson("{record_id:" + (300 + i) + ",service_id:1,cat_id:" + (i > 3 ? 11 : 12)
                    + ",title:'خبر " + i + "',rutitr:'',pdate:'14050925103000'}", NewsModel.class).save();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app starts offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            launchLater();
            assertEquals(0, ApiDefaults.connectionState);
            assertEquals(View.VISIBLE, MainActivity.internetLayout.getVisibility());
            RecyclerView service = list(fragment(ServiceNewsFragment.class, "ServiceId", 1));
            // Twenty stored items plus the footer, item 25 on top; paging to the end adds the
            // other five, giving 26 rows.
            assertEquals(21, service.getAdapter().getItemCount());
            assertEquals("خبر 25", text(row(service, 0), R.id.news_list_first_title));
            pagesToTheEnd(service, 26);

            tapDrawer(6, 1);
            // Category 12 holds items 1 to 3, so three rows plus the footer, with item 3 on top.
            RecyclerView category = list(fragment(NewsListFragment.class, "CategoryId", 12));
            assertEquals(4, category.getAdapter().getItemCount());
            assertEquals("خبر 3", text(row(category, 0), R.id.news_list_first_title));

            // While offline a tap keeps the banner; once connectionState is 1, a tap hides it.
            assertEquals(View.VISIBLE, tapBanner());
            ApiDefaults.connectionState = 1;
            assertEquals(View.GONE, tapBanner());
            // A connectivity broadcast with no network shows the banner again and sets the state
            // to 0; with the network back, the banner hides and the state becomes 1.
            assertEquals(View.VISIBLE, connect(connectivity, null));
            assertEquals(0, ApiDefaults.connectionState);
            assertEquals(View.GONE, connect(connectivity, online));
            assertEquals(1, ApiDefaults.connectionState);
        } finally {
            // Puts back the network saved at the start, so later tests run online.
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    private static int tapBanner() {
        MainActivity.internetLayout.performClick();
        // Runs main-looper work posted up to one second ahead, so delayed work started by the tap
        // has run before the visibility is read.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return MainActivity.internetLayout.getVisibility();
    }

    private static int connect(ConnectivityManager connectivity, NetworkInfo network) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The broadcast reaches receivers registered for connectivity changes, and idling runs
        // them before the visibility is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        return MainActivity.internetLayout.getVisibility();
    }

    @Test
    public void refusedConnectionShowsRetryThatLoadsAndAnEmptyCategorySaysSo() throws Exception {
        // Adds category 14 to service 1 with no news; it becomes the fourth child of group 6.
        storeServicesAndCategories(SERVICES, CATEGORIES.replace("]", ",{record_id:14,service_id:1,title:'ورزش'}]"));
        // Opening and closing a socket on a free port yields a port nothing listens on, so the
        // app's requests are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("portal.url", "http://127.0.0.1:" + closed.getLocalPort());
        Fragment home;
        ViewGroup placeholder;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            home = fragment(ServiceNewsFragment.class, "ServiceId", 1);
            placeholder = home.getView().findViewById(R.id.news_list_placeholder);
            assertTrue(waitUntil(() -> placeholder.getVisibility() == View.VISIBLE));
        } finally {
            // Restored before the retry tap, so the retry reaches the shared portal.
            System.setProperty("portal.url", portal.baseUrl());
        }
        assertTrue(SplashLaunchTest.hasText(placeholder, "دریافت خبرها ناموفق بود"));
        // The placeholder's second child is the retry button; the retry loads ten rows plus the
        // footer and hides the placeholder.
        placeholder.getChildAt(1).performClick();
        assertEquals(11, list(home).getAdapter().getItemCount());
        assertEquals(View.GONE, placeholder.getVisibility());

        tapDrawer(6, 3);
        View empty = fragment(NewsListFragment.class, "CategoryId", 14).getView().findViewById(R.id.news_list_placeholder);
        assertTrue(waitUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertTrue(SplashLaunchTest.hasText(empty, "خبری برای نمایش وجود ندارد"));
    }

    @Test
    public void laterLaunchRebuildsHomeAndDrawerWhenCategoriesAloneChange() throws Exception {
        // The categories differ from CATEGORIES, while the services match SERVICES.
        laterLaunchRebuildsHomeAndDrawer(SERVICES, "[{record_id:11,service_id:1,title:'الف'},{record_id:21,service_id:2,title:'ب'}]");
    }

    @Test
    public void laterLaunchRebuildsHomeAndDrawerWhenServicesAloneChange() throws Exception {
        // The services differ from SERVICES, while the categories match CATEGORIES.
        laterLaunchRebuildsHomeAndDrawer("[{record_id:1,title:'قدیمی'},{record_id:2,title:'کهنه'}]", CATEGORIES);
    }

    @Test
    public void laterLaunchWithBothLanguagesStoredLeavesUnchangedCategoriesAndHomeAlone() throws Exception {
        storeBothLanguages(SERVICES, CATEGORIES);
        // Local row ids of the categories before the launch; an equal list afterwards shows that
        // no category row was deleted or inserted again.
        List<Long> rows = categoryRows();
        launchLater();
        Fragment home = MainActivity.fragmentManager.findFragmentByTag("Service");
        // the sync's portal calls end in a moment; then nothing may change
        long quiet = System.currentTimeMillis(), end = quiet + 15000;
        while (System.currentTimeMillis() - quiet < 1000 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (portalCallRunning()) quiet = System.currentTimeMillis();
            Thread.sleep(50);
        }
        assertEquals(rows, categoryRows());
        // The same home fragment instance, so home was not rebuilt.
        assertSame(home, MainActivity.fragmentManager.findFragmentByTag("Service"));
    }

    private static List<Long> categoryRows() {
        List<Long> ids = new ArrayList<>();
        // Ordered by the ID column, so two reads compare element by element.
        for (CategoryModel category : BaseModel.listAll(CategoryModel.class, "ID")) ids.add(category.getId());
        return ids;
    }

    /** Stores English lists too, as after a switch of language, then the given Persian ones. */
    private static void storeBothLanguages(String services, String categories) {
        // Stores one English service and category under the code "en", then the given lists under
        // "fa", which stays set as the code afterwards.
        Language.code = "en";
        storeServicesAndCategories("[{record_id:3,title:'Politics'}]", "[{record_id:31,service_id:3,title:'Parliament'}]");
        Language.code = "fa";
        storeServicesAndCategories(services, categories);
    }

    private static void laterLaunchRebuildsHomeAndDrawer(String services, String categories) throws Exception {
        storeBothLanguages(services, categories);
        launchLater();
        // Passes once the drawer and pager match SERVICES and CATEGORIES: three categories under
        // the first service group, that group's title, and the second service as page 2.
        assertTrue(waitUntil(() -> drawer().getChildrenCount(6) == 3 && "سیاسی".equals(((ServiceModel) drawer().getGroup(6)).getTitle())
                && "اقتصادی".equals(((ViewPager) MainActivity.instance.findViewById(R.id.view_pager)).getAdapter().getPageTitle(2))));
    }
}
