/*
 * Robolectric tests for two banner views shown through AdShowFixture: MixNativeBannerView in its
 * layout-based default styles and its code-built new style, and NativeGifBannerView in two sizes.
 * Each case builds an ad from a config's subStyle or style and shows it. Where the ad has an
 * image, the case idles the main looper until the view is added, then checks heights in dp, texts,
 * layout params and the close control. Every close is clicked twice, to prove that exactly one
 * closed event results and that the view leaves its parent.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdManager;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.core.common.display.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BannerViewsTest {
    private AdShowFixture fx;

    @Before
    public void setUp() {
        fx = new AdShowFixture();
    }

    /**
     * Expected sizes are compared in pixels for the fixture's activity.
     */
    private int dp(int dp) {
        return DensityUtils.dp2px(fx.activity, dp);
    }

    /**
     * fx.events must hold nothing else, because it has to equal a single closed. The second click
     * must neither add another event nor fail once the view is detached.
     */
    private void assertClosesOnce(View view, View close) {
        close.performClick();
        close.performClick();
        assertNull(view.getParent());
        assertEquals(Collections.singletonList("closed"), fx.events);
    }

    @Test
    public void mixBannerDefaultStylesShowTextImageAndButton() throws Exception {
        // subStyle 4: mix_tv_btn1 in a full-width title row, 150 dp high.
        NativeAd ad = fx.ad(fx.config("subStyle", "4"), "Title", "Desc", "Go", AdShowFixture.pngUrl(320, 200));
        MixNativeBannerView view = new MixNativeBannerView(fx.activity, ad);
        view.showAd(fx.container);
        // The view joins root only after its image has loaded, so the test idles until then rather
        // than checking right after showAd.
        AdShowFixture.idleUntil(() -> view.getParent() == fx.root);
        assertEquals(dp(150), view.getLayoutParams().height);
        assertEquals("Title", ((TextView) view.findViewById(R.id.mix_tv_tittle)).getText().toString());
        assertEquals("Desc", ((TextView) view.findViewById(R.id.mix_tv_desc)).getText().toString());
        TextView button = view.findViewById(R.id.mix_tv_btn1);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Go", button.getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.findViewById(R.id.mix_title_layout).getLayoutParams().width);
        ImageView image = view.findViewById(R.id.img_big);
        // The bitmap keeps the PNG's 320-pixel width.
        assertEquals(320, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The whole banner is among the click views handed to the show listener.
        assertTrue(fx.shownClickViews.contains(view));
        assertClosesOnce(view, view.findViewById(R.id.mix_img_close));

        // Any other default style: dialog_btn, placeholders for a missing title and button text;
        // on vivo the close icon moves right.
        fx = new AdShowFixture();
        // The fresh fixture above gives an empty events list and a new root, so the second close
        // check starts clean.
        ad = fx.ad(fx.config("subStyle", "0", "platform", "vivo"), null, "Desc", null, AdShowFixture.pngUrl(64, 64));
        MixNativeBannerView other = new MixNativeBannerView(fx.activity, ad);
        other.showAd(fx.container);
        AdShowFixture.idleUntil(() -> other.getParent() == fx.root);
        assertEquals(dp(50), other.getLayoutParams().height);
        assertEquals("猜你喜欢", ((TextView) other.findViewById(R.id.mix_tv_tittle)).getText().toString());
        assertEquals("立即查看", ((TextView) other.findViewById(R.id.dialog_btn)).getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, other.findViewById(R.id.mix_title_layout).getLayoutParams().width);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) other.findViewById(R.id.mix_img_close).getLayoutParams();
        // getRules holds 0 for an unset rule, so a nonzero value means ALIGN_PARENT_RIGHT was
        // added.
        assertNotEquals(0, closeParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    @Test
    public void mixBannerNewStyleShowsTheMediaViewAtOnce() {
        // subStyles 9-11 build the banner in code: media and close icon only, nothing to load.
        NativeAd ad = fx.ad(fx.config("subStyle", "10"), "T", "D", "B", null);
        // There is no image URL, so showAd parents the view at once and the test checks right away
        // without idling.
        View media = new View(fx.activity);
        ad.setMediaView(media);
        MixNativeBannerView view = new MixNativeBannerView(fx.activity, ad);
        view.showAd(fx.container);
        assertSame(fx.root, view.getParent());
        assertEquals(dp(80), view.getLayoutParams().height);
        assertSame(view.findViewById(R.id.fl_mediaViewContainer), media.getParent());
        // The close icon is found by position, as the last child of the banner's first child.
        ViewGroup rootLayout = (ViewGroup) view.getChildAt(0);
        assertClosesOnce(view, rootLayout.getChildAt(rootLayout.getChildCount() - 1));
    }

    @Test
    public void gifBannerWidensTheBannerContainerAndRestoresIt() throws Exception {
        // Registering root as the banner container lets the gif view change its width.
        AdManager.getInstance().registerAdContainer("banner", fx.root);
        NativeAd ad = fx.ad(fx.config("style", "7"), null, null, null, AdShowFixture.pngUrl(160, 100));
        NativeGifBannerView view = new NativeGifBannerView(fx.activity, ad);
        view.showAd(fx.container);
        AdShowFixture.idleUntil(() -> view.getParent() == fx.root);
        // Style 7 uses an 80 dp side: the banner is 6 sides wide and 1 side high, and the close
        // icon is a quarter side. For example, an 80 px side gives a 480 x 80 banner with a 20 px
        // close.
        int side = dp(80);
        assertEquals(6 * side, fx.root.getLayoutParams().width);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(6 * side, params.width);
        assertEquals(side, params.height);
        View close = view.findViewById(R.id.close_view);
        assertEquals(side / 4, close.getLayoutParams().height);
        assertEquals(6 * side, view.findViewById(R.id.banner_bg).getLayoutParams().width);
        ViewGroup media = view.findViewById(R.id.fl_mediaViewContainer);
        assertTrue(((ImageView) media.getChildAt(0)).getDrawable() != null);
        assertClosesOnce(view, close);
        // Closing sets root's width back to MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, fx.root.getLayoutParams().width);

        // Style 8 in a container already wider than the banner leaves the container alone.
        fx = new AdShowFixture();
        // A 10000 px root is already wider than the banner, so its width must stay 10000 before
        // and after the close.
        fx.root.setLayoutParams(new FrameLayout.LayoutParams(10000, ViewGroup.LayoutParams.MATCH_PARENT));
        AdManager.getInstance().registerAdContainer("banner", fx.root);
        NativeGifBannerView big = new NativeGifBannerView(fx.activity, fx.ad(fx.config("style", "8"), null, null, null, AdShowFixture.pngUrl(160, 100)));
        big.showAd(fx.container);
        AdShowFixture.idleUntil(() -> big.getParent() == fx.root);
        assertEquals(dp(100), big.getLayoutParams().height);
        // Style 8 uses a 100 dp side with a close icon a fifth of it. The expected value uses the
        // same integer division, e.g. 100 px / 5 = 20.
        assertEquals(dp(100) / 5, big.findViewById(R.id.close_view).getLayoutParams().height);
        assertEquals(10000, fx.root.getLayoutParams().width);
        assertClosesOnce(big, big.findViewById(R.id.close_view));
        assertEquals(10000, fx.root.getLayoutParams().width);
        // Unregisters the container so that the singleton AdManager keeps no view from this test.
        AdManager.getInstance().registerAdContainer("banner", null);
    }
}
