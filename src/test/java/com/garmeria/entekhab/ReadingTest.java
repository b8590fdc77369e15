/*
 * Tests reading a news item: the gallery pager opened from a row of service 1's list, the detail
 * page's content, offline and failure fallbacks, the read-later list, sharing and comments. In
 * these tests row 0 of that list holds record 101, row 2 record 103 and row 4 record 105. The
 * helpers reach MainActivity's static fragment manager and the cached service 1 list, and loaded
 * waits for a detail page found either in the manager or among the gallery's own child fragments.
 * Changes to "portal.url" are undone in finally blocks before any retry.
 */
package com.garmeria.entekhab;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.entekhab.API.ApiDefaults;
import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.fragments.CommentListFragment;
import com.garmeria.entekhab.fragments.LaterFragment;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.fragments.NewsGalleryFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.BodyModel;
import com.garmeria.entekhab.model.LaterModel;
import com.garmeria.entekhab.model.NewsModel;
import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingTest extends AppTestBase {

    @Test
    public void galleryOpensAtTappedRowAndArrowsMoveOnePageUpToTheEnds() throws Exception {
        MainActivity activity = startApp(null);
        // Third row, record 103.
        openRow(2);
        ViewPager pager = activity.findViewById(R.id.detail_pager_layout);
        TextView counter = activity.findViewById(R.id.indicator_title);
        ImageView right = activity.findViewById(R.id.right_arrow), left = activity.findViewById(R.id.left_arrow);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The counter is one-based in Persian digits: index 2 reads as the third of ten.
        assertEquals("۳ از ۱۰", counter.getText().toString());
        // Record 103 shows its subtitle, which record 101 hides.
        assertEquals(View.VISIBLE, text(loaded(103), R.id.detail_subtitle).getVisibility());

        // The right arrow steps back one page; at page 0, further taps leave it there.
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        right.performClick();
        right.performClick();
        assertEquals(0, pager.getCurrentItem());
        // computeScroll stands in for the frames that draw the smooth scroll
        assertTrue(waitUntil(() -> { pager.computeScroll(); return "۱ از ۱۰".equals(counter.getText().toString()); }));
        // At the first page the right arrow switches to its off image.
        assertEquals(R.drawable.ic_right_arrow_off, shadowOf(right.getDrawable()).getCreatedFromResId());

        // Ten taps from page 0 stop at the last page, 9, and switch the left arrow to its off
        // image.
        for (int i = 0; i < 10; i++) left.performClick();
        assertEquals(9, pager.getCurrentItem());
        assertTrue(waitUntil(() -> { pager.computeScroll(); return "۱۰ از ۱۰".equals(counter.getText().toString()); }));
        assertEquals(R.drawable.ic_left_arrow_off, shadowOf(left.getDrawable()).getCreatedFromResId());

        // closing the gallery takes its pages with it
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(MainActivity.fragmentManager.getFragments().stream().noneMatch(f -> f instanceof NewsDetailFragment));
    }

    @Test
    public void detailShowsPortalItemStoresBodyAndOpensSourceTagsAndRelated() throws Exception {
        MainActivity activity = startApp(null);
        openRow(0);
        NewsDetailFragment detail = loaded(101);
        assertEquals("مجلس", text(detail, R.id.detail_category).getText().toString());
        assertFalse(text(detail, R.id.detail_time).getText().toString().isEmpty());
        assertEquals("در جلسه علنی امروز", text(detail, R.id.detail_rutitr).getText().toString());
        assertEquals(View.GONE, text(detail, R.id.detail_subtitle).getVisibility());
        String html = shadowOf((WebView) detail.getView().findViewById(R.id.body)).getLastLoadDataWithBaseURL().data;
        // The body fetched for 101 is stored under its record id, and the WebView shows it wrapped
        // in an HTML page.
        String body = BaseModel.newFindById(BodyModel.class, 101).getBody();
        assertTrue(body.startsWith("<p>نمایندگان مجلس"));
        assertTrue(html.startsWith("<HTML><HEAD>") && html.endsWith("<body>" + body + "</body></HTML>"));
        // This item has comments, so its comment button is shown.
        assertTrue(detail.getView().findViewById(R.id.fab_menu_comment).getVisibility() != View.GONE);

        // The first row of the tags view; its second child is the first tag, and it has a click
        // listener.
        ViewGroup tagRow = (ViewGroup) ((ViewGroup) detail.getView().findViewById(R.id.detail_tags)).getChildAt(0);
        assertEquals("بودجه", ((TextView) tagRow.getChildAt(1)).getText().toString());
        assertTrue(tagRow.getChildAt(1).hasOnClickListeners());

        TextView source = text(detail, R.id.detail_source_link);
        assertEquals("خبرگزاری نمونه", source.getText().toString());
        // Tapping the source opens its link through an ACTION_VIEW Intent.
        source.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.example.org/", browse.getDataString());

        // the menu hides while scrolling down a long body and comes back on scrolling up
        NestedScrollView scroll = detail.getView().findViewById(R.id.news_detail_scroll);
        // A tall body makes the page long enough to scroll; idling lets layout run before the
        // scrolling.
        detail.getView().findViewById(R.id.body).setMinimumHeight(5000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(detail.getMenu().isMenuButtonHidden());
        // Scrolling down hides the floating menu, and scrolling back up shows it again.
        scroll.scrollTo(0, 600);
        assertTrue(detail.getMenu().isMenuButtonHidden());
        scroll.scrollTo(0, 200);
        assertFalse(detail.getMenu().isMenuButtonHidden());

        ViewGroup related = detail.getView().findViewById(R.id.detail_related);
        assertEquals(2, related.getChildCount());
        // The second related entry opens record 110 in a new detail, and the toolbar keeps the
        // title set for the gallery.
        related.getChildAt(1).performClick();
        assertTrue(waitUntil(() -> showsDetail(110)));
        assertEquals("خبر", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void detailHidesCommentButtonAndSourceWhenTheItemHasNone() throws Exception {
        startApp(null);
        openRow(4);
        NewsDetailFragment detail = loaded(105);
        // Even with the menu open, record 105 shows no comment button, and record 104 hides its
        // source block.
        detail.getMenu().open(false);
        assertEquals(View.GONE, detail.getView().findViewById(R.id.fab_menu_comment).getVisibility());
        assertEquals(View.GONE, loaded(104).getView().findViewById(R.id.detail_source).getVisibility());
    }

    @Test
    public void offlineDetailShowsStoredBodyThenLaterCopyThenPlaceholder() throws Exception {
        startApp(null);
        openRow(2);
        // Saving 103 for later keeps a copy with its body; deleting its stored body then leaves
        // that copy as its only local text.
        loaded(103).getLaterFab().performClick();
        BaseModel.deleteAll(BodyModel.class, "RECORDID=?", "103");
        // Waits until related record 110 is stored as a news item.
        assertTrue(waitUntil(() -> BaseModel.newFindById(NewsModel.class, 110) != null));
        // From here the detail pages read only local data.
        ApiDefaults.connectionState = 0;

        // 102 still has a stored body, which is shown without the title view.
        NewsDetailFragment stored = show(BaseModel.newFindById(NewsModel.class, 102));
        assertTrue(webData(stored).contains("وزیر اقتصاد برای پاسخ"));
        assertEquals(View.GONE, stored.getView().findViewById(R.id.detail_title).getVisibility());

        // 103 falls back to the read-later copy, which also supplies its titles, source and tags.
        NewsDetailFragment later = show(BaseModel.newFindById(NewsModel.class, 103));
        assertTrue(webData(later).contains("سخنگوی دولت گفت"));
        assertEquals("سخنگوی دولت: طرح یارانه جدید از دی‌ماه اجرا می‌شود", text(later, R.id.detail_titr).getText().toString());
        assertEquals("خبرگزاری نمونه", text(later, R.id.detail_source_link).getText().toString());
        assertEquals(View.VISIBLE, later.getView().findViewById(R.id.detail_tags).getVisibility());

        // 110 has no body anywhere, so the fixed placeholder text is shown.
        NewsDetailFragment none = show(BaseModel.newFindById(NewsModel.class, 110));
        assertTrue(webData(none).contains("<body>متن این خبر در دسترس نیست.</body>"));
    }

    @Test
    public void portalFailureShowsRetryPlaceholderAndRetryLoads() throws Exception {
        startApp(null);
        // 101 must be stored first so it can be handed to a fresh detail page.
        assertTrue(waitUntil(() -> BaseModel.newFindById(NewsModel.class, 101) != null));
        String url = System.getProperty("portal.url");
        // Closing the socket leaves a port nothing listens on, so the detail's request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("portal.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        View placeholder;
        try {
            NewsDetailFragment detail = show(BaseModel.newFindById(NewsModel.class, 101));
            placeholder = detail.getView().findViewById(R.id.news_detail_placeholder);
            assertTrue(waitUntil(() -> placeholder.getVisibility() == View.VISIBLE));
            // The placeholder takes the place of the body and offers the retry button.
            assertEquals(View.GONE, detail.getView().findViewById(R.id.body).getVisibility());
            assertPlaceholder(placeholder, "اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید.", "تلاش دوباره");
        } finally {
            // Restored before the retry, so the retry reaches the portal.
            System.setProperty("portal.url", url);
        }
        ((ViewGroup) placeholder).getChildAt(1).performClick();
        loaded(101);
        assertEquals(View.GONE, placeholder.getVisibility());

        // the user leaves before the portal answers with an error status
        CountDownLatch release = new CountDownLatch(1);
        // The portal holds its answer until release counts down. The detail for 103 is left by
        // Back before the answer arrives, and the late answer must not change the screen, which
        // stays on record 101.
        withHeldPortal(release, () -> {
            show(BaseModel.newFindById(NewsModel.class, 103));
            MainActivity.instance.onBackPressed();
            release.countDown();
            awaitPortalCalls();
        });
        assertTrue(showsDetail(101));

        // an error status shows the titles with the placeholder body; read-later and comments work
        withHeldPortal(new CountDownLatch(0), () -> {
            NewsDetailFragment unstored = show(BaseModel.newFindById(NewsModel.class, 102));
            assertTrue(waitUntil(() -> unstored.getView().findViewById(R.id.detail_title).isShown()));
            assertTrue(webData(unstored).contains("متن این خبر در دسترس نیست."));
            unstored.getLaterFab().performClick();
            // Read later stores the item even without a body.
            assertNotNull(BaseModel.newFindById(LaterModel.class, 102));
            unstored.getView().findViewById(R.id.fab_menu_comment).performClick();
            assertTrue(waitUntil(() -> shown() instanceof CommentListFragment));
            // The comment list opens with its new-comment control visible.
            assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.comment_new).getVisibility());
        });
    }

    @Test
    public void readLaterStoresAndRemovesItemAndDrawerListOpensAndRemovesSaved() throws Exception {
        MainActivity activity = startApp(null);
        // The read-later entry is a view inside the drawer list; with nothing saved, its screen
        // shows only the empty message and no button.
        MainActivity.expandableListView.findViewById(R.id.nav_later).performClick();
        assertTrue(waitUntil(() -> shown() instanceof LaterFragment));
        assertPlaceholder(activity.findViewById(R.id.later_placeholder), "هنوز خبری را برای خواندن در فرصتی دیگر ذخیره نکرده‌اید", null);
        activity.onBackPressed();
        openRow(0);
        NewsDetailFragment detail = loaded(101);
        FloatingActionButton later = detail.getLaterFab();
        // Saving copies the category title and the stored body into the read-later record, and the
        // button switches to its remove label; a second tap deletes the record and brings back the
        // add label.
        later.performClick();
        LaterModel saved = BaseModel.newFindById(LaterModel.class, 101);
        assertEquals("مجلس", saved.getCatTitle());
        assertEquals(BaseModel.newFindById(BodyModel.class, 101).getBody(), saved.getBody());
        assertTrue(SplashLaunchTest.hasText(detail.getView(), "حذف از لیست سرفرصت"));
        later.performClick();
        assertNull(BaseModel.newFindById(LaterModel.class, 101));
        assertTrue(SplashLaunchTest.hasText(detail.getView(), "اضافه به لیست سرفرصت"));

        // Saves 101 again, then 102 from the next gallery page.
        later.performClick();
        loaded(102).getLaterFab().performClick();
        MainActivity.expandableListView.findViewById(R.id.nav_later).performClick();
        assertTrue(waitUntil(() -> shown() instanceof LaterFragment));
        RecyclerView list = activity.findViewById(R.id.later_list);
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
        // The item saved last, 102, is the top row.
        assertEquals("نشست کمیسیون برنامه و بودجه با وزیر اقتصاد", text(list.getChildAt(0), R.id.later_item_title).getText().toString());
        View remove = list.getChildAt(0).findViewById(R.id.later_item_remove);
        remove.performClick();
        // a second quick tap, before the list is laid out again
        remove.performClick();
        // The double tap removes only 102; 101 stays.
        assertNull(BaseModel.newFindById(LaterModel.class, 102));
        assertNotNull(BaseModel.newFindById(LaterModel.class, 101));
        assertTrue(waitUntil(() -> list.getChildCount() == 1));
        // The remaining row opens the detail of 101.
        list.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> showsDetail(101)));
    }

    @Test
    public void shareOffersTitleAndNewsLink() throws Exception {
        MainActivity activity = startApp(null);
        openRow(0);
        loaded(101).getView().findViewById(R.id.fab_menu_share).performClick();
        // Sharing goes through a chooser that wraps a send Intent with the title as subject and
        // the item's link as text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("تصویب کلیات لایحه بودجه ۱۴۰۶ در مجلس", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.news.example/fa/news/101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentButtonOpensCommentListOnBackStack() throws Exception {
        MainActivity activity = startApp(null);
        openRow(0);
        // Opening comments adds exactly one back stack entry, and Back returns to the gallery.
        int entries = MainActivity.fragmentManager.getBackStackEntryCount();
        loaded(101).getView().findViewById(R.id.fab_menu_comment).performClick();
        assertTrue(waitUntil(() -> shown() instanceof CommentListFragment));
        assertEquals(entries + 1, MainActivity.fragmentManager.getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(waitUntil(() -> activity.findViewById(R.id.detail_pager_layout) != null));
    }


    /** Taps the given row of the first service's list once it has loaded. */
    static void openRow(int row) throws Exception {
        // The service 1 list fragment is taken from MainActivity's cache, under the key "fragment"
        // of the bundle stored for "service 1".
        RecyclerView list = ((Fragment) MainActivity.bundleCache.get("service 1").getSerializable("fragment")).getView().findViewById(R.id.news_list);
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        row(list, row).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls first, then retries until the holder exists, since a holder exists only for a
     * laid-out row.
     */
    static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Fragment shown() {
        return MainActivity.fragmentManager.findFragmentById(R.id.main_container);
    }

    static boolean showsDetail(int rid) {
        // True only when the main container holds a detail page for that record id.
        return shown() instanceof NewsDetailFragment && ((NewsDetailFragment) shown()).getNews().getRid() == rid;
    }

    private static NewsDetailFragment show(NewsModel news) {
        // Opens a detail page for the given item straight into the main container and returns it
        // after the looper has run the transaction.
        MainActivity.showFragmentByTitle(NewsDetailFragment.newInstance(news), "خبر", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (NewsDetailFragment) shown();
    }

    /** The detail page of the item once its titles are shown. */
    static NewsDetailFragment loaded(int rid) throws Exception {
        // A one-element array carries the match out of the lambda, which can capture only
        // effectively final locals.
        NewsDetailFragment[] found = new NewsDetailFragment[1];
        assertTrue(waitUntil(() -> {
            // Top-level fragments, plus the gallery's own child pages when the gallery is on
            // screen. A page must be resumed, be for the record and show its title view, and the
            // last such page found wins.
            List<Fragment> fragments = new ArrayList<>(MainActivity.fragmentManager.getFragments());
            if (shown() instanceof NewsGalleryFragment) fragments.addAll(shown().getChildFragmentManager().getFragments());
            for (Fragment f : fragments)
                if (f instanceof NewsDetailFragment && f.isResumed() && ((NewsDetailFragment) f).getNews().getRid() == rid
                        && f.getView().findViewById(R.id.detail_title).getVisibility() == View.VISIBLE) found[0] = (NewsDetailFragment) f;
            return found[0] != null;
        }));
        return found[0];
    }

    private static String webData(Fragment f) {
        // The data of the last loadDataWithBaseURL call on the body WebView, as recorded by
        // Robolectric's shadow.
        return shadowOf((WebView) f.getView().findViewById(R.id.body)).getLastLoadDataWithBaseURL().data;
    }

    private static TextView text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    /**
     * Returns the view with the id as a TextView, or null when the view holds no such id.
     */
    static TextView text(View v, int id) {
        return v.findViewById(id);
    }
}
