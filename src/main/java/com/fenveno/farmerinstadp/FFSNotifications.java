/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * notification with a custom layout. A missing title or body is replaced by the app name.
 */
package com.fenveno.farmerinstadp;

import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FFSNotifications extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages without a notification payload are dropped without a notification.
        if(remoteMessage.getNotification() == null) {
            return;
        }

        String title, body;

        // A missing title or body falls back to the app_name string, so neither notification text
        // is ever null.
        if (remoteMessage.getNotification().getTitle() != null )
            title = remoteMessage.getNotification().getTitle();
        else
            title = getResources().getString(R.string.app_name);

        if (remoteMessage.getNotification().getBody() != null )
            body = remoteMessage.getNotification().getBody();
        else
            body = getResources().getString(R.string.app_name);

        showNotification(title, body);
    }

    public void showNotification(String title, String body) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);

        // On Android 8.0 and later, the notification appears only if a channel with the id
        // "FFSNotifications" exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "FFSNotifications");
        builder.setCustomContentView(contentView);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentText(body);

        // The same title and body fill both the standard fields and the custom layout's text
        // views.
        contentView.setTextViewText(R.id.txtTitle, title);
        contentView.setTextViewText(R.id.txtBody, body);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(FFSNotifications.this);
        // The fixed id 0 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build());
    }
}
