/*
 * Robolectric tests for BaiduExpressLoader. Each load registers an ExpressResponse with
 * BaiduNativeManager under placement code "express"+id and then loads a config with that code.
 * Each result is checked in three places: the NativeAd that AdStore keeps under the id, the
 * bidding success or fail value recorded on the response, and the ordered events list that
 * BaiduTestSupport fills from its listener and reporter. The tests cover the rendered ad and its
 * dislike, won and lost bids, a release that gives up a held bid, and the load failures.
 */
package com.ad.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdStore;
import com.brilavan.ad.nat.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaiduExpressLoaderTest {

    private BaiduTestSupport game;
    private final BaiduExpressLoader loader = new BaiduExpressLoader();

    @Before
    public void setUp() {
        game = new BaiduTestSupport();
    }

    /**
     * Each id gets its own placement code, so responses from earlier loads are never picked up.
     */
    private AdConfig load(int id, ExpressResponse response, boolean bidding) {
        BaiduNativeManager.addExpressAd("express" + id, response);
        AdConfig config = game.config(id, "express" + id, bidding, "plaque");
        loader.loadAd(config);
        return config;
    }

    /**
     * ecpmLevel is the price string. When it is empty, a bidding load fails, while a non-bidding
     * load reports the config's ecpm of 50.
     */
    private static ExpressResponse express(String ecpmLevel) {
        return new ExpressResponse(new View(RuntimeEnvironment.getApplication()), 640f, 360f, ecpmLevel);
    }

    @Test
    public void rendersLoadsShowsAndDislikeClosesThePosition() {
        ExpressResponse response = express("");
        AdConfig config = load(201, response, false);
        NativeAd ad = (NativeAd) AdStore.getInstance().getAd(201);
        assertSame(response.getExpressAdView(), ad.getMediaView());
        assertEquals("model", ad.getRenderType());
        // The response's 640 and 360 go into the config's extra params as float strings.
        assertEquals("640.0", config.getExtraParams().get("width"));
        assertEquals("360.0", config.getExtraParams().get("height"));

        BaiduTestSupport.TestAdView view = BaiduTestSupport.show(ad);
        response.dislike("not interested");
        assertNull(view.getParent());
        // ad_show reports null because its params carry no ecpm. The dislike removes the view and
        // then reports closed.
        assertEquals(Arrays.asList("response", "ad_load:50", "success", "ad_show:null", "dislike", "closed"), game.events);
    }

    @Test
    public void bidSendsPriceThenWinsOrLoses() {
        game.winBid = true;
        ExpressResponse won = express("300");
        AdConfig wonConfig = load(211, won, true);
        // A won bid is reported to the response already at load, as the float string "300.0". The
        // event bid:300 comes before success.
        assertEquals("300.0", won.getBiddingSuccess());
        assertEquals(Arrays.asList("response", "ad_load:300", "bid:300", "success"), game.events);
        BaiduTestSupport.show((NativeAd) AdStore.getInstance().getAd(211));
        loader.releaseAd(wonConfig);
        // The ad was shown before release, so no bidding fail is sent.
        assertNull(won.getBiddingFail());

        game.winBid = false;
        ExpressResponse lost = express("120");
        AdConfig config = load(212, lost, true);
        // A lost bid sends fail code 203 to the response and stores no ad.
        assertEquals("203", lost.getBiddingFail());
        assertNull(AdStore.getInstance().getAd(212));
        loader.releaseAd(config);
    }

    @Test
    public void releaseTellsHeldBidLostAndFailuresAreReported() {
        game.winBid = true;
        ExpressResponse held = express("90");
        AdConfig config = load(221, held, true);
        loader.releaseAd(config);
        // A won ad that was never shown gives up its bid on release with code 203. The second
        // release checks that releasing twice does not throw.
        assertEquals("203", held.getBiddingFail());
        loader.releaseAd(config);

        game.events.clear();
        load(222, new ExpressResponse(null, 0f, 0f, ""), false);
        loader.loadAd(game.config(223, "express-empty", false, "plaque"));
        load(224, express(""), true);
        load(225, null, false);
        // Expected events, in order: the null view gets response, ad_load and render failure 3.
        // The unregistered code fails with 2 before any response. The bidding load with an empty
        // price fails after response. The null response fails with no response event.
        assertEquals(Arrays.asList("response", "ad_load:50", "renderFailed:3", "failed:2:no ad for express-empty",
                "response", "failed::ECPM爲空", "failed::data is null"), game.events);
    }
}
