package com.ps.speedo_driver;

import static com.ps.speedo_driver.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ps.speedo_driver.fcm.MyFirebaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PushNotificationTest {

    private static List<Notification> receive(Bundle message) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Bundle data(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        return bundle;
    }

    @Test
    public void dataMessageIsPostedWhileARiderIsSignedIn() throws Exception {
        signIn("9876500003", "amit@123");
        List<Notification> posted = receive(data("New booking", "Booking #SPD7 is assigned to you"));
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New booking", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Booking #SPD7 is assigned to you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void dataMessageIsDroppedWithNobodySignedIn() {
        assertTrue(receive(data("New booking", "Booking #SPD7 is assigned to you")).isEmpty());
    }

    @Test
    public void notificationPayloadIsTitledWithTheAppName() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Your documents are verified");
        List<Notification> posted = receive(bundle);
        assertEquals(1, posted.size());
        assertEquals("Speedo Driver", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your documents are verified", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
