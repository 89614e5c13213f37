package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replacement for the analytics SDK's agent (the real one is not served here): records each event,
 * pause and resume in order, sent before UMConfigure.init or after it, and logs each.
 */
public final class MobclickAgent {
    /** What was sent, in order: "id=value" for an event, "onPause" and "onResume" for the lifecycle. */
    public static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<String>());

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, String value) {
        record(eventId + "=" + value);
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    private static void record(String record) {
        RECORDS.add(record);
        Log.d("MobclickAgent", record);
    }
}
