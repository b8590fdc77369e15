/*
 * Drives the comment features through MainActivity against the test portal, reusing ReadingTest's
 * helpers to open news rows and find the shown fragment. It covers the comment list with user
 * replies and admin answers, its placeholders and retry, and the CommentSend dialog's validation,
 * success, refusal and failure alerts. It also covers replies, the My Comments list, and
 * commenting on news opened from search. A failed connection is produced by pointing portal.url at
 * a port a ServerSocket has just released, always restored in a finally block. withHeldPortal with
 * a CountDownLatch holds portal answers until the test releases them. A sent comment is expected
 * both in the portal's list after onRefresh and as a local CommentModel.
 */
package com.garmeria.entekhab;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmeria.entekhab.activities.MainActivity;
import com.garmeria.entekhab.fragments.CommentListFragment;
import com.garmeria.entekhab.fragments.MyCommentFragment;
import com.garmeria.entekhab.fragments.NewsGalleryFragment;
import com.garmeria.entekhab.fragments.NewsDetailFragment;
import com.garmeria.entekhab.model.BaseModel;
import com.garmeria.entekhab.model.CommentModel;
import com.garmeria.entekhab.model.NewsModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.garmeria.entekhab.ReadingTest.loaded;
import static com.garmeria.entekhab.ReadingTest.openRow;
import static com.garmeria.entekhab.ReadingTest.row;
import static com.garmeria.entekhab.ReadingTest.shown;
import static com.garmeria.entekhab.ReadingTest.showsDetail;
import static com.garmeria.entekhab.ReadingTest.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppTestBase {

    @Test
    public void commentListShowsCommentsWithAnswersAndReplies() throws Exception {
        startApp(null);
        // Row 0 of the first news list is news 101, whose comment list has at least two comments.
        RecyclerView list = openComments(0, 101);
        View first = list.getChildAt(0);
        assertEquals("علی", text(first, R.id.comment_item_username).getText().toString());
        assertEquals("امیدوارم بودجه امسال به معیشت مردم توجه کند.", text(first, R.id.comment_item_title).getText().toString());
        assertFalse(text(first, R.id.comment_item_time).getText().toString().isEmpty());
        assertEquals("12", text(first, R.id.comment_item_uprate_number).getText().toString());
        assertEquals("2", text(first, R.id.comment_item_downrate_number).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.comment_list_replay_admin).getVisibility());
        // With no admin answer, the answer section stays hidden while user replies fill
        // replay_user.
        ViewGroup replies = first.findViewById(R.id.comment_list_replay_user);
        // each reply adds its text, its answer and a divider
        assertEquals(6, replies.getChildCount());
        // Six children means two replies; child 0 is the first reply's text and child 1 its hidden
        // answer.
        assertEquals("مریم", text(replies.getChildAt(0), R.id.comment_item_username).getText().toString());
        assertEquals(View.GONE, replies.getChildAt(1).findViewById(R.id.comment_list_replay_admin).getVisibility());
        // Child 3 starts the second reply, and child 4 carries its answer body.
        assertEquals("ناشناس :", text(replies.getChildAt(3), R.id.comment_item_username).getText().toString());
        assertEquals("جزئیات پس از بررسی در کمیسیون منتشر می‌شود.", text(replies.getChildAt(4), R.id.comment_list_replay_admin_body).getText().toString());
        View second = row(list, 1);
        // The second comment has an admin answer and no user replies, so only the answer section
        // is visible.
        assertEquals("از همراهی شما سپاسگزاریم.", text(second, R.id.comment_list_replay_admin_body).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.comment_list_replay_admin).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.comment_list_replay_user).getVisibility());

        // a reply whose answer the portal leaves out
        MainActivity.instance.onBackPressed();
        // After going back from the list, two left-arrow taps move from news 101 to 103.
        for (int i = 0; i < 2; i++) MainActivity.instance.findViewById(R.id.left_arrow).performClick();
        loaded(103).getView().findViewById(R.id.fab_menu_comment).performClick();
        assertTrue(waitUntil(() -> shown() instanceof CommentListFragment
                && ((RecyclerView) shown().getView().findViewById(R.id.comment_list)).getChildCount() == 1));
        ViewGroup reply = ((RecyclerView) shown().getView().findViewById(R.id.comment_list)).getChildAt(0).findViewById(R.id.comment_list_replay_user);
        assertEquals("حسین", text(reply.getChildAt(0), R.id.comment_item_username).getText().toString());
        // When the answer is left out, its view stays hidden rather than showing an empty body.
        assertEquals(View.GONE, reply.getChildAt(1).findViewById(R.id.comment_list_replay_admin).getVisibility());
    }

    @Test
    public void failedEmptyAndFormOffListsShowPlaceholdersAndRetryLoads() throws Exception {
        MainActivity activity = startApp(null);
        openRow(0);
        NewsDetailFragment detail = loaded(101);
        String url = System.getProperty("portal.url");
        // Binding port 0 and then closing the socket gives a port nothing listens on, so requests
        // there fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("portal.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        View placeholder;
        try {
            detail.getView().findViewById(R.id.fab_menu_comment).performClick();
            assertTrue(waitUntil(() -> shown() instanceof CommentListFragment));
            placeholder = shown().getView().findViewById(R.id.comment_placeholder);
            assertTrue(waitUntil(() -> placeholder.getVisibility() == View.VISIBLE));
            assertTrue(SplashLaunchTest.hasText(placeholder, "اتصال به سرور برقرار نشد. اینترنت خود را بررسی کنید."));
        } finally {
            System.setProperty("portal.url", url);
        }
        RecyclerView list = shown().getView().findViewById(R.id.comment_list);
        ((ViewGroup) placeholder).getChildAt(1).performClick();
        // Child 1 of the placeholder retries; with the real URL restored, the list loads its two
        // comments and the placeholder hides.
        assertTrue(waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2));
        assertEquals(View.GONE, placeholder.getVisibility());

        activity.onBackPressed();
        // One left arrow reaches 102, which has no comments: the empty text shows and comment_new
        // stays visible.
        activity.findViewById(R.id.left_arrow).performClick();
        loaded(102).getView().findViewById(R.id.fab_menu_comment).performClick();
        assertTrue(waitUntil(() -> shown() instanceof CommentListFragment
                && SplashLaunchTest.hasText(shown().getView(), "هنوز نظری ثبت نشده است")));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.comment_new).getVisibility());

        activity.onBackPressed();
        // Nine taps reach 110, whose list keeps comment_new hidden; this is the form-off case.
        for (int i = 0; i < 9; i++) activity.findViewById(R.id.left_arrow).performClick();
        loaded(110).getView().findViewById(R.id.fab_menu_comment).performClick();
        assertTrue(waitUntil(() -> shown() instanceof CommentListFragment
                && shown().getView().findViewById(R.id.comment_new).getVisibility() != View.VISIBLE));

        // the user leaves before the portal answers, with an error status or not at all
        activity.onBackPressed();
        // After awaitPortalCalls the gallery must still be the shown fragment, so a late or
        // missing answer changes nothing on screen.
        for (boolean answers : new boolean[]{true, false}) {
            CountDownLatch release = new CountDownLatch(1);
            withHeldPortal(release, () -> {
                loaded(110).getView().findViewById(R.id.fab_menu_comment).performClick();
                assertTrue(waitUntil(() -> shown() instanceof CommentListFragment));
                activity.onBackPressed();
                if (answers) release.countDown();
            });
            awaitPortalCalls();
            assertTrue(shown() instanceof NewsGalleryFragment);
        }
    }

    @Test
    public void sendRefusesEmptyTextThenPortalStoresCommentAndLocalCopyIsSaved() throws Exception {
        startApp(null);
        RecyclerView list = openComments(0, 101);
        AlertDialog dialog = openSendDialog(R.id.comment_new, shown().getView());
        // A new comment, unlike a reply, hides the reply section.
        assertEquals(View.GONE, dialog.findViewById(R.id.commentsend_replay_section).getVisibility());
        // The neutral button sends. An empty body sets an error on the field, and the dialog stays
        // the latest one because no alert replaces it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("این فیلد را درست پر کنید", ((EditText) dialog.findViewById(R.id.commentsend_body)).getError().toString());
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // comment_date holds epoch milliseconds as text, so it must be no earlier than this
        // reading.
        long before = System.currentTimeMillis();
        SweetAlertDialog alert = send(dialog, "نظر تازه");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, alert.getAlerType());
        assertEquals("نظر شما ثبت شد و پس از تأیید نمایش داده می‌شود.", alert.getContentText());
        // The local copy keeps the news title alongside the message.
        CommentModel saved = BaseModel.newListAll(CommentModel.class).get(0);
        assertEquals("تصویب کلیات لایحه بودجه ۱۴۰۶ در مجلس", saved.getNews_title());
        assertEquals("نظر تازه", saved.getComment_message());
        assertTrue(Long.parseLong(saved.getComment_date()) >= before);

        // After a refresh the portal lists the new comment at the end; with no name typed, it
        // shows the same label as the nameless reply in the first test.
        int count = list.getAdapter().getItemCount();
        ((CommentListFragment) shown()).onRefresh();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == count + 1));
        assertEquals("نظر تازه", text(row(list, count), R.id.comment_item_title).getText().toString());
        assertEquals("ناشناس :", text(row(list, count), R.id.comment_item_username).getText().toString());
    }

    @Test
    public void refusedAndFailedSendsShowErrorsWithRetryAndCancel() throws Exception {
        startApp(null);
        openComments(0, 101);
        AlertDialog dialog = openSendDialog(R.id.comment_new, shown().getView());
        // A lone space gets past the empty-field check and comes back as an error alert instead.
        SweetAlertDialog refused = send(dialog, " ");
        assertEquals(SweetAlertDialog.ERROR_TYPE, refused.getAlerType());
        assertEquals("متن نظر را بنویسید.", refused.getContentText());
        refused.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // A one-element array carries the alert out of the lambda; a latch created at zero never
        // blocks anything that awaits it.
        SweetAlertDialog[] unavailable = new SweetAlertDialog[1];
        withHeldPortal(new CountDownLatch(0), () -> unavailable[0] = send(dialog, "نظر دوم"));
        assertEquals("خطایی رخ داد. لطفاً دوباره تلاش کنید.", unavailable[0].getContentText());
        unavailable[0].findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Neither the refused send nor the unanswered one leaves a local copy.
        assertTrue(BaseModel.newListAll(CommentModel.class).isEmpty());

        String url = System.getProperty("portal.url");
        SweetAlertDialog failed;
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("portal.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            failed = send(dialog, "نظر دوم");
        } finally {
            System.setProperty("portal.url", url);
        }
        assertEquals("خطایی رخ داد. لطفاً دوباره تلاش کنید.", failed.getContentText());
        // Confirm retries the send with the restored URL; the retry succeeds and saves exactly one
        // copy.
        failed.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE));
        assertEquals(1, BaseModel.newListAll(CommentModel.class).size());
    }

    @Test
    public void replyShowsAnsweredCommentAndPortalListsItUnderIt() throws Exception {
        startApp(null);
        RecyclerView list = openComments(0, 101);
        // The reply button on the first row opens the dialog with the answered comment's text
        // shown.
        AlertDialog dialog = openSendDialog(R.id.comment_list_replay, row(list, 0));
        assertEquals("امیدوارم بودجه امسال به معیشت مردم توجه کند.", text(dialog.findViewById(R.id.commentsend_replay_section), R.id.commentsend_replay_body).getText().toString());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, send(dialog, "پاسخ من").getAlerType());

        ((CommentListFragment) shown()).onRefresh();
        // The first comment's replies grow from six children to nine, three per reply, and child 6
        // starts the new one.
        assertTrue(waitUntil(() -> ((ViewGroup) row(list, 0).findViewById(R.id.comment_list_replay_user)).getChildCount() == 9));
        assertEquals("پاسخ من", text(((ViewGroup) row(list, 0).findViewById(R.id.comment_list_replay_user)).getChildAt(6), R.id.comment_item_title).getText().toString());
    }

    @Test
    public void myCommentsListNewestFirstOpenStoredOrPortalNewsAndRemove() throws Exception {
        MainActivity activity = startApp(null);
        MainActivity.expandableListView.findViewById(R.id.nav_comments).performClick();
        assertTrue(waitUntil(() -> shown() instanceof MyCommentFragment));
        // With nothing sent yet, the placeholder shows its empty text.
        assertPlaceholder(activity.findViewById(R.id.mycomment_mPlaceholder), "هنوز نظری نفرستاده‌اید", null);
        activity.onBackPressed();
        // Waits until news 101 is stored, so tapping its comment can open the stored copy.
        assertTrue(waitUntil(() -> BaseModel.newFindById(NewsModel.class, 101) != null));
        // Saved in this order with the news id as the last argument: 999 matches no news, 112
        // exists only on the portal, and 101 is stored. Each comment gets the current time.
        for (int cid : new int[]{999, 112, 101, 101})
            new CommentModel(0L, "", "", "نظر " + cid, String.valueOf(System.currentTimeMillis()), cid, null, "خبر " + cid, null, 0, 0, cid).save();
        MainActivity.expandableListView.findViewById(R.id.nav_comments).performClick();
        assertTrue(waitUntil(() -> shown() instanceof MyCommentFragment));
        RecyclerView list = shown().getView().findViewById(R.id.mycomment_list);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        // Newest first: the last saved comment, for 101, is on top, and the first saved, for 999,
        // is at the bottom.
        assertEquals("خبر 101", text(list.getChildAt(0), R.id.mycomment_item_title).getText().toString());
        assertEquals("نظر 101", text(list.getChildAt(0), R.id.mycomment_item_body).getText().toString());
        assertTrue(text(list.getChildAt(0), R.id.mycomment_item_date).getText().toString().endsWith("ثانیه قبل"));
        assertEquals("خبر 999", text(row(list, 3), R.id.mycomment_item_title).getText().toString());

        // Ascending by ID, index 2 is the first comment for 101; removing the top row, the newest,
        // leaves that comment with the highest ID.
        long kept = BaseModel.newListAll(CommentModel.class, "ID").get(2).getId();
        row(list, 0).findViewById(R.id.mycomment_item_remove).performClick();
        List<CommentModel> left = BaseModel.newListAll(CommentModel.class, "ID DESC");
        assertEquals(3, left.size());
        assertEquals(kept, (long) left.get(0).getId());
        assertTrue(waitUntil(() -> list.getChildCount() == 3));

        // Stored news 101 opens under one action bar title, 112 comes from the portal under the
        // other title asserted, and 999 only shows a toast.
        list.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> showsDetail(101)));
        assertEquals("خبر", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        tapMyComment(1);
        assertTrue(waitUntil(() -> showsDetail(112)));
        assertEquals("نظرهای من", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        tapMyComment(2);
        assertTrue(waitUntil(() -> "خبر مورد نظر در دسترس نیست".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void commentOnNewsOpenedFromSearchIsSentAndListedInMyComments() throws Exception {
        startApp(null);
        // Search is opened and queried, and its single result is news 112.
        MainActivity.expandableListView.findViewById(R.id.nav_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) shown().getView().findViewById(R.id.search_query)).setText("بیانیه");
        shown().getView().findViewById(R.id.search_submit).performClick();
        RecyclerView results = shown().getView().findViewById(R.id.search_result);
        assertTrue(waitUntil(() -> results.getChildCount() == 1));
        results.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        loaded(112).getView().findViewById(R.id.fab_menu_comment).performClick();
        assertTrue(waitUntil(() -> shown() instanceof CommentListFragment));
        AlertDialog dialog = openSendDialog(R.id.comment_new, shown().getView());
        ((EditText) dialog.findViewById(R.id.commentsend_name)).setText("رضا");
        // This send also has a name typed, unlike the other tests.
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, send(dialog, "نظری درباره بیانیه").getAlerType());

        RecyclerView comments = shown().getView().findViewById(R.id.comment_list);
        ((CommentListFragment) shown()).onRefresh();
        // The new comment is the only one listed for 112, and My Comments then shows it too.
        assertTrue(waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1));
        assertEquals("نظری درباره بیانیه", text(row(comments, 0), R.id.comment_item_title).getText().toString());
        MainActivity.expandableListView.findViewById(R.id.nav_comments).performClick();
        assertTrue(waitUntil(() -> shown() instanceof MyCommentFragment));
        RecyclerView mine = shown().getView().findViewById(R.id.mycomment_list);
        assertTrue(waitUntil(() -> mine.getChildCount() == 1));
        assertEquals("نظری درباره بیانیه", text(mine.getChildAt(0), R.id.mycomment_item_body).getText().toString());
    }

    private static void tapMyComment(int position) throws Exception {
        // Waits for three rows, the count left after the removal in the My Comments test.
        assertTrue(waitUntil(() -> shown() instanceof MyCommentFragment && ((RecyclerView) shown().getView().findViewById(R.id.mycomment_list)).getChildCount() == 3));
        ((RecyclerView) shown().getView().findViewById(R.id.mycomment_list)).getChildAt(position).performClick();
    }

    private static AlertDialog openSendDialog(int button, View parent) throws Exception {
        parent.findViewById(button).performClick();
        // The dialog fragment is found by its tag; its dialog is the AlertDialog the tests type
        // into.
        assertTrue(waitUntil(() -> MainActivity.fragmentManager.findFragmentByTag("CommentSend") != null));
        return (AlertDialog) ((DialogFragment) MainActivity.fragmentManager.findFragmentByTag("CommentSend")).getDialog();
    }

    /** Types the text, taps send and returns the alert that answers. */
    private static SweetAlertDialog send(AlertDialog dialog, String text) throws Exception {
        ((EditText) dialog.findViewById(R.id.commentsend_body)).setText(text);
        // Waiting past the progress alert returns the final success or error alert.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static RecyclerView openComments(int row, int rid) throws Exception {
        openRow(row);
        // the list stores its items a second after showing them, well before a user gets here
        assertTrue(waitUntil(() -> BaseModel.newFindById(NewsModel.class, rid) != null));
        loaded(rid).getView().findViewById(R.id.fab_menu_comment).performClick();
        assertTrue(waitUntil(() -> shown() instanceof CommentListFragment));
        RecyclerView list = shown().getView().findViewById(R.id.comment_list);
        // This wait is not asserted, so a list that stays empty is still returned.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }
}
