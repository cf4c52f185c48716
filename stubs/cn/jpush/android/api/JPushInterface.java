// STAND-IN, not the real JPush SDK. It has only the members this app calls. It connects to no
// server: it keeps the "push stopped" flag and the alias/tags in memory (lost when the process
// ends), and answers setAlias / setAliasAndTags with code 0 later on the main looper, as a real SDK
// would call back. The ACTION_ / EXTRA_ constants are plain intent names defined by this stand-in:
// a run delivers a pushed message by sending a broadcast with ACTION_MESSAGE_RECEIVED, EXTRA_TITLE
// and EXTRA_MESSAGE to the app's receiver, and the user's opening of a push notification by one
// with ACTION_NOTIFICATION_OPENED, EXTRA_NOTIFICATION_TITLE and EXTRA_ALERT.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String TAG = "JPushStandIn";

    private static volatile boolean debug;
    private static volatile boolean stopped;
    private static volatile String alias;
    private static volatile Set<String> tags;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        log("init");
    }

    public static void stopPush(Context context) {
        stopped = true;
        log("stopPush");
    }

    public static void resumePush(Context context) {
        stopped = false;
        log("resumePush");
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        log("setAlias " + newAlias);
        answer(callback, newAlias, tags);
    }

    /** Null tags leave the stored tags as they are; a set replaces them. */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
                                       TagAliasCallback callback) {
        alias = newAlias;
        if (newTags != null) {
            tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
        }
        log("setAliasAndTags " + newAlias + " " + newTags);
        answer(callback, newAlias, tags);
    }

    private static void answer(final TagAliasCallback callback, final String a, final Set<String> t) {
        if (callback == null) {
            return;
        }
        // Posted, not called in place: the callers run on worker threads and expect a later call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, a, t);
            }
        });
    }

    private static void log(String text) {
        if (debug) {
            Log.d(TAG, text + " (stopped=" + stopped + ", alias=" + alias + ", tags=" + tags + ")");
        }
    }
}
