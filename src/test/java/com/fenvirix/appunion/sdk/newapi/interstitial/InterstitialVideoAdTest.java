/*
 * Tests InterstitialVideoAd end to end under Robolectric. Each test places an ad with
 * NativeAdLoader.putAd, loads it, shows it through the VigameApiActivity intent it starts, and
 * then drives time by advancing the main looper's clock. Both listeners append short strings to
 * the shared events list, and most tests assert that list's order as a string. setUp creates a
 * fresh temp file that serves as the ad's video, so deleting it makes loading or playing fail. The
 * helpers run in order: load, then show, then view lookups, because view reads the activity field
 * that show sets.
 */
package com.fenvirix.appunion.sdk.newapi.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.core.common.utils.TaskUtils;
import com.fenvirix.appunion.sdk.R;
import com.fenvirix.appunion.sdk.newapi.NativeAdData;
import com.fenvirix.appunion.sdk.newapi.NativeAdLoader;
import com.fenvirix.appunion.sdk.newapi.VigameApiActivity;
import com.fenvirix.appunion.sdk.newapi.VigameCountDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class InterstitialVideoAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();
    private File video;
    private Activity activity;
    private ActivityController<VigameApiActivity> controller;

    /**
     * Records "loaded", or "fail:" followed by the message, so each failure's reason can be
     * asserted.
     */
    private final InterstitialVideoAd.InterstitialLoadListener loadListener = new InterstitialVideoAd.InterstitialLoadListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdLoadFail(String msg) {
            events.add("fail:" + msg);
        }
    };

    private final InterstitialVideoAd.InterstitialShowListener showListener = new InterstitialVideoAd.InterstitialShowListener() {
        public void onAdShow() {
            events.add("show");
        }

        public void onAdClicked() {
            events.add("click");
        }

        public void onAdError() {
            events.add("error");
        }

        public void onAdClose() {
            events.add("close");
        }
    };

    @Before
    public void setUp() throws Exception {
        video = File.createTempFile("vigame", ".mp4");
        video.deleteOnExit();
    }

    /**
     * Fixed title, description, button text and bitmap; renderType decides whether loading accepts
     * the ad, and length is the video length in ms.
     */
    private NativeAdData ad(String renderType, String iconUrl, long length) {
        return new NativeAdData(app, renderType, "Title", "Desc", "立即下载", iconUrl,
                BitmapFactory.decodeResource(app.getResources(), R.drawable.vigame_volume_off), video.getPath(), length);
    }

    /**
     * Always uses placement "p1"; idle(0) runs the posted load work, so the listener has fired
     * before this returns.
     */
    private InterstitialVideoAd load(NativeAdData ad) {
        NativeAdLoader.putAd("p1", ad);
        InterstitialVideoAd iva = new InterstitialVideoAd(app, "p1");
        iva.loadAd(loadListener);
        idle(0);
        return iva;
    }

    /**
     * Robolectric records the started intent instead of launching it, so the test builds the
     * activity from that intent and runs it through create, start and resume.
     */
    private void show(InterstitialVideoAd iva) {
        iva.showInterstitial(showListener);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VigameApiActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VigameApiActivity.class, intent).setup();
        activity = controller.get();
        idle(0);
    }

    /**
     * Advances the main looper clock by ms and runs every task due by then; 0 runs only the tasks
     * already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The countdown and the close button are exclusive: exactly one of them is visible.
     */
    private void assertClosable(boolean closable) {
        assertEquals(closable ? View.GONE : View.VISIBLE, view(R.id.countDownView).getVisibility());
        assertEquals(closable ? View.VISIBLE : View.GONE, view(R.id.img_close).getVisibility());
    }

    /**
     * Copies a drawable resource into a temp PNG and returns its file: URI, so the icon goes
     * through the URL loading path.
     */
    private String iconUrl() throws Exception {
        File icon = File.createTempFile("icon", ".png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.vigame_volume_on)) {
            Files.copy(in, icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return icon.toURI().toString();
    }

    @Test
    public void loadsShowsCountsDownAndCloses() throws Exception {
        NativeAdLoader.putAd("p1", ad("plaqueVideo", iconUrl(), 15000));
        InterstitialVideoAd iva = new InterstitialVideoAd(app, "p1");
        iva.loadAd(loadListener);
        // Running only the first posted task must not report loaded, since loading waits on its
        // video check; the following idle(0) completes it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue("loaded before its video", events.isEmpty());
        idle(0);
        assertEquals("[loaded]", events.toString());

        show(iva);
        assertEquals("Title", text(R.id.tv_tittle));
        assertEquals("Desc", text(R.id.tv_desc));
        assertEquals("下载", text(R.id.tv_btn));
        ImageView iconView = view(R.id.img_icon);
        // The icon loads off the main thread, so this polls in real time, at most 200 times 10 ms,
        // idling each round to deliver the result.
        for (int i = 0; i < 200 && iconView.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // The first pixel must match the copied resource's colour, which shows the icon came from
        // iconUrl.
        assertEquals(0xff2ea043, ((BitmapDrawable) iconView.getDrawable()).getBitmap().getPixel(0, 0));
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("[loaded, show, click]", events.toString());

        // The countdown starts at 5 although the video runs 15000 ms; it reads 1 until 4999 ms,
        // and the close button appears at 5000 ms.
        assertEquals("5", text(R.id.countDownView));
        idle(4999);
        assertEquals("1", text(R.id.countDownView));
        assertClosable(false);
        idle(1);
        assertClosable(true);
        view(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
        // close is only reported once the activity is destroyed, not when it starts finishing.
        controller.pause().stop().destroy();
        idle(0);
        assertEquals("[loaded, show, click, close]", events.toString());
    }

    @Test
    public void loadFailsForOtherRenderTypeNoAdOrMissingVideo() {
        load(ad("plaque", null, 15000));
        new InterstitialVideoAd(app, "p2").loadAd(loadListener);
        idle(0);
        // The third load fails only because the video file was deleted before it.
        video.delete();
        load(ad("plaqueVideo", null, 15000));
        assertEquals("[fail:PlacementId is not plaque type, fail:no ad for placement p2, fail:video not found: "
                + video.getPath() + "]", events.toString());
    }

    @Test
    public void closeAppearsWhenVideoEndsOrFails() {
        // With a 3000 ms video, the close button appears when the video ends at 3000 ms, before
        // the 5 s countdown would finish.
        show(load(ad("plaqueVideo", null, 3000)));
        idle(2999);
        assertClosable(false);
        idle(1);
        assertClosable(true);
        ViewGroup media = view(R.id.media_container);
        // After the video ends, an ImageView is the last child of the media container.
        assertTrue(media.getChildAt(media.getChildCount() - 1) instanceof ImageView);
        view(R.id.img_close).performClick();
        assertEquals("[loaded, show, close]", events.toString());
        assertTrue(activity.isFinishing());

        InterstitialVideoAd iva = load(ad("plaqueVideo", null, 15000));
        // The video disappears between load and show, so the close button is offered at once.
        video.delete();
        show(iva);
        assertClosable(true);
    }

    @Test
    public void voiceToggles() {
        NativeAdData ad = ad("plaqueVideo", null, 15000);
        show(load(ad));
        ImageView voice = view(R.id.voice_selector);
        // getCreatedFromResId identifies which drawable resource the voice icon was inflated from.
        assertEquals(R.drawable.vigame_volume_on, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals(R.drawable.vigame_volume_off, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertFalse(ad.getMediaView().isVoiceOpen());
        voice.performClick();
        assertEquals(R.drawable.vigame_volume_on, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertTrue(ad.getMediaView().isVoiceOpen());
    }

    @Test
    public void downloadShowsOnButton() throws Exception {
        NativeAdData ad = ad("plaqueVideo", null, 15000);
        show(load(ad));
        NativeAdData.Download download = ad.startDownload("Game", 100);
        // Progress is reported from a worker thread and reaches the button only after idle(0) runs
        // the posted update: 42 of 100 shows "42%".
        Thread worker = new Thread(() -> download.receive(42));
        worker.start();
        worker.join();
        idle(0);
        assertEquals("42%", text(R.id.tv_btn));
        // Called on the main thread, so the button text changes without idling; 42 plus 58
        // completes the 100 and shows the install text.
        download.receive(58);
        assertEquals("安装", text(R.id.tv_btn));
        download.installed("com.game");
        assertEquals("打开", text(R.id.tv_btn));
        // A new download that fails returns the button to the download text.
        ad.startDownload("Game", 100).fail("network");
        assertEquals("下载", text(R.id.tv_btn));
    }

    @Test
    public void screenOffPausesAndUserPresentRestarts() {
        InterstitialVideoAd iva = load(ad("plaqueVideo", null, 15000));
        show(iva);
        idle(2000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // After 2000 ms the countdown reads 3; screen-off freezes it, so 10000 ms more still shows
        // 3.
        idle(10000);
        assertEquals("3", text(R.id.countDownView));
        assertClosable(false);
        // a game's pause and resume: unregistering twice, then registering again, must not throw
        iva.unregisterScreenListener();
        iva.unregisterScreenListener();
        iva.registerScreenListener();
        // USER_PRESENT resumes the countdown from 3, so 3000 ms more finishes it.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(0);
        assertEquals("3", text(R.id.countDownView));
        idle(3000);
        assertClosable(true);
    }

    /**
     * Backs out of a freshly shown ad after ms and returns the last reported event.
     */
    private String backAfter(long ms) {
        show(load(ad("plaqueVideo", null, 15000)));
        idle(ms);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        idle(0);
        return events.get(events.size() - 1);
    }

    @Test
    public void backBeforeCountdownEndsIsAnErrorReportedOnce() {
        // Back at 2000 ms, before the 5 s countdown ends, reports error; the later destroy
        // broadcast must add nothing.
        assertEquals("error", backAfter(2000));
        int reported = events.size();
        app.sendBroadcast(new Intent("action_destroy"));
        idle(0);
        assertEquals(reported, events.size());
    }

    @Test
    public void iconArrivingAfterDestroyAndShortButtonText() throws Exception {
        // This task waits on the latch, which opens only after the destroy broadcast; the sleep
        // and idle then let a late icon result arrive after destroy.
        CountDownLatch gate = new CountDownLatch(1);
        TaskUtils.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        // A one-character button text is shown unchanged, and this ad has no bitmap.
        show(load(new NativeAdData(app, "plaqueVideo", "Title", "Desc", "下", iconUrl(), null, video.getPath(), 15000)));
        assertEquals("下", text(R.id.tv_btn));
        // Destroying before the countdown ends reports error, and the late icon must not add any
        // further event.
        app.sendBroadcast(new Intent("action_destroy"));
        idle(0);
        gate.countDown();
        Thread.sleep(300);
        idle(0);
        assertEquals("[loaded, show, error]", events.toString());
    }

    @Test
    public void backAfterCountdownIsAClose() {
        assertEquals("close", backAfter(5000));
    }

    @Test
    public void countDownStartsFromAPositionInMs() {
        // A standalone countdown of 15000 ms, started at position 15 ms, finishes after the
        // remaining 14985 ms: nothing at 14984 ms, finish one ms later.
        VigameCountDownView countDown = new VigameCountDownView(app);
        countDown.setTimeLength(15 * 1000);
        countDown.setCountDownTimerListener(new VigameCountDownView.CountDownTimerListener() {
            public void onStartCount() {
                events.add("start");
            }

            public void onFinishCount() {
                events.add("finish");
            }
        });
        countDown.start(15);
        assertEquals("15", countDown.getText().toString());
        idle(14984);
        assertEquals("[start]", events.toString());
        idle(1);
        assertEquals("[start, finish]", events.toString());
    }
}
