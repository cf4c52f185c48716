/*
 * Turns JPush broadcasts into what MainActivity shows. A custom message is rebroadcast as
 * MainActivity.ACTION_NOTIFICATION for a main screen that is already running. An opened
 * notification starts MainActivity in a new task. Both carry a Bundle with the title and content
 * under MainActivity.TITLE and STRINGCONTENT, built by one helper from different extra names.
 */
package com.socket.scsfamily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息,交给主界面显示; an opened push notification starts the main screen with it
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent show = new Intent(MainActivity.ACTION_NOTIFICATION);
            show.putExtra(MainActivity.NOTIFICATION,
                    notification(intent, JPushInterface.EXTRA_TITLE, JPushInterface.EXTRA_MESSAGE));
            context.sendBroadcast(show);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // MainActivity.onCreate shows the bundle, also when the app was not in front.
            Intent open = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK here or it throws.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open.putExtra(MainActivity.NOTIFICATION,
                    notification(intent, JPushInterface.EXTRA_NOTIFICATION_TITLE, JPushInterface.EXTRA_ALERT));
            context.startActivity(open);
        }
    }

    /**
     * Custom messages and notifications keep their text under different extras, so the caller
     * passes the extra names. A missing extra is stored as null.
     */
    private static Bundle notification(Intent intent, String titleExtra, String contentExtra) {
        Bundle notification = new Bundle();
        notification.putString(MainActivity.TITLE, intent.getStringExtra(titleExtra));
        notification.putString(MainActivity.STRINGCONTENT, intent.getStringExtra(contentExtra));
        return notification;
    }
}
