/*
 * Feeds login-notice JSON to NoticeDialogManager and follows the dialogs it shows through
 * Robolectric's ShadowDialog. The tests check ordering by descending index, gating by popType
 * across launches and days, and button text and chaining by actionType. They also check duplicate
 * ids, landscape padding, and empty or broken config. Each confirm click is followed by settle,
 * which waits for queued background tasks and advances the main looper one second, so the next
 * notice has time to appear. Each launch is simulated by a fresh manager, while the shown state
 * persists in preferences.
 */
package com.brilavan.game.notice.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brilavan.core.common.event.EventManager;
import com.brilavan.core.common.utils.PreferenceUtils;
import com.brilavan.core.common.utils.TaskUtils;
import com.brilavan.core.kinetic.session.AppSession;
import com.brilavan.integrate.game.manager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoticeDialogManagerTest {

    @Before
    public void setUp() {
        // The manager reads its application and its current activity from AppSession, so both are
        // set before any notice is shown.
        AppSession.getInstance().setApplication(RuntimeEnvironment.getApplication());
        useNewActivity();
    }

    @After
    public void tearDown() {
        // The reporter is a static field; it is reset so one test's capture does not leak into the
        // next.
        EventManager.reporter = null;
    }

    @Test
    public void showsByIndexGatedByPopTypeAcrossLaunches() throws Exception {
        // Notices are shown by descending index: a (3), then b (2), then c (1). Their popTypes are
        // 1001, 1002 and 1003, and c allows two showings.
        String cfg = config(notice("b", 2, 1002, 0, 2), notice("a", 3, 1001, 0, 2), notice("c", 1, 1003, 2, 2));
        new NoticeDialogManager().showNextNotice(cfg);
        settle();
        assertEquals("Ta", shownTitle());
        close();
        assertEquals("Tb", shownTitle());
        close();
        assertEquals("Tc", shownTitle());
        close();
        assertNull(shownTitle());

        // next launch, same day: a is spent for good, b for today, c has one showing left
        new NoticeDialogManager().showNextNotice(cfg);
        settle();
        assertEquals("Tc", shownTitle());
        close();
        assertNull(shownTitle());

        // another day: only b is due again
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Storing tomorrow's day-of-year under "todayb" makes b's last showing look like another
        // day, so b becomes due again.
        PreferenceUtils.putInt("Notice", "todayb", today + 1);
        new NoticeDialogManager().showNextNotice(cfg);
        settle();
        assertEquals("Tb", shownTitle());
        close();
        assertNull(shownTitle());
    }

    @Test
    public void textsByActionTypeAndEventReported() throws Exception {
        List<String> events = new ArrayList<>();
        EventManager.reporter = (context, event, params) -> events.add(event + ":" + params.get("notice_id") + ":" + params.get("notice_type"));
        // Shown in order q, x, d, e. q has actionType 1, x 2, d 3 and e 2.
        String cfg = config(notice("q", 3, 1001, 0, 1), notice("x", 2, 1001, 0, 2), notice("d", 1, 1001, 0, 3), notice("e", 0, 1001, 0, 2));
        NoticeDialogManager manager = new NoticeDialogManager();
        manager.showNextNotice(cfg);
        settle();
        assertEquals("Cq", text(R.id.login_notice_tip));
        // actionType 1 shows the quit text on confirm, and the next notice appears only when
        // showNextNotice is called again.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_notice_quit), text(R.id.login_notice_confirm));

        manager.showNextNotice(cfg);
        settle();
        assertEquals("Tx", shownTitle());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_notice_close), text(R.id.login_notice_confirm));
        close();
        assertEquals("Td", shownTitle());
        // another actionType only closes: the next notice is not chained
        close();
        assertNull(shownTitle());
        // Each shown notice is reported once as notice_pop with its id and type 0; e never shows
        // and so is never reported.
        assertEquals(List.of("notice_pop:q:0", "notice_pop:x:0", "notice_pop:d:0"), events);
    }

    @Test
    public void repeatedNoticeIdShowsTheLastOfThemOnce() throws Exception {
        // Two notices share id "r". Only the later entry (index 1) survives, so the order is s (2)
        // then r.
        new NoticeDialogManager().showNextNotice(config(notice("r", 3, 1001, 0, 2), notice("r", 1, 1001, 0, 2), notice("s", 2, 1001, 0, 2)));
        settle();
        assertEquals("Ts", shownTitle());
        close();
        assertEquals("Tr", shownTitle());
        close();
        assertNull(shownTitle());
    }

    @Test
    public void landscapeLayoutIsNarrowerThanPortrait() throws Exception {
        new NoticeDialogManager().showNextNotice(config(notice("p", 1, 1001, 0, 2)));
        settle();
        int portraitSide = panelParent().getPaddingLeft();

        // The qualifier change applies only to activities created afterwards, hence the new
        // activity before the second notice.
        RuntimeEnvironment.setQualifiers("+land");
        useNewActivity();
        new NoticeDialogManager().showNextNotice(config(notice("l", 1, 1001, 0, 2)));
        settle();
        assertEquals("Tl", shownTitle());
        assertTrue(panelParent().getPaddingLeft() > portraitSide);
    }

    @Test
    public void missingOrInvalidConfigShowsNothing() throws Exception {
        // Covers null, empty text, malformed JSON, data without loginNotice, and an empty notice
        // list.
        for (String cfg : new String[]{null, "", "{not json", "{\"data\":{}}", config()}) {
            NoticeDialogManager manager = new NoticeDialogManager();
            manager.showNextNotice(cfg);
            assertFalse(manager.hasNotices(cfg));
        }
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void useNewActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSession.getInstance().setActivity(activity);
    }

    private static String notice(String id, int index, int popType, int popTimes, int actionType) {
        // %1$s reuses the id for the "T" title and the "C" content. The %d fields take the next
        // arguments in order: index, popType, popTimes and actionType.
        return String.format("{\"noticeId\":\"%s\",\"title\":\"T%1$s\",\"content\":\"C%1$s\",\"index\":%d,"
                + "\"popType\":%d,\"popTimes\":%d,\"actionType\":%d}", id, index, popType, popTimes, actionType);
    }

    private static String config(String... notices) {
        return "{\"data\":{\"loginNotice\":[" + String.join(",", notices) + "]}}";
    }

    /** Runs the background checks (and the ones they chain) and the one-second delayed show. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskUtils.execute(done::countDown);
            // Fails the test if the queued task has not run within five seconds.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static String shownTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as nothing shown, the same as no dialog at all.
        return dialog == null || !dialog.isShowing() ? null : text(R.id.login_notice_title);
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static View panelParent() {
        // Returns the parent of ll_container, whose left padding differs between portrait and
        // landscape.
        return (View) ShadowDialog.getLatestDialog().findViewById(R.id.ll_container).getParent();
    }

    private static void close() throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.login_notice_confirm).performClick();
        // Waits after the click so a notice chained by the close has time to appear before the
        // next check.
        settle();
    }
}
