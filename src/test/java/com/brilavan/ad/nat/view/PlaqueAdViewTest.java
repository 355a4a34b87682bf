/*
 * Shows PlaqueAdView for sub-styles 16 and 17 through AdShowFixture. It checks that the network's
 * show listener receives the dialog layout, that the texts and image are bound, and that the
 * dialog is centred vertically across the root's width. The close button stays invisible until the
 * "xDelay" set in the config has elapsed; a click then detaches the view and reports "closed"
 * once. An unknown sub-style is rewritten to 16 in the constructor, and the button text is split
 * there.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaqueAdViewTest {
    private AdShowFixture fx;

    @Before
    public void setUp() {
        fx = new AdShowFixture();
    }

    /**
     * Reads the displayed text of a TextView found by id under the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSixteenAndSeventeenCentredAndClosesOnce() throws Exception {
        for (int s : new int[]{16, 17}) {
            String m = "subStyle " + s;
            fx.events.clear();
            // An xDelay of 10000 keeps the close button hidden for 10 s of looper time.
            NativeAd ad = fx.ad(s, 200, 100, "xDelay", "10000");
            // With no button text on the ad, the view falls back to its four-character default.
            ad.setButtonText(null);
            final List<View> shown = new ArrayList<>();
            // Captures the content view each show callback passes, to check exactly what is handed
            // over.
            ad.setShowListener((adView, clickViews, params) -> shown.add(adView.getContentView()));
            PlaqueAdView view = new PlaqueAdView(fx.activity, ad);
            fx.show(view);
            // the ad's network is shown the dialog itself
            assertEquals(m, Collections.singletonList(view.findViewById(R.id.dialog_layout)), shown);
            assertEquals(m, "Desc", text(view, R.id.desc_text));
            // the four-character default splits into two lines on 16 only
            assertEquals(m, s == 16 ? "点击\n查看" : "点击查看", text(view, R.id.dialog_btn));
            if (s == 17) {
                assertEquals(m, "Title", text(view, R.id.title_text));
            }
            ImageView image = view.findViewById(R.id.img_big);
            assertEquals(m, 200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            View dialog = view.findViewById(R.id.dialog_layout);
            assertEquals(m, fx.root.getWidth(), view.getWidth());
            // The dialog's top equals half the spare height, which means it is vertically centred.
            assertEquals(m, (view.getHeight() - dialog.getHeight()) / 2, dialog.getTop());
            View close = view.findViewById(R.id.close_view);
            assertEquals(m, View.INVISIBLE, close.getVisibility());
            // Advancing the main looper by the full xDelay is what makes close visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(m, View.VISIBLE, close.getVisibility());
            close.performClick();
            assertNull(m, view.getParent());
            assertEquals(m, Collections.singletonList("closed"), fx.events);
        }
    }

    @Test
    public void unknownSubStyleFallsBackToSixteen() throws Exception {
        // Sub-style 5 is not one of PlaqueAdView's styles. The constructor rewrites it to "16",
        // even before the view is shown.
        NativeAd ad = fx.ad(5, 200, 100);
        ad.setButtonText("Open");
        PlaqueAdView view = new PlaqueAdView(fx.activity, ad);
        assertEquals("16", ad.getConfig().getValue("subStyle"));
        // On style 16 a four-character label splits 2 and 2, so "Open" becomes "Op\nen".
        assertEquals("Op\nen", text(view, R.id.dialog_btn));
        // Style 16's layout has no title_text view at all.
        assertNull(view.findViewById(R.id.title_text));
    }
}
