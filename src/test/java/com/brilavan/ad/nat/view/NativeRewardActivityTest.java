/*
 * Launches NativeRewardActivity with the id of a config whose ad load has already been reported to
 * it. It checks that the ad is placed in the screen's containers and that the 15-second countdown
 * swaps to the close button. A close must finish the activity, detach the ad view and report
 * "closed" once. A second test starts the activity without the id and expects it to finish at
 * once.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeRewardActivityTest {

    /**
     * Reads the displayed text of a TextView found by id in the activity.
     */
    private static String text(NativeRewardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rewardScreenShowsTheLoadedAdAndClosesItAfterTheCountdown() throws Exception {
        AdShowFixture fx = new AdShowFixture();
        AdConfig config = fx.config();
        // The loaded ad is handed to the config before launch, so the activity can find it through
        // the "param_id" extra alone.
        config.notifyLoadSuccess(fx.ad(config, "Title", "Desc", "Play", AdShowFixture.pngUrl(320, 180)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeRewardActivity.class)
                .putExtra("param_id", config.getId());
        NativeRewardActivity activity = Robolectric.buildActivity(NativeRewardActivity.class, intent).setup().get();

        ViewGroup adContainer = activity.findViewById(R.id.ad_container);
        // The ad view is attached asynchronously, so the looper is idled until the container holds
        // exactly one child.
        AdShowFixture.idleUntil(() -> adContainer.getChildCount() == 1);
        View adView = adContainer.getChildAt(0);
        assertTrue(adView instanceof NativeVideoAdView);
        assertSame(activity.findViewById(R.id.media_container), activity.findViewById(R.id.img_big).getParent());
        ViewGroup bottomLayout = activity.findViewById(R.id.bottom_layout);
        // The title's grandparent is bottom_layout, so the title sits one level inside it.
        assertSame(bottomLayout, activity.findViewById(R.id.tv_tittle).getParent().getParent());
        assertEquals("Title Desc Play", text(activity, R.id.tv_tittle) + " " + text(activity, R.id.tv_desc) + " " + text(activity, R.id.tv_btn));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_icon)).getDrawable());

        View close = activity.findViewById(R.id.img_close);
        TextView countDown = activity.findViewById(R.id.countDownView);
        assertEquals("15", countDown.getText().toString());
        // At 14.9 s the count reads "1" and close is still hidden. The next 100 ms reach 15 s,
        // where close appears and the countdown is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals("1", countDown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countDown.getVisibility());

        close.performClick();
        // Clicking twice must still produce a single "closed" event.
        close.performClick();
        assertTrue(activity.isFinishing());
        assertNull(adView.getParent());
        assertEquals(Collections.singletonList("closed"), fx.events);
    }

    @Test
    public void withoutParamIdTheScreenFinishes() {
        // The fixture is still constructed for its setup even though it is not used. Without
        // "param_id" the activity finishes during setup.
        new AdShowFixture();
        assertTrue(Robolectric.buildActivity(NativeRewardActivity.class).setup().get().isFinishing());
    }
}
