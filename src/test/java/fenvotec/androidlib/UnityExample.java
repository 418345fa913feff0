/*
 * Runs the plugin as a scripted session driven by system properties and prints what happens
 * instead of asserting. send lists calls as message,delay,repeat,code separated by semicolons.
 * wait gives the number of seconds to simulate, and every alarm due by then fires in time order.
 * Each shown notification is then tapped. If cancel holds two numbers, cancelNotification is
 * called and whatever remains is printed.
 */
package fenvotec.androidlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The game's part, run on -Dsend, -Dwait and -Dcancel as the README says. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;
    /**
     * Baseline for every time printed by seconds().
     */
    private long start;

    @Test
    public void play() throws Exception
    {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity context = UnityPlayer.currentActivity;
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        localNotification plugin = new localNotification();
        start = System.currentTimeMillis();

        // send must be set: an empty value splits into one empty call, whose a[1] is out of range.
        for(String call : System.getProperty("send", "").split(";"))
        {
            String[] a = call.split(",");
            plugin.sendNotification(a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        }
        printAlarms();

        ScheduledAlarm next;
        // Example: with wait=90, an alarm due at 60 s fires and one due at 120 s does not. When
        // wait is unset it counts as 0, so only alarms that are already due fire.
        while((next = alarms.peekNextScheduledAlarm()) != null && next.triggerAtTime <= start + Long.getLong("wait", 0) * 1000)
        {
            alarms.fireAlarm(next);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.print("after " + seconds(next.triggerAtTime) + " s ");
            printNotification(shadowOf(next.operation).getRequestCode());
        }

        for(StatusBarNotification shown : notifications.getActiveNotifications())
        {
            // getNextStartedActivity returns the activity that this tap started, so each line
            // matches its own tap.
            shown.getNotification().contentIntent.send();
            System.out.println("tap " + shown.getId() + " starts " + shadowOf(context.getApplication()).getNextStartedActivity().getComponent());
        }

        String[] cancel = System.getProperty("cancel", "").split(",");
        // "11,2" gives two parts. An unset property splits into one empty part, so the cancel step
        // is skipped.
        if(cancel.length == 2)
        {
            plugin.cancelNotification(Integer.parseInt(cancel[0]), Integer.parseInt(cancel[1]));
            System.out.println("after cancel, left:");
            for(StatusBarNotification shown : notifications.getActiveNotifications())
            {
                printNotification(shown.getId());
            }
            printAlarms();
        }
    }

    private long seconds(long time)
    {
        // Dividing by 1000.0 lets the time round instead of truncate: 59600 ms prints as 60 s.
        return Math.round((time - start) / 1000.0);
    }

    private void printAlarms()
    {
        for(ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            // An interval of 0 means a one-off alarm; 60000 ms prints as "every 60 s".
            String repeat = alarm.interval > 0 ? "every " + alarm.interval / 1000 + " s" : "once";
            System.out.println("alarm " + shadowOf(alarm.operation).getRequestCode() + " in " + seconds(alarm.triggerAtTime) + " s, " + repeat);
        }
    }

    private void printNotification(int id)
    {
        Notification shown = shadowOf(notifications).getNotification(id);
        System.out.println("shown " + id + ": " + shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
