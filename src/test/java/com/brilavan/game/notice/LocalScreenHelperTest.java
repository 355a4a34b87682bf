/*
 * Checks that LocalScreenHelper, once given an activity, opens a dialog that is showing when
 * showDebugDialog is called.
 */
package com.brilavan.game.notice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalScreenHelperTest {

    @Test
    public void showDebugDialogOpensDebugTool() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity has to be set first, as it is the one the dialog is shown over.
        LocalScreenHelper.getInstance().setActivity(activity);
        LocalScreenHelper.getInstance().showDebugDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
