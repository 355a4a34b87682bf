/*
 * A process-wide singleton that keeps the Application and the current Activity as plain fields,
 * with no synchronization. Each getter returns null until its setter has run, and after that it
 * returns the value set last.
 */
package com.brilavan.core.kinetic.session;

import android.app.Activity;
import android.app.Application;

/**
 * Holds the game's Application and its current Activity, which the game sets.
 */
public class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    private Application application;
    private Activity activity;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * PreferenceUtils and other callers of getApplication fail with a null Application unless this
     * has been called before them.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
