/*
 * Restarts ClockWidgetManagerService when a broadcast with the CLOCK_CHECK action arrives and that
 * service is not among the running services, so repeated checks start it only when it is absent.
 */
package com.zentarex.clock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClockRestartReceiver extends BroadcastReceiver {
    public static final String ACTION_RESTART_PERSISTENTSERVICE = "com.zentarex.main.CLOCK_CHECK";

    public void onReceive(Context context, Intent intent) {
        // The literal is the same value as ACTION_RESTART_PERSISTENTSERVICE, so other broadcast
        // actions are ignored.
        if (intent.getAction().equals("com.zentarex.main.CLOCK_CHECK") && !isMyServiceRunning(context, ClockWidgetManagerService.class)) {
            context.startService(new Intent(context, ClockWidgetManagerService.class));
        }
    }


    private static boolean isMyServiceRunning(Context context, Class<?> cls) {
        // Integer.MAX_VALUE removes any cap on how many running services are listed, and the match
        // is on fully qualified class name.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
