// Stand-in for the LocalScreen debug tool (com.libLocalScreen), which the game loads by
// reflection: it opens a plain dialog about the given activity.
package com.libLocalScreen;

import android.app.Activity;
import android.app.AlertDialog;

public class LocalScreen {

    public LocalScreen() {
    }

    public void test(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Local debug")
                .setMessage(activity.getPackageName() + "\n" + activity.getClass().getName())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
