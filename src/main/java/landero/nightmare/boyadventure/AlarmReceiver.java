/*
 * Turns a broadcast that carries title and text extras into a notification that opens
 * AndroidLauncher when tapped. AndroidLauncher.setNotification schedules these broadcasts through
 * AlarmManager.
 */
package landero.nightmare.boyadventure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Expects the intent to carry extras under the keys title and text, as setNotification
        // puts them.
        Bundle extra=intent.getExtras();
        String title=extra.getString("title");
        String text=extra.getString("text");
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context,AndroidLauncher.class), 0);

        // Below Jelly Bean no notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification n = new Notification.Builder(context).setContentIntent(resultPendingIntent)
                    .setContentTitle(title)
                    .setContentText(text).setSmallIcon(R.mipmap.ic_launcher)
                    .setLights(Color.YELLOW, 500, 500)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true).build();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The ID is always 0, so a new notification replaces any earlier one from this
            // receiver.
            notificationManager.notify(0, n);
        }
    }
}
