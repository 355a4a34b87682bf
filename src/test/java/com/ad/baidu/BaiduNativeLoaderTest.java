/*
 * Robolectric tests for BaiduNativeLoader. Each load registers a NativeResponse with
 * BaiduNativeManager under "feed"+id, loads a config with that code and a chosen positionType, and
 * checks the NativeAd stored in AdStore, the bid values set on the response, and
 * BaiduTestSupport's ordered events. The cases cover each kind of feed content and a won, lost or
 * held bid, and the failures. Unlike the express loader, a won bid reaches the response only when
 * the ad is shown, not at load.
 */
package com.ad.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdStore;
import com.brilavan.ad.nat.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaiduNativeLoaderTest {

    private BaiduTestSupport game;
    private final BaiduNativeLoader loader = new BaiduNativeLoader();

    @Before
    public void setUp() {
        game = new BaiduTestSupport();
    }

    /**
     * The caller picks positionType here because it decides whether a video ad is muted.
     */
    private AdConfig load(int id, NativeResponse response, boolean bidding, String positionType) {
        BaiduNativeManager.addFeedAd("feed" + id, response);
        AdConfig config = game.config(id, "feed" + id, bidding, positionType);
        loader.loadAd(config);
        return config;
    }

    /**
     * Returns null when the loader stored nothing for the id, as after a lost bid.
     */
    private static NativeAd stored(int id) {
        return (NativeAd) AdStore.getInstance().getAd(id);
    }

    @Test
    public void loadsEachKindOfFeedAd() throws Exception {
        // With one image URL and no video, the render type is "SignleImg", there is no media view,
        // and the ad logo is 30 pixels wide.
        load(101, new NativeResponse("title", "desc", "http://i/icon.png", "").setImageUrl("http://i/one.png"), false, "banner");
        NativeAd one = stored(101);
        assertEquals("title", one.getTitle());
        assertEquals("desc", one.getDesc());
        assertEquals(Arrays.asList("http://i/one.png"), one.getImageList());
        assertEquals("SignleImg", one.getRenderType());
        assertNull(one.getMediaView());
        assertEquals(30, one.getAdLogo().getWidth());
        assertEquals(Arrays.asList("response", "ad_load:50", "success"), game.events);

        // Multi-pic URLs take the place of the single image in the image list and change the
        // render type to GroupImgs.
        load(102, new NativeResponse("t", "d", "i", "").setImageUrl("http://i/one.png")
                .setMultiPicUrls(Arrays.asList("http://i/a.png", "http://i/b.png")), false, "banner");
        assertEquals(Arrays.asList("http://i/a.png", "http://i/b.png"), stored(102).getImageList());
        assertEquals("GroupImgs", stored(102).getRenderType());

        // A video URL makes the media view an XNativeView bound to this response. It is muted for
        // a banner position and unmuted for a video position.
        NativeResponse video = new NativeResponse("t", "d", "i", "").setVideoUrl("http://v/a.mp4");
        load(103, video, false, "banner");
        XNativeView videoView = (XNativeView) stored(103).getMediaView();
        assertEquals("video", stored(103).getRenderType());
        assertSame(video, videoView.getNativeItem());
        assertTrue(videoView.isVideoMute());
        load(104, new NativeResponse("t", "d", "i", "").setVideoUrl("http://v/a.mp4"), false, "video");
        assertFalse(((XNativeView) stored(104).getMediaView()).isVideoMute());

        // A real PNG file on disk lets the image actually decode, so the wait below can end with a
        // drawable.
        File png = File.createTempFile("baidu", ".png");
        png.deleteOnExit();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.baidu_logo)) {
            Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        View shakeView = new View(RuntimeEnvironment.getApplication());
        load(105, new NativeResponse("t", "d", "i", "").setImageUrl(png.toURI().toString()).setShakeView(shakeView), false, "banner");
        // With a shake view, the media view is a composed layout: the shake view is the first
        // child of shake_view_container and a UrlImageView sits in fl_mediaViewContainer.
        View shark = stored(105).getMediaView();
        assertSame(shakeView, ((ViewGroup) shark.findViewById(R.id.shake_view_container)).getChildAt(0));
        UrlImageView image = (UrlImageView) ((ViewGroup) shark.findViewById(R.id.fl_mediaViewContainer)).getChildAt(0);
        // The loop sleeps 10 ms and drains the main looper, up to 200 times (about 2 s), until the
        // image has been delivered.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void wonBidLoadsThenShowSendsPriceAndReportsClicks() {
        // With winBid true, onBidPrice returns true and the load goes on to success.
        game.winBid = true;
        NativeResponse response = new NativeResponse("t", "d", "i", "250").setVideoUrl("http://v/a.mp4");
        AdConfig config = load(111, response, true, "banner");
        assertEquals(Arrays.asList("response", "ad_load:250", "bid:250", "success"), game.events);
        // Nothing is sent to the response at load. Showing the ad sends the price as the plain
        // string "250".
        assertNull(response.getBiddingSuccess());

        BaiduTestSupport.TestAdView view = BaiduTestSupport.show(stored(111));
        assertEquals("250", response.getBiddingSuccess());
        view.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper first lets any posted callback run. Events 4 to 6 are then show,
        // exposure and click.
        assertEquals(Arrays.asList("ad_show:null", "exposed", "click"), game.events.subList(4, 7));

        loader.releaseAd(config);
        // The ad was shown, so release sends no bidding fail. onAdClose then adds closed as event
        // 7.
        assertNull(response.getBiddingFail());
        loader.onAdClose(config);
        assertEquals("closed", game.events.get(7));
    }

    @Test
    public void lostBidTellsSdkOnceAndReleaseTellsHeldBid() {
        // winBid starts false, so this bid loses: the events stop at bid:80, no ad is stored, and
        // the response gets fail code 203.
        NativeResponse lost = new NativeResponse("t", "d", "i", "80").setImageUrl("http://i/one.png");
        AdConfig config = load(121, lost, true, "banner");
        assertEquals(Arrays.asList("response", "ad_load:80", "bid:80"), game.events);
        assertNull(stored(121));
        assertEquals("203", lost.getBiddingFail());
        loader.releaseAd(config);

        game.winBid = true;
        NativeResponse held = new NativeResponse("t", "d", "i", "80").setImageUrl("http://i/one.png");
        config = load(122, held, true, "banner");
        // A won but unshown ad gives up its bid on release with 203. The repeated release must not
        // throw.
        loader.releaseAd(config);
        assertEquals("203", held.getBiddingFail());
        loader.releaseAd(config);
    }

    @Test
    public void failuresReachLoadFailed() {
        loader.loadAd(game.config(131, "feed-empty", false, "banner"));
        loader.loadAd(game.config(132, "", false, "banner"));
        load(133, new NativeResponse("t", "d", "i", "").setImageUrl("http://i/one.png"), true, "banner");
        load(134, null, false, "banner");
        // The unregistered code fails with 2, and the empty code with 1, both before any response.
        // Unlike the express loader, the null response here still gets a response event before it
        // fails.
        assertEquals(Arrays.asList("failed:2:no ad for feed-empty", "failed:1:no context or placement code",
                "response", "failed::ECPM爲空", "response", "failed::data is null"), game.events);
    }
}
