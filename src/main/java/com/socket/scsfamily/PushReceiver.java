package com.socket.scsfamily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息,交给主界面显示
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Bundle notification = new Bundle();
            notification.putString(MainActivity.TITLE, intent.getStringExtra(JPushInterface.EXTRA_TITLE));
            notification.putString(MainActivity.STRINGCONTENT, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            Intent show = new Intent(MainActivity.ACTION_NOTIFICATION);
            show.putExtra(MainActivity.NOTIFICATION, notification);
            context.sendBroadcast(show);
        }
    }
}
