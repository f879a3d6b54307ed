/*
 * Turns incoming FCM data messages into system notifications and stores each refreshed push token
 * through SPUtils. onMessageReceived decodes and caches the app icon once, then hands the data map
 * to sendNotification. That method picks the text (raw "msg" or a localized template), the screen
 * a tap opens (menu, camera list or device detail, based on "device_id"), and a sound or
 * vibration. On Android O and later the "sound" value doubles as the notification channel id. Any
 * exception while building the notification is printed and that message shows nothing.
 */
package hk.com.quavonex.netzhome.google;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Receives FCM messages and shows them as notifications.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "FCM Push";

    /**
     * Static, so it is shared by every instance of the service and kept for the life of the
     * process.
     */
    private static Bitmap appIcon;

    public static String getSavedToken(Context context) {
        // Reads key "fb" from a preferences file named "_", returning "empty" when the key is
        // absent.
        return context.getSharedPreferences("_", MODE_PRIVATE).getString("fb", "empty");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("newToken", token);

        // Stored under "TOKEN" in SPUtils, not in the preferences that getSavedToken reads.
        SPUtils.putString(getApplicationContext(), "TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Decoded and scaled to 96x96 only on the first message, then reused as the large icon.
        if (appIcon == null) {
            appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_60);
            appIcon = Bitmap.createScaledBitmap(appIcon, 96, 96, false);
        }

        sendNotification(remoteMessage.getData());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message data received.
     */
    private void sendNotification(Map<String, String> messageBody) {
        // A message with no data payload produces no notification.
        if (messageBody == null || messageBody.size() < 1) {
            return;
        }

        try {

            String msg = messageBody.get("msg");
            String sound = messageBody.get("sound");
            String appName = getString(R.string.app_name);
            String locKey = messageBody.get("loc_key");
            String locArgsJson = messageBody.get("loc_args");
            // loc_args arrives as a JSON array string: ["Kitchen","Door"] loses its leading [" and
            // trailing "], then splits on "," into Kitchen and Door.
            String[] locArgs = locArgsJson != null
                    ? locArgsJson.replaceAll("\\[\"", "").replaceAll("\"]", "").split("\",\"")
                    : new String[0];
            String deviceId = messageBody.get("device_id");

            //use the localized message template when the app has one
            if (locKey != null && locArgsJson != null && locKey.length() != 0 && locArgsJson.length() != 0) {
                locKey = locKey.replace(".", "_");
                // Dots become underscores so the key matches a string resource name, e.g.
                // "alarm.door" looks up R.string.alarm_door. An unknown name gives id 0, getString
                // throws, and the outer catch drops the notification.
                msg = String.format(Locale.getDefault(), getString(getResources().getIdentifier(locKey, "string", getPackageName())), (Object[]) locArgs);
            }

            if (locKey != null) {
                locKey = locKey.replace(".", "_");
                //shared notification takes no arguments
                if (locKey.equals("notification_shared")) {
                    msg = String.format(Locale.getDefault(), getString(getResources().getIdentifier(locKey, "string", getPackageName())), " ");
                }
            }

            //Notification
            NotificationManagerCompat nc = NotificationManagerCompat.from(this);

            Intent[] intents = null;
            //open the menu if there is no device id or no user id.
            if (deviceId == null || deviceId.isEmpty() || SPUtils.getString(getApplicationContext(), "USERID").isEmpty()) {
                Intent intent = new Intent(this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intents = new Intent[]{intent};
            } else {

                //DeviceType
                String productCode = deviceId.substring(5, 7);
                NexusDevice.DeviceType deviceType = DeviceManager.checkDeviceTypeByProductCode(productCode);
                // Camera devices open the menu on its device page with a Camera filter instead of
                // the detail screen.
                if (deviceType.equals(NexusDevice.DeviceType.SolrinorCamera)) {
                    Intent intent = new Intent(this, MenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", "device");
                    intent.putExtra("deviceType", "Camera");
                    intents = new Intent[]{intent};
                } else {
                    //open the device detail page
                    Intent intent = new Intent(this, DeviceDetailActivity.class);
                    Log.v("GCMdeviceId", deviceId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A unique action keeps intents for different devices from matching as equal.
                    // Intent matching ignores extras, so without it FLAG_UPDATE_CURRENT could
                    // overwrite an earlier notification's DEVICEID.
                    intent.setAction("DeviceDetail" + System.currentTimeMillis());
                    intent.putExtra("DEVICEID", deviceId);
                    intent.putExtra("isNotification", true);
                    intents = new Intent[]{intent};
                }
            }

            Uri uri = null;

            //sound
            if (sound != null && !sound.equalsIgnoreCase("none")) {
                // "alert" and "safe" play bundled raw sounds. Any other value uses the default
                // notification sound.
                switch (sound) {
                    case "alert":
                        uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alert_alert);
                        break;
                    case "safe":
                        uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alert_safe);
                        break;
                    case "none":
                        uri = null;
                        break;
                    default:
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        break;
                }
            } else {
                sound = (sound != null) ? sound : "";
                Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                uri = null;
            }

            // A time-derived request code gives each notification its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(),
                    intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The time-based id makes each message a new notification instead of replacing the
            // previous one.
            int notificationId = (int) System.currentTimeMillis();
            NotificationCompat.Builder notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = getSystemService(NotificationManager.class);

                // Channels are keyed by the sound name, so "alert", "safe" and each other value
                // get separate channels.
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(sound);

                if (notificationChannel == null) {
                    //NotificationChannel
                    String title = "Device Alert Message";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    notificationChannel = new NotificationChannel(sound, title, importance);
                }

                // The channel is registered before the builder uses its id. On these versions the
                // sound comes from the channel, not the builder.
                notificationChannel.setSound(uri, null);
                notificationManager.createNotificationChannel(notificationChannel);

                notification = new NotificationCompat.Builder(this, sound)
                        .setAutoCancel(true)
                        .setContentTitle(appName)
                        .setContentText(msg)
                        .setLargeIcon(appIcon)
                        .setSmallIcon(R.drawable.status_icon)
                        .setContentIntent(pendingIntent);

            } else {
                // Before Android O there are no channels, so the sound is set on the builder
                // itself, and only when one was chosen.
                notification = new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentTitle(appName)
                        .setContentText(msg)
                        .setLargeIcon(appIcon)
                        .setSmallIcon(R.drawable.status_icon)
                        .setContentIntent(pendingIntent);
                if (uri != null) {
                    notification.setSound(uri);
                }
            }
            nc.notify(notificationId, notification.build());

        } catch (Exception e) {
            // Catches missing resources, short device ids and other failures, so the service
            // survives but this message shows nothing.
            e.printStackTrace();
        }
    }
}
