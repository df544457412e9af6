/*
 * Forwards a named event, with the caller's context, to MobclickAgent's analytics.
 */
package com.obvotor.um;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件
 */
public class UmEventUtil {

    public static void sendEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
