/*
 * Shows NativePlaqueView for each listed sub-style through AdShowFixture and checks its texts,
 * button, image, dialog inset, media ratio, title bar and close-button size. It then clicks close
 * and expects the view to be detached with exactly one "closed" event. Further tests cover an
 * unknown sub-style, which falls back to 3 and consults the child close listener. Two landscape
 * tests use Robolectric qualifiers to check the dialog's minimum width and its centring.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.widget.RatioFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativePlaqueViewTest {
    private AdShowFixture fx;

    @Before
    public void setUp() {
        fx = new AdShowFixture();
    }

    /**
     * Sub-styles 16 to 18 are not listed here; 16 and 17 are covered by PlaqueAdViewTest.
     */
    private static final int[] SUB_STYLES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 19, 20, 21, 22, 23, 24, 25, 26};

    @Test
    public void showsEverySubStyleAndClosesOnce() throws Exception {
        for (int s : SUB_STYLES) {
            String m = "subStyle " + s;
            fx.events.clear();
            // The trailing pair sets the config's platform value, which, per the comment below,
            // triggers the portrait side inset.
            NativePlaqueView view = new NativePlaqueView(fx.activity, fx.ad(s, 200, 200, "platform", "vivo"));
            fx.show(view);
            assertSame(m, fx.root, view.getParent());
            assertEquals(m, "Title", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
            // Styles 3 and 6 join the title and description with two spaces into desc_text.
            assertEquals(m, s == 3 || s == 6 ? "Title  Desc" : "Desc",
                    ((TextView) view.findViewById(R.id.desc_text)).getText().toString());
            // 13 and 14 use a DYButtonView, whose inner text takes the dialog_btn id
            assertEquals(m, "Install", view.getButtonView().getText().toString());
            // Whatever getButtonView returns must be the very view registered under dialog_btn.
            assertSame(m, view.getButtonView(), view.findViewById(R.id.dialog_btn));
            RatioFrameLayout media = view.getMediaLayout();
            ImageView image = media.findViewById(R.id.img_big);
            // The image is bound at the 200-px bitmap width the fixture produced.
            assertEquals(m, 200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            // in portrait a known platform insets the dialog by 10 dp a side; 15 fills the width
            View dialogView = view.getChildAt(0);
            // On the 320-px-wide portrait screen, a 10-px inset each side gives left 10 and width
            // 300. Style 15 spans the full 320.
            assertEquals(m, s == 15 ? 0 : 10, dialogView.getLeft());
            assertEquals(m, s == 15 ? 320 : 300, dialogView.getWidth());
            // The 5:3 blurred-fill check applies only outside 9 to 17. There the height follows
            // from the width, for example 300 / 1.6666666 = 180.
            if (s < 9 || s > 17) {
                // a square image is given a 5:3 container with a blurred fill in portrait
                assertEquals(m, 1.6666666f, media.getRatio(), 0f);
                assertEquals(m, (int) (media.getWidth() / 1.6666666f), media.getHeight());
            }
            View pTitle = view.findViewById(R.id.p_titleveiw);
            if (pTitle != null) {
                // Only layouts that contain the title bar are checked; styles 10, 12 and 14 hide
                // it.
                assertEquals(m, s == 10 || s == 12 || s == 14 ? View.GONE : View.VISIBLE, pTitle.getVisibility());
            }
            // Expected close-button widths: 19 gives 11, 20 and 23 give 15, 21 gives 20, 22 gives
            // 10, and every other listed style gives 24.
            int closeSize = s == 19 ? 11 : s == 20 || s == 23 ? 15 : s == 21 ? 20 : s == 22 ? 10 : 24;
            View close = view.findViewById(R.id.close_view);
            assertEquals(m, closeSize, close.getLayoutParams().width);
            close.performClick();
            assertNull(m, view.getParent());
            assertEquals(m, Collections.singletonList("closed"), fx.events);
        }
    }

    @Test
    public void unknownSubStyleFallsBackToThreeAndCloseAsksTheChildListener() throws Exception {
        // Sub-style 99 matches none of the known styles, and the constructor rewrites the config
        // to "3" before the view is shown.
        NativeAd ad = fx.ad(99, 200, 200);
        NativePlaqueView view = new NativePlaqueView(fx.activity, ad);
        assertEquals("3", ad.getConfig().getValue("subStyle"));
        final AdConfig[] asked = new AdConfig[1];
        // Records which config the close listener receives; the listener here returns 1.
        view.setChildViewCloseListener(config -> {
            asked[0] = config;
            return 1;
        });
        fx.show(view);
        assertEquals("Title  Desc", ((TextView) view.findViewById(R.id.desc_text)).getText().toString());
        view.findViewById(R.id.close_view).performClick();
        // The listener is handed the ad's own config object, not a copy, and the view is still
        // removed afterwards.
        assertSame(ad.getConfig(), asked[0]);
        assertNull(view.getParent());
        assertEquals(Collections.singletonList("closed"), fx.events);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDialogIsAtLeastNineTenthsOfItsHeightWide() throws Exception {
        NativePlaqueView view = new NativePlaqueView(fx.activity, fx.ad(1, 200, 200));
        fx.show(view);
        View dialog = view.findViewById(R.id.dialog_layout);
        RatioFrameLayout media = view.getMediaLayout();
        // the media fills the height left over; too narrow, it is widened to fill the minimum
        assertEquals(view.getHeight() * 9 / 10, dialog.getWidth());
        assertEquals(dialog.getWidth() - dialog.getPaddingLeft() - dialog.getPaddingRight(), media.getWidth());
        assertEquals(media.getWidth() / (float) media.getHeight(), media.getRatio(), 0.01f);
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land")
    public void landscapeDialogWithTitleBarIsCentred() throws Exception {
        NativePlaqueView view = new NativePlaqueView(fx.activity, fx.ad(11, 200, 200));
        fx.show(view);
        View dialogView = view.getChildAt(0);
        View dialog = view.findViewById(R.id.dialog_layout);
        // Left and right gaps around the dialog must match within one pixel.
        assertEquals(view.getWidth() - dialogView.getRight(), dialogView.getLeft(), 1);
        assertEquals(dialog.getWidth(), dialogView.getWidth());
        // The title bar is stretched to the dialog's width rather than its own content width.
        assertEquals(dialog.getWidth(), view.findViewById(R.id.p_titleveiw).getWidth());
    }
}
