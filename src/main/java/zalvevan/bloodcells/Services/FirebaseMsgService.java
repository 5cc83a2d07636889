/*
 * Turns each incoming Firebase data message into a system notification that opens
 * EditProfileActivity when tapped. onMessageReceived hands the message's data map to
 * setNotification, which picks the title and text, registers the channel on Android O and later,
 * and builds the notification. If an img_url key is present, the notification is posted only after
 * the image downloads through the shared Volley queue from BackendRequest; otherwise it is posted
 * at once. Every notification uses id 1, so each new message replaces the one already shown.
 */
package zalvevan.bloodcells.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import zalvevan.bloodcells.Activities.EditProfileActivity;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;

import java.util.Map;

public class FirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    private static final String CHANNEL_NAME = "BLOOD_CELLS";
    private static final String CHANNEL_ID = "BLOOD_CELLS_ID";
    private static final String CHANNEL_DESC = "BLOOD CELLS Notifications";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceived: here");
        Map<String, String> data = remoteMessage.getData();
        setNotification(data, this);
    }

    private void setNotification(Map<String, String> data, final Context context) {

        // An empty data map shows nothing, so a message that carries no data payload produces no
        // notification here.
        if (data.size() <= 0) return;


        // Missing keys fall back to fixed texts; for example, data {"message":"Donor needed"}
        // gives the title "BloodCells" and the body "Donor needed".
        String title = data.get("title") != null ? data.get("title") : "BloodCells";
        String messageBody = data.get("message") != null ? data.get("message") : "Blood_Cells";

        // NotificationChannel exists only from API 26, and this runs on every message; registering
        // an existing channel ID again leaves that channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, EditProfileActivity.class);

        // The fixed request code 123 with FLAG_UPDATE_CURRENT makes every message reuse one
        // PendingIntent rather than create a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 123, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder is final so the anonymous Volley listener below can capture it and post the
        // notification later.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_blood_small)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (data.get("img_url") != null) {
            String imgUrl = data.get("img_url");
            // Width and height of 0 ask Volley for the bitmap at full size, decoded as RGB_565
            // with two bytes per pixel.
            ImageRequest imageRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // The same bitmap serves as the expanded picture and as the large icon shown
                    // in the expanded view.
                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(response)
                            .bigLargeIcon(response));
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.notify(1, mBuilder.build());
                }
            }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                // When the download fails, this listener does nothing, so that message posts no
                // notification at all.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            BackendRequest.queue(this).add(imageRequest);
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(1, mBuilder.build());
        }
    }

}
