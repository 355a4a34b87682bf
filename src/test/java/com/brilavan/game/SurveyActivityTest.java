/*
 * Opens SurveyActivity with a "url" extra and drives its WebView through Robolectric shadows. It
 * checks the URL is loaded, that the page-finished callback injects a javascript call, and that
 * results from the JavaScript bridge reach the SurveyManager listener on the main thread. A second
 * test gives a non-web URL and expects a toast, a finished activity and nothing loaded.
 */
package com.brilavan.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brilavan.integrate.game.manager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    /**
     * Collects every result the survey listener reports, in arrival order.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        // The listener lives on a shared singleton, so it is set per test and cleared in tearDown
        // to avoid leaking into other tests.
        SurveyManager.getInstance().setSurveyListener(results::add);
    }

    @After
    public void tearDown() {
        SurveyManager.getInstance().setSurveyListener(null);
    }

    @Test
    public void loadsSurveyAndReportsResult() throws Exception {
        ActivityController<SurveyActivity> controller = open("https://example.com/survey");
        WebView web = controller.get().findViewById(R.id.game_webview_survey);
        assertEquals("https://example.com/survey", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.com/survey");
        // After the page finishes, the activity loads a javascript: URL that calls showDescription
        // on the "java_obj" bridge.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.java_obj.showDescription("));

        controller.pause();
        controller.resume();
        // Fetches the bridge object the activity registered under "java_obj", so the test can call
        // it the way the page would.
        SurveyActivity.JsBridge page = (SurveyActivity.JsBridge) shadowOf(web).getJavascriptInterface("java_obj");
        page.showDescription("false");
        // the page calls in from a WebView thread; the game hears it on the main thread
        Thread bridge = new Thread(() -> page.showDescription("true"));
        bridge.start();
        // The join ensures the off-thread call has been made before the main looper is idled.
        bridge.join();
        controller.pause();
        // Runs whatever was posted to the main thread, so all three results are present before
        // they are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(false, false, true), results);
    }

    @Test
    public void nonWebUrlToastsAndFinishes() {
        ActivityController<SurveyActivity> controller = open("ftp://example.com/survey");
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        // A rejected URL is never loaded into the WebView.
        assertNull(shadowOf((WebView) controller.get().findViewById(R.id.game_webview_survey)).getLastLoadedUrl());
    }

    /**
     * setup() takes the activity through create, start and resume with the given "url" extra.
     */
    private static ActivityController<SurveyActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup();
    }
}
