/*
 * Stand-in for the push SDK's JPushInterface (the push service can't be had here): it makes a
 * registration id at init and answers the alias callback at once with success.
 * No message is ever pushed; a notification being opened is simulated by starting JPushActivity with
 * the EXTRA_* extras.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushStandIn";
    private static boolean debug;
    private static String registrationId = "";

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (registrationId.length() == 0) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        if (debug) {
            Log.d(TAG, "init " + context.getPackageName());
        }
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        if (debug) {
            Log.d(TAG, "notification opened: " + msgId);
        }
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> tags,
            TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, newAlias, tags);
        }
    }
}
