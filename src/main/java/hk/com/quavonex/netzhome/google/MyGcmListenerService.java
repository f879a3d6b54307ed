/*
 * Turns each incoming GCM push into a system notification. onMessageReceived caches the large icon
 * in a static field and hands the payload bundle to sendNotification. That method builds the text
 * from the bundle's msg or a localized string template, picks what a tap opens from the device id
 * in the arguments, then chooses a sound or a vibration and posts the notification. An exception
 * while building is printed, and no notification is posted.
 */
package hk.com.quavonex.netzhome.google;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.Locale;

public class MyGcmListenerService extends GcmListenerService {
    public static final String TAG = "GCM Push";
    /**
     * Decoded on the first message of the process and reused by every later notification.
     */
    private static Bitmap appIcon = null;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        if (appIcon == null)
            appIcon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.notification_icon);

        Log.i(TAG, "Received: " + data.toString());
        sendNotification(data);
    }

    private void sendNotification(Bundle bundle) {
        if(null == bundle) return;

        try {
            String msg = bundle.getString("msg");
            String sound = bundle.getString("sound");
            String appName = getString(R.string.app_name);
            String locKey = bundle.getString("loc_key");
            String args = bundle.getString("loc_args");
            // loc_args arrives as a JSON-like string array: ["a","b",...]
            String[] locParam = args == null ? new String[0]
                    : args.replaceAll("\\[\"", "").replaceAll("\"]", "").split("\",\"");
            // The second argument is taken as the device id. For args ["a","ABCDE12X"] the two
            // replacements strip the outer [" and "], giving a","ABCDE12X, and splitting on ","
            // yields {a, ABCDE12X}, so device_id is ABCDE12X. With fewer than two arguments it
            // stays empty.
            String device_id = "";
            if (locParam.length > 1)
                device_id = locParam[1];

            if (null != locKey && null != args && 0 != locKey.length() && 0 != args.length()) {
                // The key becomes a string resource name, so notification.alarm turns into
                // notification_alarm, and that text is formatted with all parsed arguments. If no
                // such resource exists, the lookup throws and no notification is posted.
                locKey = locKey.replace(".", "_");
                Log.v("locKey", locKey);

                Log.v("args", args);
                Log.v("locParam", locParam.toString());
                msg = String.format(Locale.getDefault(), getString(getResources().getIdentifier(locKey, "string", this.getPackageName())), (Object[]) locParam);
            }
            if (null != locKey) {
                locKey = locKey.replace(".", "_");
                Log.v("locKey", locKey);

                // notification_shared is formatted again with a single space as its only argument,
                // which overrides the text above; this runs even without loc_args.
                if (locKey.equals("notification_shared")) {
                    msg = String.format(Locale.getDefault(), getString(getResources().getIdentifier(locKey, "string", this.getPackageName())), " ");
                }
            }
            Log.i(TAG, "msg : " + msg + "; sound : " + sound);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent[] intents;
            // Without a device id or a stored USERID, a tap only opens the menu screen, reusing an
            // instance already on top.
            if(device_id == null || device_id.isEmpty() || SPUtils.getString(getApplicationContext(), "USERID").isEmpty())
            {
                Intent intent = new Intent(this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intents = new Intent[]{intent};
            }
            else if(DeviceManager.checkDeviceTypeByProductCode(device_id.substring(5,7)).equals(NexusDevice.DeviceType.SolrinorCamera)){
                Intent intent = new Intent(this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", "device");
                intent.putExtra("deviceType", "Camera");
                intents = new Intent[]{intent};
            }
            else{
                Intent intent = new Intent(this, DeviceDetailActivity.class);
                Log.v("GCMdeviceId", device_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The timestamped action keeps each detail intent distinct, so each notification
                // carries its own DEVICEID.
                intent.setAction("DeviceDetail" + System.currentTimeMillis());
                intent.putExtra("DEVICEID", device_id);
                intent.putExtra("isNotification", true);
                intents = new Intent[]{intent};
            }
            // The clock, cast to int, is the request code, so each notification gets its own
            // pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(), intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setContentTitle(appName)
                            .setContentText(msg)
                            .setLargeIcon(appIcon)
                            .setSmallIcon(R.drawable.status_icon)
                            .setContentIntent(pendingIntent);

            Uri notificationSound = null;
            // A missing sound or "none" gets no notification sound, and the phone vibrates for 500
            // ms right away instead.
            if (null != sound && !sound.equalsIgnoreCase("none")) {
                // safe and alert map to bundled raw sounds; any other name uses the system default
                // notification sound.
                switch (sound) {
                    case "safe":
                        notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.safe);
                        break;
                    case "alert":
                        notificationSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alert);
                        break;
                    case "none":
                        notificationSound = null;
                        break;
                    default:
                        notificationSound = RingtoneManager.getDefaultUri(
                                RingtoneManager.TYPE_NOTIFICATION);
                        break;
                }
            } else {
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
            }

            if (notificationSound != null)
                builder.setSound(notificationSound);

            // A clock-based id makes each notification a new entry instead of replacing the
            // previous one.
            int noti_id = (int) System.currentTimeMillis();
            mNotificationManager.notify(noti_id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
