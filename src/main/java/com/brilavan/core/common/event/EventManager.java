package com.brilavan.core.common.event;

import android.content.Context;

import java.util.HashMap;

/**
 * The game's analytics hook: the game sets {@link #reporter}, and the library reports its events
 * through it.
 */
public class EventManager {

    public interface Reporter {
        void reportEvent(Context context, String event, HashMap<String, String> params);
    }

    public static Reporter reporter;
}
