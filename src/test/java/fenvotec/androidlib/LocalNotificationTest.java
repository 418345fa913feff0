/*
 * Checks, under Robolectric, how localNotification schedules, shows and cancels notifications
 * through the activity that UnityPlayerActivity stores in UnityPlayer.currentActivity. startGame
 * builds that activity before each test and keeps the shadow alarm manager and the notification
 * manager, which the tests read back after calling the plugin. fireNext stands in for time
 * passing: it fires the earliest alarm and drains the main looper so that the notification is
 * posted before any assertion.
 */
package fenvotec.androidlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    private final localNotification plugin = new localNotification();
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startGame()
    {
        // setup() runs onCreate, which sets UnityPlayer.currentActivity; the context read next and
        // the plugin both depend on this having happened.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Context context = UnityPlayer.currentActivity;
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fireNext()
    {
        // Firing only queues the alarm's work, so idling the main looper is what lets the
        // notification appear before shown() is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown(int id)
    {
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void scheduleOnceShowsTheMessageWhenItsAlarmFires()
    {
        plugin.sendNotification("Your crops are growing", 60, 0, 7);
        // Both calls use code 7, and the test expects one alarm at 120 s, so the second call must
        // replace the first rather than add to it.
        plugin.sendNotification("Your crops are ready", 120, 0, 7);

        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(0, alarm.interval);
        // 120 s becomes 120000 ms; the 1000 ms tolerance allows for time passing between
        // scheduling and this check.
        assertEquals(System.currentTimeMillis() + 120000, alarm.triggerAtTime, 1000);

        fireNext();
        // The title is expected to be fixed, whatever the message.
        assertEquals("fenvotec", shown(7).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your crops are ready", shown(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void scheduleRepeatingSetsTheIntervalInMilliseconds()
    {
        plugin.sendNotification("Monthly bonus", 10, 30 * 86400, 3);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
        // 30 days is 2,592,000 s, or 2,592,000,000 ms, which is above the int maximum of
        // 2,147,483,647, so this checks that the interval is kept as a long.
        assertEquals(2592000000L, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void tappingANotificationOpensTheGame() throws Exception
    {
        plugin.sendNotification("Come back", 1, 0, 1);
        fireNext();
        plugin.sendNotification("Come back soon", 1, 0, 2);
        fireNext();
        // The notification with id 1 is tapped after id 2 was posted, which checks that the
        // earlier notification's intent still opens the game.
        shown(1).contentIntent.send();
        String started = shadowOf(UnityPlayer.currentActivity.getApplication()).getNextStartedActivity().getComponent().getClassName();
        assertEquals(UnityPlayerActivity.class.getName(), started);
    }

    /**
     * Sorted sets turn the shown ids and the alarm request codes into one stable string, so a
     * single assertion compares both.
     */
    private String left()
    {
        Set<Integer> shown = new TreeSet<Integer>();
        for(StatusBarNotification notification : notifications.getActiveNotifications())
        {
            shown.add(notification.getId());
        }
        Set<Integer> codes = new TreeSet<Integer>();
        for(ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return "shown " + shown + ", alarms " + codes;
    }

    @Test
    public void cancelRemovesAlarmsAndNotificationsOfTheGivenCodesOnly()
    {
        for(int code = 10; code <= 13; code++)
        {
            // A 60 s repeat keeps each alarm scheduled after it fires, so every code is both shown
            // and still scheduled.
            plugin.sendNotification("Reminder " + code, 60, 60, code);
            fireNext();
        }
        // With a count of 0, nothing is expected to go; with 2, codes 11 and 12 go, which is two
        // codes counting up from 11.
        plugin.cancelNotification(11, 0);
        assertEquals("shown [10, 11, 12, 13], alarms [10, 11, 12, 13]", left());
        plugin.cancelNotification(11, 2);
        assertEquals("shown [10, 13], alarms [10, 13]", left());
    }
}
