/*
 * Covers two views placed at configured rectangles: NativeIconView at config x, y, width and
 * height, and NativeEmbeddedAdView, which is laid out from a "view_json" config value. Each view
 * is shown in the fixture's container and, when an image URL is given, awaited until attached to
 * the fixture root. The tests then compare margins, sizes, background colours and parentage.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.core.common.display.DensityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlacedViewsTest {
    private AdShowFixture fx;

    @Before
    public void setUp() {
        fx = new AdShowFixture();
    }

    /**
     * Compares all four values as one string, so a failure reports the whole rectangle at once.
     */
    private static void assertRect(View view, int left, int top, int w, int h) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left + "," + top + " " + w + "x" + h,
                params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height);
    }

    /**
     * Assumes the background is a ColorDrawable; any other background fails with a cast error.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void iconViewSitsAtXyWithItsSizeAndCloses() throws Exception {
        // The config asks for 10, 20 and 100 × 130, with a 50 × 60 image.
        NativeIconView view = new NativeIconView(fx.activity, fx.ad(
                fx.config("x", "10", "y", "20", "width", "100", "height", "130"), null, null, null, AdShowFixture.pngUrl(50, 60)));
        view.showAd(fx.container);
        // With an image URL, attachment waits on the image load, hence the idle loop.
        AdShowFixture.idleUntil(() -> view.getParent() == fx.root);
        assertRect(view, 10, 20, 100, 130);
        assertEquals(Color.WHITE, color(view));
        int inset = DensityUtils.dp2px(fx.activity, 2);
        ViewGroup media = view.findViewById(R.id.fl_mediaViewContainer);
        // The media container is inset by 2 dp from the top-left corner and sized 100 × 120 inside
        // the 100 × 130 view.
        assertRect(media, inset, inset, 100, 120);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) media.getLayoutParams()).gravity);
        assertEquals(50, ((android.graphics.drawable.BitmapDrawable) ((ImageView) media.getChildAt(0)).getDrawable()).getBitmap().getWidth());

        ViewGroup layout = view.findViewById(R.id.dialog_layout);
        // The close control is the last child of dialog_layout.
        View close = layout.getChildAt(layout.getChildCount() - 1);
        close.performClick();
        // The second click must not add a second "closed" event.
        close.performClick();
        assertNull(view.getParent());
        assertEquals(Collections.singletonList("closed"), fx.events);
    }

    @Test
    public void embeddedViewPlacesShowAndClickRectsInTheirUnion() throws Exception {
        // One show rect and two click rects. The first click rect has a hex colour and the second
        // a colour name.
        String json = "{\"showRect\":{\"x\":0,\"y\":400,\"w\":300,\"h\":200},\"clickRect\":["
                + "{\"x\":10,\"y\":500,\"w\":100,\"h\":50,\"color\":\"#FF0000\"},"
                + "{\"x\":50,\"y\":620,\"w\":200,\"h\":40,\"color\":\"blue\"}]}";
        NativeEmbeddedAdView view = new NativeEmbeddedAdView(fx.activity,
                fx.ad(fx.config("view_json", json), null, null, null, AdShowFixture.pngUrl(30, 20)));
        view.showAd(fx.container);
        AdShowFixture.idleUntil(() -> view.getParent() == fx.root);
        // Union: left 0, top 400, right 300, bottom 660; children sit relative to its corner.
        assertRect(view, 0, 400, 300, 260);
        View click1 = view.findViewById(R.id.dialog_layout);
        View click2 = view.findViewById(R.id.dialog_btn);
        ViewGroup media = view.findViewById(R.id.fl_mediaViewContainer);
        assertRect(click1, 10, 100, 100, 50);
        assertRect(click2, 50, 220, 200, 40);
        assertRect(media, 0, 0, 300, 200);
        assertEquals(Color.RED, color(click1));
        // The rect given "blue" ends up with a transparent background.
        assertEquals(Color.TRANSPARENT, color(click2));
        assertSame(media, view.findViewById(R.id.logo_view).getParent());
        assertSame(media, view.findViewById(R.id.img_big).getParent());
        // The fixture records three click views for this layout.
        assertEquals(3, fx.shownClickViews.size());

        // Text that is not JSON leaves every view at its default size, and the ad still shows.
        NativeEmbeddedAdView plain = new NativeEmbeddedAdView(fx.activity, fx.ad(fx.config("view_json", "none"), null, null, null, null));
        plain.showAd(fx.container);
        assertSame(fx.root, plain.getParent());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, plain.getChildAt(0).getLayoutParams().width);

        // A colour it cannot parse leaves the rect transparent, and the rects are still placed.
        NativeEmbeddedAdView shortColour = new NativeEmbeddedAdView(fx.activity, fx.ad(fx.config("view_json",
                json.replace("#FF0000", "#F00")), null, null, null, null));
        shortColour.showAd(fx.container);
        assertEquals(Color.TRANSPARENT, color(shortColour.findViewById(R.id.dialog_layout)));
        assertRect(shortColour, 0, 400, 300, 260);
    }
}
