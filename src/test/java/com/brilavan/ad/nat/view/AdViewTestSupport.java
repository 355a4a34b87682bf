package com.brilavan.ad.nat.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContainer;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.core.kinetic.session.AppSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** An activity with an ad container, ads whose image is a local PNG, and the events their configs report. */
abstract class AdViewTestSupport {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Activity activity;
    protected FrameLayout content;
    protected AdContainer container;
    protected final List<String> events = new ArrayList<>();
    private int nextId = 1;

    @Before
    public void setUpActivity() {
        AppSession.getInstance().setApplication(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        container = new AdContainer() {
            @Override
            public void addAdView(View adView, String s) {
                content.addView(adView);
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };
    }

    /** An ad with title "Title", description "Desc", button "Install" and a w×h PNG as its image. */
    protected NativeAd ad(int subStyle, int w, int h, String... values) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(nextId++));
        params.put("subStyle", String.valueOf(subStyle));
        params.put("positionType", "plaque");
        for (int i = 0; i < values.length; i += 2) {
            params.put(values[i], values[i + 1]);
        }
        AdConfig config = new AdConfig(params);
        config.setListener(new Recorder());
        File png = tmp.newFile();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication(), config);
        ad.setTitle("Title");
        ad.setDesc("Desc");
        ad.setButtonText("Install");
        ad.setImageList(Collections.singletonList(png.toURI().toString()));
        return ad;
    }

    /** Shows the view, waits for its image to load, and lets it lay out. */
    protected void show(BaseNativeView view) throws InterruptedException {
        view.showAd(container);
        for (int i = 0; i < 400 && view.getParent() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private class Recorder implements AdConfig.Listener {
        public void onAdResponse(AdConfig c) {}
        public void onLoadSuccess(AdConfig c, NativeAd ad) {}
        public void onLoadFailed(AdConfig c, String code, String msg) {}
        public void onRenderFailed(AdConfig c, String code, String msg) {}
        public boolean onBidPrice(AdConfig c, int price) { return false; }
        public void onClicked(AdConfig c) {}
        public void onExposed(AdConfig c) {}
        public void onDislike(AdConfig c) {}
        public void onClosed(AdConfig c) { events.add("closed"); }
        public void onError(AdConfig c, String code, String msg, String detail, String extra) { events.add("error " + code); }
    }
}
