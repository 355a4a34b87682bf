package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertTrue;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** An activity whose content is the ad container, ads whose image is a local PNG, and what their configs report. */
class AdShowFixture implements AdConfig.Listener {
    private static int nextId = 100;

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FrameLayout root = new FrameLayout(activity);
    final List<String> events = new ArrayList<>();
    List<View> shownClickViews;

    final AdContainer container = new AdContainer() {
        @Override
        public void addAdView(View adView, String s) {
            root.addView(adView);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    };

    AdShowFixture() {
        AppSession.getInstance().setApplication(RuntimeEnvironment.getApplication());
        activity.setContentView(root);
    }

    /** A config with the given key/value pairs and a fresh id, reporting here. */
    AdConfig config(String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(nextId++));
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        AdConfig config = new AdConfig(params);
        config.setListener(this);
        return config;
    }

    NativeAd ad(AdConfig config, String title, String desc, String button, String imageUrl) {
        NativeAd ad = new NativeAd(activity, config);
        ad.setTitle(title);
        ad.setDesc(desc);
        ad.setButtonText(button);
        if (imageUrl != null) {
            ad.setImageList(Collections.singletonList(imageUrl));
        }
        ad.setShowListener((adView, clickViews, params) -> shownClickViews = clickViews);
        return ad;
    }

    /** A plaque ad of the sub-style, titled "Title", "Desc", "Install", with a w x h PNG as its image. */
    NativeAd ad(int subStyle, int w, int h, String... keyValues) throws Exception {
        AdConfig config = config(keyValues);
        config.setValue("subStyle", String.valueOf(subStyle));
        config.setValue("positionType", "plaque");
        return ad(config, "Title", "Desc", "Install", pngUrl(w, h));
    }

    /** Shows the view, waits for its image to load (it may never show), and lets it lay out. */
    void show(BaseNativeView view) throws InterruptedException {
        view.showAd(container);
        waitFor(() -> view.getParent() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A file:// URL of a solid w x h PNG in a temp dir. */
    static String pngUrl(int w, int h) throws Exception {
        File file = File.createTempFile("image", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return "file://" + file.getAbsolutePath();
    }

    /** The image loader answers on the main looper from its own thread: idle until it has. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        assertTrue(waitFor(condition));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Override
    public void onClosed(AdConfig config) {
        events.add("closed");
    }

    @Override
    public void onError(AdConfig config, String code, String msg, String detail, String extra) {
        events.add("error " + code);
    }

    @Override
    public void onAdResponse(AdConfig config) {
    }

    @Override
    public void onLoadSuccess(AdConfig config, NativeAd ad) {
    }

    @Override
    public void onLoadFailed(AdConfig config, String code, String msg) {
    }

    @Override
    public void onRenderFailed(AdConfig config, String code, String msg) {
    }

    @Override
    public boolean onBidPrice(AdConfig config, int price) {
        return false;
    }

    @Override
    public void onClicked(AdConfig config) {
    }

    @Override
    public void onExposed(AdConfig config) {
    }

    @Override
    public void onDislike(AdConfig config) {
    }
}
