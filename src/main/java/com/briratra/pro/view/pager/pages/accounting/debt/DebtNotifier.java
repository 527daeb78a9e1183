/*
 * Schedules and shows reminders for debts. createAlarmForDebt sets a one-shot alarm with an
 * EventsHandler broadcast, at a time taken from the payment date and moved into the 10:00 to 22:00
 * window. createNotificationForDebt posts a notification with sound, vibration and a blinking
 * light that opens the repay screen. Both use the record index as the PendingIntent request code,
 * and the notification also uses it as its id. clearAll removes every notification this app has
 * posted.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.view.EventsHandler;
import com.briratra.pro.view.IntentHelper;

import java.util.Calendar;

public class DebtNotifier {
    private final Context context;

    public DebtNotifier(Context context) {
        this.context = context;
    }

    public void createAlarmForDebt(Debt debt) {
        Intent intent = EventsHandler.createEventForDebtNotification(context, debt);
        // The record index is the request code. Indices move as debts are added, so the intent's
        // extras are replaced, and the alarm always carries the debt it is set for.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, debt.getRecordIndex(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = getTimeForAlarm(debt.getPaymentDate());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm fires at wall-clock time but does not wake a sleeping device; it is
        // delivered when the device next wakes.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
                pendingIntent);
    }

    /**
     * Takes the year, month, day and hour from the payment date and the minutes and seconds from
     * now; a time that is not after now becomes now. The result is then moved into the window. For
     * example, a past date at 23:15 gives 10:00 the next day, a past date at 14:30 gives 14:32
     * today, and a payment hour of 7 tomorrow gives 10:00 tomorrow. In each case the current
     * seconds are kept.
     */
    private Calendar getTimeForAlarm(Calendar paymentDate) {
        final Calendar currentTime = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, paymentDate.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, paymentDate.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, paymentDate.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, paymentDate.get(Calendar.HOUR_OF_DAY));

        if (!calendar.after(currentTime))
            calendar = currentTime;

        // From 10am to 10pm
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 22) {
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            // Inside the window the time moves two minutes ahead, so a time that was set to now
            // lands just in the future.
            calendar.add(Calendar.MINUTE, 2);
        }
        return calendar;
    }

    public void clearAll() {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    public void createNotificationForDebt(Debt debt) {
        Intent intent = IntentHelper.createIntentToRepayDebt(context, debt.getRecordIndex());
        String title = context.getString(R.string.debt);
        String description = title + " " + debt.getSum() + " " + debt.getSubject();

        // With flags 0, an existing matching PendingIntent under this request code is returned
        // unchanged.
        PendingIntent pIntent = PendingIntent.getActivity(context, debt.getRecordIndex(), intent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        setNotificationMoreVisible(notification);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A RuntimeException from posting is printed and dropped, so the caller goes on without a
        // notification.
        try {
            notificationManager.notify(debt.getRecordIndex(), notification);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    private void setNotificationMoreVisible(Notification notification) {
        // sound, vibration and lights
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; // led blink
    }
}
