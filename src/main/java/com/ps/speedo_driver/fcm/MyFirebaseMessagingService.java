/*
 * Receives Firebase Cloud Messaging pushes and turns them into a system notification that opens
 * MainActivity when tapped. A data payload is copied into a JSONObject, its notification_type,
 * title and message are read key by key, and a notification is posted only if SessionManager
 * reports a logged-in user. A notification payload is posted without a login check, titled with
 * the app name. Both paths go through sendNotification, which reuses one channel and one
 * notification id.
 */
package com.ps.speedo_driver.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ps.speedo_driver.MainActivity;
import com.ps.speedo_driver.R;
import com.ps.speedo_driver.services.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private SessionManager sessionManager;

    /**
     * Kept as fields and reset to empty at the start of each data message, so values from an
     * earlier push do not leak into the next one.
     */
    private String vNotificationType = "", vMessage = "", vTitle = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A message carrying both a data map and a notification block goes through both branches
        // and posts twice, the second replacing the first because the id is shared.
        if (remoteMessage.getData().size() > 0) {
            try {

                // A fresh SessionManager per data message, so the login check below reads the
                // session as it is now.
                sessionManager = new SessionManager(MyFirebaseMessagingService.this);

                Map<String, String> params = remoteMessage.getData();
                JSONObject json = new JSONObject(params);

                // Each key is read in its own try, so one missing key does not stop the others. A
                // missing key leaves that field empty.
                vNotificationType = vTitle = vMessage = "";
                try {
                    vNotificationType = json.getString("notification_type");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    vTitle = json.getString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    vMessage = json.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (vNotificationType == null) {
                vNotificationType = "";
            }

            // Data pushes are shown only to a logged-in user; a title or message missing from the
            // payload comes through as an empty string.
            if (sessionManager.isLogin()) {
                sendNotification(vTitle, vMessage);
            }

        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // The title is always the app name here and the body comes from the notification block
            // itself.
            sendNotification(getResources().getString(R.string.app_name), remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the tap fire once. CLEAR_TOP brings an existing MainActivity forward
        // and closes the activities above it. Android 12 and later need FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // One fixed channel id serves every notification; on Android O and later the channel is
        // created on each call, and re-creating an existing id does not add a second channel.
        String channelId = "9999";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.app_logo).setContentTitle(title).setContentText(messageBody).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Fixed id 0 means each push replaces the notification already shown instead of stacking
        // beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Parses text in the yyyy-MM-dd HH:mm:ss pattern and reformats it as dd MMM yyyy with English
     * month abbreviations; input that fails to parse is swallowed and yields an empty string.
     */
    private String currentDeviceTime(String bookingdate) {
        String current_date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date strDate = sdf.parse(bookingdate);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            current_date = sdf1.format(strDate);
        } catch (Exception e) {
        }

        return toTitleCase(current_date);
    }

    /**
     * Capitalises the first letter of each space-separated word and rejoins with single spaces;
     * empty words from doubled spaces throw on charAt(0) and are dropped, so "a  b" becomes "A B"
     * and "" stays "".
     */
    public static String toTitleCase(String input) {
        String[] words = input.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < words.length; i++) {
            try {
                sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1)).append(" ");
            } catch (Exception e) {
            }
        }
        return sb.toString().trim();
    }

}
