/*
 * Tests login and the profile tab against the backend server. A fresh login shows the donor's
 * profile and saves the credentials, so a later LoginActivity logs in by itself; wrong or empty
 * input is refused. The profile tests check the full-size photo, status changes that must reach
 * both the server and the app's model, and an email check through the server's outbox that removes
 * the profile's warning icon.
 */
package zalvevan.bloodcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Activities.ImageDisplay;
import zalvevan.bloodcells.Activities.LoginActivity;
import zalvevan.bloodcells.Activities.VerifyEmailActivity;

/** The launcher's login and the profile tab's jobs, against the backend stand-in. */
public class LoginAndProfileTest extends AppTestBase {

    @Test
    public void loginShowsTheDonorsProfileAndALaterStartLogsInFromTheSavedCredentials() {
        HomeActivity home = logIn("9000000001", "asha1234").get();
        View profile = showTab(home, R.id.navProfile);
        assertEquals("asha@example.com", text(profile, R.id.textViewProfileEmail));
        assertEquals("Asha Patil", text(profile, R.id.textViewProfileStats));
        assertEquals("O+", text(profile, R.id.textViewProfileBloodGroup));

        // Clearing the model shows that the restarted login below loads it again from the server.
        HomeActivity.loggedInUserDataModel = null;
        // Built without clearing preferences, so it finds the credentials logIn saved.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the saved login", () -> shadowOf(restarted).peekNextStartedActivity() != null);
        next(restarted, HomeActivity.class);
        assertEquals("9000000001", HomeActivity.loggedInUserDataModel.getUser_phone());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginPhone)).setText("9000000001");
        login.findViewById(R.id.loginButton).performClick();
        // With the password empty the field check refuses at once, before any request is sent.
        assertEquals(login.getString(R.string.login_fields_empty), lastToast());

        ((EditText) login.findViewById(R.id.loginPassword)).setText("wrong-password");
        login.findViewById(R.id.loginButton).performClick();
        // The server's refusal comes as a toast; the login screen stays open and no user is set.
        waitFor("the refusal", () -> lastToast().equals("Wrong phone number or password"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(HomeActivity.loggedInUserDataModel);
    }

    @Test
    public void tappingTheProfilePhotoShowsItFullSize() {
        HomeActivity home = logIn("9000000001", "asha1234").get();
        View profile = showTab(home, R.id.navProfile);
        // The profile photo loads in the background, so the test waits for it before tapping.
        waitFor("the profile photo", () -> ((ImageView) profile.findViewById(R.id.user_profile_photo)).getDrawable() != null);
        profile.findViewById(R.id.user_profile_photo).performClick();
        ImageDisplay display = next(home, ImageDisplay.class).get();
        assertEquals("9000000001dp.png", display.getIntent().getStringExtra("photo_url"));
        waitFor("the full photo", () -> ((ImageView) display.findViewById(R.id.imageDisplay)).getDrawable() != null);
    }

    @Test
    public void theSwitchAndTheButtonsChangeTheStatusKeptByTheServer() {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        View profile = showTab(home, R.id.navProfile);
        profile.findViewById(R.id.sticky_switch).performClick();
        // The switch sets the status to "0"; the buttons set it to "1" and back to "0".
        waitForStatus("0");
        profile.findViewById(R.id.btnActive).performClick();
        waitForStatus("1");
        profile.findViewById(R.id.btnInActive).performClick();
        waitForStatus("0");
    }

    /**
     * Both the server's record and the app's static model must hold the status, so a change seen
     * only locally or only on the server does not pass.
     */
    private static void waitForStatus(String status) {
        waitFor("status " + status, () -> server.user("9000000005").get("user_status").equals(status)
                && HomeActivity.loggedInUserDataModel.getUser_status().equals(status));
    }

    @Test
    public void verifyingTheEmailClearsTheProfilesWarning() {
        ActivityController<HomeActivity> home = logIn("9000000005", "sunil1234");
        TextView email = showTab(home.get(), R.id.navProfile).findViewById(R.id.textViewProfileEmail);
        // Index 2 of getCompoundDrawables is the right-hand drawable, the warning icon shown while
        // the email is not verified.
        assertNotNull(email.getCompoundDrawables()[2]);
        email.performClick();
        // Pausing and stopping Home lets restart() later run the lifecycle that refreshes the
        // profile.
        home.pause().stop();
        VerifyEmailActivity verify = next(home.get(), VerifyEmailActivity.class).get();
        List<String> outbox = server.outbox();
        waitFor("the mailed code", () -> !outbox.isEmpty());
        String mail = outbox.get(outbox.size() - 1);
        assertTrue(mail, mail.startsWith("To: sunil@example.com"));
        ((EditText) verify.findViewById(R.id.verifyCodeEditText)).setText(mail.replaceAll("(?s).*code is (\\d+).*", "$1"));
        verify.findViewById(R.id.verifyButton).performClick();
        waitFor("the verification", verify::isFinishing);
        assertEquals("1", server.user("9000000005").get("email_status"));
        assertEquals("1", HomeActivity.loggedInUserDataModel.getEmail_status());

        // Restart and resume make Home show the profile again with the updated model.
        home.restart().resume();
        waitFor("the profile again", () -> true);
        TextView shown = home.get().findViewById(R.id.textViewProfileEmail);
        // After verification the right-hand drawable is gone.
        assertNull(shown.getCompoundDrawables()[2]);
    }
}
