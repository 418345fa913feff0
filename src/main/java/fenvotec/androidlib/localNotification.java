/*
 * Schedules and cancels the alarms that make NotificationReceiver post notifications, working
 * through the application context of Unity's current activity. sendNotification puts the message
 * and request code into a broadcast intent and registers it with AlarmManager. cancelNotification
 * rebuilds a matching pending intent for each code in a range, cancels its alarm, and removes any
 * posted notification with that id. The request code serves as both the alarm's identity and the
 * notification id.
 */
package fenvotec.androidlib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class localNotification
{
    public void sendNotification(final String i_message, final int i_time, final int i_repeatInterval, final int i_requestCode)
    {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("MESSAGE", i_message);
        intent.putExtra("PRIMARY_KEY", i_requestCode);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // i_time is in seconds from now; for example, 3600 fires one hour later.
        calendar.add(Calendar.SECOND, i_time);

        // FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with the same
        // code, so rescheduling a code replaces its message.
        PendingIntent pending = PendingIntent.getBroadcast(context, i_requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // An interval of zero or less schedules a single alarm.
        if(i_repeatInterval <= 0)
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
        }
        else
        {
            // The 1000L makes the multiplication long, so large second counts cannot overflow int;
            // for example, 86400 gives 86,400,000 ms, which repeats daily.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), i_repeatInterval * 1000L, pending);
        }
    }
    public void cancelNotification(final int i_requestCode, final int i_count)
    {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        Intent intent = new Intent(context, NotificationReceiver.class);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Covers codes from i_requestCode through i_requestCode + i_count - 1; for example, 10 and
        // 3 cancel 10, 11 and 12, and a count of zero or less does nothing.
        for(int i = i_requestCode; i < i_requestCode + i_count; i++)
        {
            // Intent matching ignores extras, so this bare intent still matches the one scheduled
            // with the same code.
            PendingIntent pending = PendingIntent.getBroadcast(context, i, intent, 0);
            alarmManager.cancel(pending);

            mNotificationManager.cancel(i);
        }
    }
}
