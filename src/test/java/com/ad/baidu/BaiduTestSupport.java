/*
 * Shared setup for the Baidu loader tests. Creating it sets AppSession's Application and replaces
 * EventManager's reporter, so reported events and listener callbacks land in one ordered list.
 * config builds an AdConfig whose listener logs every callback and answers bids from winBid. show
 * shows a native ad in a set-up Robolectric activity through a minimal BaseNativeView subclass.
 */
package com.ad.baidu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContainer;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.NativeViewBuilder;
import com.brilavan.core.common.event.EventManager;
import com.brilavan.core.kinetic.session.AppSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** What a game does around the Baidu loaders: a config with a listener, a view and a container. */
class BaiduTestSupport {

    /**
     * Listener callbacks are logged as a name or name:detail, and reported events as event:ecpm. A
     * missing ecpm param is logged as null.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Returned by onBidPrice. It is false unless a test sets it, so bids lose by default.
     */
    boolean winBid;

    BaiduTestSupport() {
        AppSession.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // reporter is a static field, so each new support object replaces the previous test's
        // reporter.
        EventManager.reporter = (context, event, params) -> events.add(event + ":" + params.get("ecpm"));
    }

    /**
     * ecpm is fixed at 50, which is the value that ad_load reports for non-bidding loads. bidding
     * is passed as the string true or false.
     */
    AdConfig config(int id, String code, boolean bidding, String positionType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("code", code);
        // type is plaque for every config, and only positionType varies.
        params.put("type", "plaque");
        params.put("positionName", "pos" + id);
        params.put("positionType", positionType);
        params.put("ecpm", "50");
        params.put("bidding", "" + bidding);
        AdConfig config = new AdConfig(params);
        config.setListener(new AdConfig.Listener() {
            public void onAdResponse(AdConfig c) { events.add("response"); }
            public void onLoadSuccess(AdConfig c, NativeAd ad) { events.add("success"); }
            public void onLoadFailed(AdConfig c, String code, String msg) { events.add("failed:" + code + ":" + msg); }
            public void onRenderFailed(AdConfig c, String code, String msg) { events.add("renderFailed:" + code); }
            // bid:price is logged before the answer is returned, so a lost bid still shows in the
            // events.
            public boolean onBidPrice(AdConfig c, int price) { events.add("bid:" + price); return winBid; }
            public void onClicked(AdConfig c) { events.add("click"); }
            public void onExposed(AdConfig c) { events.add("exposed"); }
            public void onDislike(AdConfig c) { events.add("dislike"); }
            public void onClosed(AdConfig c) { events.add("closed"); }
            public void onError(AdConfig c, String code, String msg, String d, String e) { events.add("error:" + code); }
        });
        return config;
    }

    /** Shows the ad in a view added to an activity's content; returns the view. */
    static TestAdView show(NativeAd ad) {
        // setup() takes the activity through create, start and resume, so its content view exists
        // when addAdView runs.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestAdView view = new TestAdView(activity, ad);
        view.showAd(new AdContainer() {
            public void addAdView(View adView, String s) {
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);
            }

            public Activity getActivity() {
                return activity;
            }
        });
        return view;
    }

    /** A minimal ad view: the media view and one click view. */
    static class TestAdView extends BaseNativeView {
        TextView button;

        TestAdView(Context context, NativeAd ad) {
            super(context, ad);
        }

        protected String adType() {
            return "test";
        }

        protected void createView() {
            button = new TextView(getContext());
            addView(button);
            // The button is the only click view this class registers, so performClick on it drives
            // the click callback.
            mClickViewlist.add(button);
            builder = new NativeViewBuilder(this);
        }

        protected void setImageViewParams(Bitmap bitmap) {
        }

        /**
         * The media view is added directly, so it becomes a child of this view.
         */
        protected void setMediaViewParams(View mediaView) {
            addView(mediaView);
        }

        protected boolean setShowLayoutParams() {
            return true;
        }
    }
}
