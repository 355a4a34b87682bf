/*
 * Insets a text button by 4 dp on every side inside its own frame, so the frame's background shows
 * as a ring around it, and the two colours are set apart.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A call-to-action button: a text button inside a ring of its ripple colour.
 */
public class DYButtonView extends FrameLayout {

    private final TextView buttonView;

    public DYButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonView = new TextView(context);
        buttonView.setGravity(Gravity.CENTER);
        // 4 dp in pixels, truncated: at density 2.75 this is 11, at 1.5 it is 6.
        int ring = (int) (4 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(ring, ring, ring, ring);
        addView(buttonView, params);
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public void setButtonColor(int color) {
        buttonView.setBackgroundColor(color);
    }

    /**
     * Colours the frame behind the button, which is the visible ring.
     */
    public void setRipplesColor(int color) {
        setBackgroundColor(color);
    }
}
