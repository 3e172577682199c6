/*
 * When its broadcast arrives, starts Baidu push work with the api_key meta-data value, unless
 * BaiduPushUtils reports the application is already bound, so binding is not repeated.
 */
package com.tellarix.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.tellarix.app.baidupush.BaiduPushUtils;
import com.tellarix.app.util.Tools;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BaiduPushUtils.hasBind(context.getApplicationContext())) {
            PushManager.startWork(context.getApplicationContext(), 0, Tools.getMetaDataString(context, "api_key"));
        }
    }
}
