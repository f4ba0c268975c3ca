/*
 * Schedules a one-shot wake-up alarm and, when it fires, logs the event and deletes all session
 * rows through WibaseMultiSessionController.
 */
package com.tormetra.android.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tormetra.android.log.WiLog;
import com.tormetra.base.SyncApp;

/**
 * Ends the sessions when their time is up: scheduleExact sets an alarm that many milliseconds
 * after now (a new call replaces the old alarm); when it goes off, every user is logged out.
 */
public class SessionReceiver extends BroadcastReceiver {

    private static final String LOGTAG = SessionReceiver.class.getCanonicalName();

    public static void scheduleExact(Context context, Long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and the same explicit intent on every call make this PendingIntent
        // match the earlier one, so the alarm manager replaces that alarm instead of adding a
        // second. FLAG_IMMUTABLE is required for PendingIntents on recent Android.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SessionReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Wall-clock target for RTC_WAKEUP: an interval of 900000 ms set at 12:00:00 fires at
        // 12:15:00, waking the device if needed. A null interval throws on unboxing.
        long triggerAt = System.currentTimeMillis() + intervalMillis;
        // Without the user's grant for exact alarms, Android 12+ refuses them; the inexact alarm
        // then goes off a little later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WiLog.d(LOGTAG, "session time is up");
        // Uses the controller bound to the app's SQL helper, so it clears the same table the login
        // code writes.
        WibaseMultiSessionController.getInstance(SyncApp.getSqlHelper(context)).endAllContexts();
    }
}
