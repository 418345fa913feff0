/*
 * Receives the alarm broadcast and posts a notification built from its extras. It reads the
 * message and an integer key, sets the title from the app_name string resource and the large icon
 * from the application icon, and posts the notification under that key. Because the key is the
 * notification id, a later cancel with the same key removes it. Tapping the notification opens the
 * Unity player activity.
 */
package fenvotec.androidlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayerActivity;

public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String pMessage = intent.getStringExtra("MESSAGE");
        // A missing PRIMARY_KEY falls back to 0, so all such notifications share id 0 and replace
        // one another.
        int pPrimaryKey = intent.getIntExtra("PRIMARY_KEY", 0);

        Intent resultIntent = new Intent(context, UnityPlayerActivity.class);
        // Every notification uses request code 0; FLAG_UPDATE_CURRENT keeps that one tap intent
        // alive for all of them.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon_id = context.getApplicationInfo().icon;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), icon_id);
        // The title stays empty when the package has no app_name string, since getIdentifier then
        // returns 0.
        String title = "";

        int string_id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        if(string_id != 0)
        {
            title = context.getResources().getString(string_id);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(pMessage);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setContentTitle(title);
        builder.setContentText(pMessage);
        builder.setLargeIcon(icon);
        builder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL uses the system's default sound, vibration and lights, and auto-cancel
        // dismisses the notification when it is tapped.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        mNotificationManager.notify(pPrimaryKey, builder.build());
    }
}
