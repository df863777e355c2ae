/*
 * Tests of the FFSNotifications messaging service, and of the setup that the photo-editor and
 * sticker-store screens run. receive builds a message bundle with the gcm.notification title and
 * body keys and calls onMessageReceived on a newly created service. It then inflates the posted
 * notification's custom view to read the text it shows. The last test clears topics and the
 * channel first, so they can only come back by opening each screen.
 */
package com.fenveno.farmerinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @After
    public void stop() {
        Host.stop();
    }

    /** Hands the service a message as the host does and returns the title and body notification 0 shows. */
    private String[] receive(String title, String body) {
        Bundle data = new Bundle();
        // A null part is left out of the bundle, so the message truly lacks it.
        if (title != null) data.putString("gcm.notification.title", title);
        if (body != null) data.putString("gcm.notification.body", body);
        data.putString("extra", "x");
        Robolectric.buildService(FFSNotifications.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Notification id 0 is read; null means nothing was posted.
        Notification n = shadowOf(manager).getNotification(0);
        if (n == null) return null;
        assertEquals("FFSNotifications", n.getChannelId());
        View shown = n.contentView.apply(app, new FrameLayout(app));
        return new String[]{((TextView) shown.findViewById(R.id.txtTitle)).getText().toString(),
                ((TextView) shown.findViewById(R.id.txtBody)).getText().toString()};
    }

    @Test
    public void aMessageIsShownInTheCustomLayout() {
        String[] shown = receive("New frames", "Spring pack is here");
        assertEquals("New frames", shown[0]);
        assertEquals("Spring pack is here", shown[1]);
    }

    @Test
    public void missingPartsShowTheAppNameAndADataOnlyMessagePostsNothing() {
        String name = app.getString(R.string.app_name);
        assertEquals(null, receive(null, null));
        String[] shown = receive(null, "Body only");
        assertEquals(name, shown[0]);
        assertEquals("Body only", shown[1]);
        shown = receive("Title only", null);
        assertEquals("Title only", shown[0]);
        assertEquals(name, shown[1]);
        // Both shown messages use id 0, so the second replaced the first and only one remains.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void openingTheTwoScreensCreatesTheChannelAndSubscribesTheirTopics() throws Exception {
        AgreementActivity home = StartApp.startToHome();
        // Unsubscribing first means the subscription can only come from opening the screen.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ffs_dp");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ffs_sticker_pack");
        home.findViewById(R.id.llPhotoEditor).performClick();
        Robolectric.buildActivity(PackageSelectionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertNotNull(manager.getNotificationChannel("FFSNotifications"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ffs_dp"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ffs_sticker_pack"));
        // Deleting the channel makes the sticker store create it again.
        manager.deleteNotificationChannel("FFSNotifications");
        home.findViewById(R.id.btn_sticker_store).performClick();
        Robolectric.buildActivity(StickerStoreActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertNotNull(manager.getNotificationChannel("FFSNotifications"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("ffs_sticker_pack"));
    }
}
