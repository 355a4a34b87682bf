/*
 * Runs NativeMsgView through the shared AdShowFixture for each sub-style and checks where the view
 * is placed, what it shows and how it closes. The fixture supplies the activity, builds an ad from
 * a sub-style, two numbers and config key/value pairs, attaches the view, and records callbacks in
 * its events list. The list is cleared before each showing so that every assertion sees only that
 * view's callbacks. The second test checks that a box too tall for the space below its y is shrunk
 * and recentred, and that a y past the bottom of the screen is refused with an error.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeMsgViewTest {
    /**
     * Rebuilt before every test, so events and views from one test never reach the next.
     */
    private AdShowFixture fx;

    @Before
    public void setUp() {
        fx = new AdShowFixture();
    }

    @Test
    public void showsEverySubStyleInItsBoxAndClosesOnce() throws Exception {
        // Covers sub-styles 0 to 6 inclusive; the same x, y and width pairs are given to every
        // one.
        for (int s = 0; s <= 6; s++) {
            String m = "subStyle " + s;
            fx.events.clear();
            NativeMsgView view = new NativeMsgView(fx.activity, fx.ad(s, 300, 200, "x", "10", "y", "40", "width", "200"));
            fx.show(view);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            // 1 fills the screen, 3 is a 4:3 box, the others a square at x, y
            int w = s == 1 ? -1 : 200;
            // The expected values are width, height, left and top margins. Sub-style 1 gives -1,
            // -1, 0, 0. Sub-style 3 gives 200, 150, 10, 40, where 150 is 200 × 3 / 4. Any other
            // sub-style gives 200, 200, 10, 40.
            assertEquals(m, Arrays.asList(w, s == 1 ? -1 : s == 3 ? 150 : 200, s == 1 ? 0 : 10, s == 1 ? 0 : 40),
                    Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
            assertEquals(m, "Desc", ((TextView) view.findViewById(R.id.desc_text)).getText().toString());
            TextView button = view.findViewById(R.id.dialog_btn);
            // Some sub-style layouts have no dialog_btn, so the button text is checked only where
            // the view exists.
            if (button != null) {
                assertEquals(m, "Install", button.getText().toString());
            }
            // The big image has to sit inside the media container, not anywhere else in the view.
            assertNotNull(m, view.findViewById(R.id.fl_mediaViewContainer).findViewById(R.id.img_big));
            view.findViewById(R.id.close_view).performClick();
            // One click on close both detaches the view and reports exactly one "closed".
            assertNull(m, view.getParent());
            assertEquals(m, Collections.singletonList("closed"), fx.events);
        }
    }

    @Test
    public void clampsTheBoxToTheScreenAndRefusesYBelowIt() throws Exception {
        int screenW = fx.activity.getResources().getDisplayMetrics().widthPixels;
        int screenH = fx.activity.getResources().getDisplayMetrics().heightPixels;
        // With y at screenH − 70, only 70 px remain below the box, while the requested width is
        // 200.
        NativeAd ad = fx.ad(2, 300, 200, "x", "0", "y", String.valueOf(screenH - 70), "width", "200");
        NativeMsgView view = new NativeMsgView(fx.activity, ad);
        fx.show(view);
        // too tall for the space below y: shrunk to it and centred across
        AdConfig config = ad.getConfig();
        // The shrink is written back into the ad's config as well as the layout. On a 320-px-wide
        // screen, the new x is (320 − 70) / 2 = 125.
        assertEquals(Arrays.asList("70", "70", String.valueOf((screenW - 70) / 2)),
                Arrays.asList(config.getValue("width"), config.getValue("height"), config.getValue("x")));
        assertEquals((screenW - 70) / 2, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);

        fx.events.clear();
        // A y one pixel below the screen's height, so the box would start off the screen.
        NativeMsgView below = new NativeMsgView(fx.activity, fx.ad(2, 300, 200, "x", "0", "y", String.valueOf(screenH + 1), "width", "200"));
        fx.show(below);
        assertNull(below.getParent());
        // A refused ad is never attached and reports only "error -19", with no "closed".
        assertEquals(Collections.singletonList("error -19"), fx.events);
    }
}
