/*
 * Once the device finishes booting, sets twenty one-shot wakeup alarms at growing offsets from
 * now. Each alarm starts PlanNotificacionService with its loop index as the notification id.
 */
package ixrabex.dranedor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Random;

public class DranedorStartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Random rnd = new Random();
            int days = 0;
            // Schedule 20 reminders, each 5 to 10 days after the previous one, at 14:00
            for (int i = 0; i < 20; i++) {
                // The offset is cumulative, so draws of 5, 10 and 7 put alarms 5, 15 and 22 days
                // out.
                days += rnd.nextInt(6) + 5;
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent service = new Intent(context, PlanNotificacionService.class);
                service.putExtra("ixrabex.dranedor.notificationId", i);
                // Request code i keeps the twenty PendingIntents apart, because extras alone do
                // not tell them apart; with one shared code each set would replace the previous
                // alarm.
                PendingIntent alarmIntent = PendingIntent.getService(context, i, service, PendingIntent.FLAG_IMMUTABLE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.DAY_OF_YEAR, days);
                // The hour is set after the days are added, so the date is kept and only the time
                // of day changes.
                calendar.set(Calendar.HOUR_OF_DAY, 14);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                if (alarmMgr != null) {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
                }
            }
        }
    }
}
