/*
 * Robolectric tests that drive MainActivity's drawer screens, the first-run guide and back
 * navigation against the portal the base class exposes as `portal`. Each test starts the app with
 * startApp, opens a screen through the drawer helper, then acts on views under the fragment in
 * main_container, waiting on asynchronous results before asserting. The helpers read
 * MainActivity's static fragmentManager, expandableListView, drawerLayout and toolbar, so they
 * only work once startApp has created MainActivity. Tests that force network failure point the
 * portal.url system property at a closed port and restore the saved value afterwards.
 */
package com.garmeria.entekhab;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmeria.entekhab.activities.GuideActivity;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.activities.SplashActivity;
import com.garmeria.entekhab.constants.Language;
import com.garmeria.entekhab.fragments.FavoriteListFragment;
import com.garmeria.entekhab.fragments.FavoriteManagerFragment;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.fragments.SearchFragment;
import com.garmeria.entekhab.model.ServiceModel;
import com.garmeria.entekhab.util.AppPreferences;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's screens (search, feedback, favourites, settings, about), the guide and back navigation. */
public class DrawerScreensTest extends AppTestBase {

    /**
     * Runs after every test, because a test can end with the search screen still attached and its
     * adapter would otherwise carry old results into the next test.
     */
    @After
    public void clearSearchResults() {
        // SearchFragment keeps its results in a static field until it is detached.
        ReflectionHelpers.setStaticField(SearchFragment.class, "adapter", null);
    }

    /**
     * The portal's data gives three matches for the query and two for the tag, and the first match
     * has rid 101; the tag tap must replace the detail screen with a search prefilled with the
     * tag.
     */
    @Test
    public void searchListsMatchesOpensDetailAndTagRunsSearch() throws Exception {
        MainActivity main = startApp(null);
        drawer(R.id.nav_search);
        field(R.id.search_query).setText("بودجه");
        tap(R.id.search_submit);
        RecyclerView results = root().findViewById(R.id.search_result);
        // Results arrive asynchronously, so the row count is awaited rather than read at once;
        // assertTrue fails if the condition never holds.
        assertTrue(waitUntil(() -> results.getChildCount() == 3));
        results.getChildAt(0).performClick();
        // Idling the main looper runs the posted fragment transaction before main_container is
        // queried.
        shadowOf(getMainLooper()).idle();
        assertEquals(101, ((NewsDetailFragment) MainActivity.fragmentManager.findFragmentById(R.id.main_container)).getNews().getRid());

        View tags = main.findViewById(R.id.detail_tags);
        assertTrue(waitUntil(() -> find(tags, "مجلس") != null));
        find(tags, "مجلس").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("مجلس", field(R.id.search_query).getText().toString());
        // root() is looked up again because the tag tap swapped the fragment, so the earlier
        // results list belongs to the replaced screen.
        RecyclerView tagResults = root().findViewById(R.id.search_result);
        assertTrue(waitUntil(() -> tagResults.getChildCount() == 2));
    }

    @Test
    public void searchRefusesEmptyQueryShowsNoMatchAndRetriesAfterFailure() throws Exception {
        MainActivity main = startApp(null);
        drawer(R.id.nav_search);
        View placeholder = root().findViewById(R.id.search_placeholder), results = root().findViewById(R.id.search_result);
        // The original URL is kept so the finally block can restore it; leaving the closed port in
        // place would break the retry below and later tests.
        String retry = main.getString(R.string.try_button), url = System.getProperty("portal.url");
        // The closed port is set before the empty submit too, so any request that the empty query
        // wrongly started would fail and show the error placeholder, which the next asserts rule
        // out.
        System.setProperty("portal.url", closedPortUrl());
        try {
            tap(R.id.search_submit);
            // Sleeping and then idling gives a stray request time to fail and post its result
            // before the placeholder is checked.
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
            assertEquals(main.getString(R.string.form_edittext_validation), String.valueOf(field(R.id.search_query).getError()));
            assertFalse(placeholder.isShown());
            field(R.id.search_query).setText("بودجه");
            tap(R.id.search_submit);
            assertTrue(waitUntil(() -> find(placeholder, main.getString(R.string.error_network)) != null));
            assertTrue(find(placeholder, retry).isShown());
        } finally {
            System.setProperty("portal.url", url);
        }
        // Retry is tapped only after the URL is restored, so this second attempt reaches the
        // portal and shows the three matches.
        find(placeholder, retry).performClick();
        assertTrue(waitUntil(() -> results.isShown() && ((RecyclerView) results).getChildCount() == 3));

        // A query with no matches must show the placeholder's no-match text with both the retry
        // button and the results list hidden.
        field(R.id.search_query).setText("zzzz");
        tap(R.id.search_submit);
        assertTrue(waitUntil(() -> placeholder.isShown() && find(placeholder, "مورد یافت نشد") != null));
        assertFalse(find(placeholder, retry).isShown() || results.isShown());
    }

    @Test
    public void feedbackValidatesSendsChosenDepartmentAndOffersRetry() throws Exception {
        // The portal's contact record is shared across tests, so only entries added after this
        // count are checked.
        int sent = portal.contacts().size();
        MainActivity main = startApp(null);
        drawer(R.id.nav_feedback);
        Spinner departments = root().findViewById(R.id.feed_dept);
        assertTrue(waitUntil(departments::isShown));
        assertEquals(3, departments.getCount());
        // Name and body are left empty and the email is malformed, so all three fields must carry
        // the validation error.
        field(R.id.feed_email).setText("not-an-address");
        tap(R.id.feed_submit);
        for (int id : new int[]{R.id.feed_name, R.id.feed_email, R.id.feed_body})
            assertEquals(main.getString(R.string.form_edittext_validation), String.valueOf(field(id).getError()));

        fillFeedback("سلام");
        // Spinner position 1 is sent as department_id 2 in the expected record below, so the id
        // comes from the portal's department data, not the position.
        departments.setSelection(1);
        shadowOf(getMainLooper()).idle();
        tap(R.id.feed_submit);
        assertTrue(waitUntil(() -> dialogShows("از پیام شما سپاسگزاریم.")));
        assertEquals(sent + 1, portal.contacts().size());
        // The expected string depends on the iteration order of the recorded map's entries.
        assertEquals("{contact_name=علی, contact_mail=ali@example.com, contact_message=سلام, department_id=2, lang=fa}",
                portal.contacts().get(sent).toString());

        // A body of only spaces is answered with a dialog carrying that message plus retry and
        // cancel buttons, unlike the inline field errors above.
        fillFeedback("   ");
        tap(R.id.feed_submit);
        assertTrue(waitUntil(() -> dialogShows("متن پیام را بنویسید.")));
        assertTrue(dialogShows(main.getString(R.string.try_button)) && dialogShows(main.getString(R.string.cancel_button)));

        // an HTTP error status
        fillFeedback("سلام");
        // A CountDownLatch created with count zero is already released.
        withHeldPortal(new CountDownLatch(0), () -> {
            tap(R.id.feed_submit);
            assertTrue(waitUntil(() -> dialogShows(main.getString(R.string.error_general))));
        });
        assertTrue(dialogShows(main.getString(R.string.try_button)) && dialogShows(main.getString(R.string.cancel_button)));
    }

    /**
     * With an empty department list the spinner shows one disabled entry, and a send that fails on
     * the network and is retried must still post department_id "1".
     */
    @Test
    public void feedbackWithoutDepartmentsSendsDefaultAfterRetry() throws Exception {
        // setDepartments returns the previous list, which the finally block puts back so other
        // tests see three departments.
        JsonArray departments = portal.setDepartments("fa", new JsonArray());
        String url = System.getProperty("portal.url");
        int sent = portal.contacts().size();
        try {
            MainActivity main = startApp(null);
            drawer(R.id.nav_feedback);
            Spinner spinner = root().findViewById(R.id.feed_dept);
            assertTrue(waitUntil(spinner::isShown));
            // Fails unless the spinner has exactly one entry and is disabled.
            assertFalse(spinner.getCount() != 1 || spinner.isEnabled());
            fillFeedback("سلام");
            System.setProperty("portal.url", closedPortUrl());
            tap(R.id.feed_submit);
            assertTrue(waitUntil(() -> dialogShows(main.getString(R.string.error_network))));
            assertTrue(dialogShows(main.getString(R.string.cancel_button)));
            System.setProperty("portal.url", url);
            // Retry is tapped in the latest dialog after the URL is restored, so the resend
            // reaches the portal.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.try_button)).performClick();
            assertTrue(waitUntil(() -> portal.contacts().size() == sent + 1));
            assertEquals("1", portal.contacts().get(sent).get("department_id"));
        } finally {
            portal.setDepartments("fa", departments);
            System.setProperty("portal.url", url);
        }
    }

    @Test
    public void favoriteCategoriesChosenInManagerFillTheFavoritesPage() throws Exception {
        MainActivity main = startApp(null);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        View empty = main.findViewById(R.id.favorite_placeholder);
        assertPlaceholder(empty, "هنوز موضوع دلخواهی انتخاب نکرده‌اید", "موضوعات دلخواه");
        find(empty, "موضوعات دلخواه").performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(MainActivity.fragmentManager.findFragmentById(R.id.main_container) instanceof FavoriteManagerFragment);

        RecyclerView manager = root().findViewById(R.id.favorite_list);
        // The manager lists seven categories; row 4's text is checked to pin the order.
        assertTrue(waitUntil(() -> manager.getChildCount() == 7));
        assertEquals("اقتصادی", ((TextView) manager.getChildAt(4)).getText().toString());
        toggle(manager, "دولت", R.drawable.ic_tick, "به لیست علاقه مندی ها اضافه شد");
        toggle(manager, "بازار", R.drawable.ic_tick, "به لیست علاقه مندی ها اضافه شد");
        // Tapping the same category twice adds then removes it, so only one favourite remains with
        // four items in its sub-list.
        toggle(manager, "بازار", R.drawable.ic_cross, "از لیست علاقه مندی ها حذف شد");

        // Back leaves the manager; the pager page is selected again so the favourites list reloads
        // with the new choice.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(4);
        RecyclerView favorites = main.findViewById(R.id.category_list);
        assertTrue(waitUntil(() -> favorites.getChildCount() == 1
                && ((RecyclerView) favorites.findViewById(R.id.category_sub_list)).getAdapter() != null));
        assertEquals("دولت", ((TextView) favorites.findViewById(R.id.category_sub_title)).getText().toString());
        assertEquals(4, ((RecyclerView) favorites.findViewById(R.id.category_sub_list)).getAdapter().getItemCount());

        // a refresh that the portal refuses still ends
        FavoriteListFragment page = (FavoriteListFragment) MainActivity.fragmentManager.getFragments().stream()
                .filter(f -> f instanceof FavoriteListFragment && f.getView() != null && f.getView().findViewById(R.id.category_list) == favorites)
                .findFirst().get();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_category);
        withHeldPortal(new CountDownLatch(0), () -> {
            // Setting refreshing first mimics a user swipe; onRefresh is then called directly, and
            // the refusal path must clear the spinner.
            swipe.setRefreshing(true);
            page.onRefresh();
            assertTrue(waitUntil(() -> !swipe.isRefreshing()));
        });
    }

    @Test
    public void settingsShowDefaultsAndFontSizeChangesNewsText() throws Exception {
        MainActivity main = startApp(null);
        // These defaults must already be stored right after launch, before the settings screen is
        // ever opened.
        assertTrue(AppPreferences.getDefaultPreferences(main).getAll().keySet().containsAll(java.util.Arrays.asList(
                "language_select", "font_size", "notification_state", "notification_ringtone", "notification_vibration")));
        drawer(R.id.nav_settings);
        assertEquals("1", preference("language_select").getValue());
        assertEquals("Medium", preference("font_size").getValue());
        for (String key : new String[]{"notification_state", "notification_ringtone", "notification_vibration"})
            assertTrue(((TwoStatePreference) settings().findPreference(key)).isChecked());

        choose(preference("font_size"), "Large");
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        drawer(R.id.nav_latest);
        RecyclerView list = root().findViewById(R.id.simple_news_list);
        assertTrue(waitUntil(() -> list.getChildCount() > 0));
        TextView title = list.getChildAt(0).findViewById(R.id.search_list_title);
        // Large maps the list title to 22sp; applyDimension turns that into pixels with the test
        // display's metrics, compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, main.getResources().getDisplayMetrics()),
                title.getTextSize(), 0.01);
    }

    @Test
    public void languageChangeRestartsTheAppInEnglish() throws Exception {
        MainActivity main = startApp(null);
        drawer(R.id.nav_settings);
        // Value "2" selects English; the change must prompt for a restart instead of applying at
        // once.
        choose(preference("language_select"), "2");
        View content = main.findViewById(android.R.id.content);
        assertTrue(waitUntil(() -> find(content, main.getString(R.string.restart_message)) != null));
        find(content, main.getString(R.string.do_it)).performClick();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is read through its shadow to get the intent that relaunches
        // SplashActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Starting again from the saved intent must boot in English: language code, drawer titles
        // (a menu item at 0, a portal category at 6) and left-to-right layout.
        MainActivity english = startApp(restart);
        assertEquals("en", Language.code);
        ExpandableListAdapter menu = MainActivity.expandableListView.getExpandableListAdapter();
        assertEquals("Latest news", ((MenuItem) menu.getGroup(0)).getTitle().toString());
        assertEquals("Politics", ((ServiceModel) menu.getGroup(6)).getTitle());
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void aboutShowsVersionAndOpensBrandInBrowserChooser() throws Exception {
        MainActivity main = startApp(null);
        drawer(R.id.nav_about);
        assertEquals(main.getString(R.string.about_body), ((TextView) root().findViewById(R.id.about_body)).getText().toString());
        assertEquals("نسخه 1.0", ((TextView) root().findViewById(R.id.about_version)).getText().toString());
        // Clearing drops the intents launched at startup, so the next started activity is the one
        // from the brand tap.
        shadowOf(main).clearNextStartedActivities();
        tap(R.id.about_brand);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and scheme are joined so one assertion checks both.
        assertEquals(Intent.ACTION_VIEW + " http", browser.getAction() + " " + browser.getData().getScheme());
    }

    @Test
    public void guideShowsOnceOverMainAndClosesOnTap() throws Exception {
        // The first start of MainActivity launches GuideActivity; its intent is used to build the
        // guide.
        Intent intent = shadowOf(startApp(null)).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        for (int id : new int[]{R.id.guide_menu_image, R.id.guide_swipe_image_down, R.id.guide_swipe_image_side})
            assertNotNull(guide.findViewById(id).getAnimation());
        guide.findViewById(R.id.guide_container).performClick();
        assertTrue(guide.isFinishing());
        // A second start launches nothing, so the guide is shown only once.
        assertNull(shadowOf(startApp(null)).getNextStartedActivity());
    }

    @Test
    public void backAndHomeButtonCloseDrawerPopScreensAndExitOnSecondPress() throws Exception {
        MainActivity main = startApp(null);
        DrawerLayout drawer = MainActivity.drawerLayout;
        // A RoboMenuItem with the home id stands in for the toolbar's home button; each press
        // toggles the drawer.
        MenuItem home = new RoboMenuItem(android.R.id.home);
        main.onOptionsItemSelected(home);
        assertTrue(waitUntil(() -> drawerOpen(drawer)));
        main.onOptionsItemSelected(home);
        assertTrue(waitUntil(() -> !drawerOpen(drawer)));
        main.onOptionsItemSelected(home);
        assertTrue(waitUntil(() -> drawerOpen(drawer)));
        // Back with the drawer open only closes it and must not show the exit hint.
        main.onBackPressed();
        assertTrue(waitUntil(() -> !drawerOpen(drawer)));
        String hint = "برای خروج از برنامه دوباره دکمه بازگشت را بزنید";
        View content = main.findViewById(android.R.id.content);
        assertNull(find(content, hint));

        assertEquals("اخبار", MainActivity.toolbar.getTitle().toString());
        drawer(R.id.nav_about);
        assertEquals("درباره ما", MainActivity.toolbar.getTitle().toString());
        // A screen opened from the drawer locks the drawer closed and shows a navigation button
        // instead of the logo.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Each ImageButton child of the toolbar is clicked, which includes its navigation button.
        for (int i = 0; i < MainActivity.toolbar.getChildCount(); i++)
            if (MainActivity.toolbar.getChildAt(i) instanceof ImageButton) MainActivity.toolbar.getChildAt(i).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(MainActivity.fragmentManager.findFragmentByTag("Service").isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(MainActivity.toolbar.getLogo() != null && MainActivity.toolbar.getNavigationIcon() == null);
        assertEquals("اخبار", MainActivity.toolbar.getTitle().toString());

        // The first back press on the main screen shows the exit hint; after four seconds it is
        // gone and the next press only shows it again, so exiting needs two presses within that
        // window.
        main.onBackPressed();
        assertTrue(waitUntil(() -> find(content, hint) != null));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(find(content, hint));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Starts SplashActivity (with the given intent, if any) and then MainActivity as it asks. */

    /** Taps the drawer entry as the drawer's list shows it. */
    private static void drawer(int id) {
        // Only MenuItem groups are compared; portal category groups in the same list are skipped.
        // The idle lets the click's fragment transaction run.
        ExpandableListAdapter menu = MainActivity.expandableListView.getExpandableListAdapter();
        for (int i = 0; i < menu.getGroupCount(); i++)
            if (menu.getGroup(i) instanceof MenuItem && ((MenuItem) menu.getGroup(i)).getItemId() == id)
                menu.getGroupView(i, false, null, MainActivity.expandableListView).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View root() {
        // Returns the view of whatever fragment is in main_container now, so callers must look it
        // up again after each navigation.
        return MainActivity.fragmentManager.findFragmentById(R.id.main_container).getView();
    }

    private static EditText field(int id) {
        return root().findViewById(id);
    }

    private static void tap(int id) {
        root().findViewById(id).performClick();
    }

    private static void fillFeedback(String text) {
        field(R.id.feed_name).setText("علی");
        field(R.id.feed_email).setText("ali@example.com");
        field(R.id.feed_body).setText(text);
    }

    private static PreferenceFragmentCompat settings() {
        // Only valid while the settings screen is in main_container; any other fragment fails the
        // cast.
        return (PreferenceFragmentCompat) MainActivity.fragmentManager.findFragmentById(R.id.main_container);
    }

    private static ListPreference preference(String key) {
        return (ListPreference) settings().findPreference(key);
    }

    /** What the settings list dialog does when an entry is picked. */
    private static void choose(ListPreference preference, String value) {
        // If the change listener rejects the value, it is not stored, as with the real dialog.
        if (preference.callChangeListener(value)) preference.setValue(value);
        shadowOf(getMainLooper()).idle();
    }

    private static void toggle(RecyclerView manager, String category, int icon, String toast) {
        // The category's text view is found and its parent row clicked, since the row holds the
        // indicator icon.
        View row = (View) find(manager, category).getParent();
        row.performClick();
        // The indicator is checked by the drawable resource id it was created from.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.category_indicator)).getDrawable()).getCreatedFromResId());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Robolectric draws no frames, so the drawer's per-frame scroll step is run here. */
    private static boolean drawerOpen(DrawerLayout drawer) {
        drawer.computeScroll();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private static boolean dialogShows(String text) {
        // Only the most recent dialog is checked; earlier ones are ignored even if still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static String closedPortUrl() throws Exception {
        // Port 0 asks for a free ephemeral port; the socket closes when the try block ends,
        // leaving a URL on which nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static TextView find(View view, String text) {
        // Depth-first search that checks a view before its children and returns the first exact
        // full-text match, or null when none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
