/*
 * Checks how FirebaseMsgService turns data messages into notifications. A message is delivered by
 * creating the service as the system would and calling onMessageReceived; the tests then read what
 * the NotificationManager shadow holds. A title and message give a text notification that opens
 * EditProfileActivity, an image URL gives a big-picture notification once the picture is
 * downloaded, and an empty message posts nothing.
 */
package zalvevan.bloodcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import zalvevan.bloodcells.Activities.EditProfileActivity;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.Services.FirebaseMsgService;

/** Data messages reach FirebaseMsgService as the system would start it. */
public class PushTest extends AppTestBase {

    private void receive(Bundle data) {
        // Notification permission is granted so that posting is not blocked on API levels that
        // require it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // create() runs the service's onCreate before any message arrives, as when the system
        // starts it.
        FirebaseMsgService service = Robolectric.buildService(FirebaseMsgService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> posted() {
        // Lists the notifications posted so far, through the shadow of the system service.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aDataMessagePostsANotificationThatOpensEditProfile() {
        Bundle data = new Bundle();
        data.putString("title", "Blood needed");
        data.putString("message", "O+ needed at Ruby Hall");
        receive(data);
        List<Notification> notifications = posted();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Blood needed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("O+ needed at Ruby Hall", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens EditProfileActivity.
        assertEquals(EditProfileActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anImageMakesABigPictureNotificationAndNoDataPostsNothing() {
        receive(new Bundle());
        // A message with no data at all posts nothing.
        assertTrue(posted().isEmpty());

        Bundle data = new Bundle();
        data.putString("title", "Camp");
        data.putString("img_url", Config.IMAGE_DIR_URL + "notification.png");
        receive(data);
        // The picture is downloaded in the background, so the notification appears only later.
        waitFor("the picture", () -> !posted().isEmpty());
        Notification notification = posted().get(0);
        assertEquals("Camp", notification.extras.getString(Notification.EXTRA_TITLE));
        // With no message given, the notification's text falls back to "Blood_Cells".
        assertEquals("Blood_Cells", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }
}
