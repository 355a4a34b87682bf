/*
 * Opens a local debug dialog by reflection. The caller first stores an Activity through
 * setActivity. showDebugDialog then resolves the class and method names through NameMapper,
 * creates an instance and invokes the method with that Activity.
 */
package com.brilavan.game.notice;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.mapping.NameMapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class LocalScreenHelper {
    private static LocalScreenHelper instance = null;
    private WeakReference<Activity> activityRef;

    private LocalScreenHelper() {
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static LocalScreenHelper getInstance() {
        synchronized (LocalScreenHelper.class) {
            if (instance == null) {
                instance = new LocalScreenHelper();
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        // A weak reference, so this helper does not keep the activity from being
        // garbage-collected.
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 通过反射调用本地调试框
     */
    public void showDebugDialog() {
        // activityRef is read before the try block, so setActivity must have been called first.
        // The activity itself may already be collected and passed on as null.
        Activity activity = activityRef.get();
        try {
            Logger.info("YXHelper", "yx debugDialog");
            Class<?> localScreenClass = Class.forName(NameMapper.getInstance().getClassName("com.libLocalScreen.LocalScreen"));
            Object localScreen = localScreenClass.newInstance();
            String realMethod = NameMapper.getInstance().getMethodName("com.libLocalScreen.LocalScreen", "test");
            // If NameMapper gives no mapping for the method, the plain name "test" is used.
            if (TextUtils.isEmpty(realMethod)) {
                realMethod = "test";
            }
            Method method = localScreenClass.getMethod(realMethod, Activity.class);
            method.invoke(localScreen, activity);
        } catch (Exception e) {
            // Any reflection failure is only logged, and no dialog appears.
            Logger.error("YXHelper", "yx debugDialog error", e);
        }
    }

}
