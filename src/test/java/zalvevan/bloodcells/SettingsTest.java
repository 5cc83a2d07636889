/*
 * Drives the jobs behind the More tab's buttons under Robolectric. Each test logs in with logIn,
 * opens a screen from the tab, fills and clicks its views, then checks the outcome in two places:
 * on screen (toasts, texts, started intents) and in the server's record for that phone number
 * through server.user. Dialogs are reached with ShadowDialog.getLatestDialog, so each click that
 * opens one must come just before the code that reads it. Checks that depend on a server reply go
 * through waitFor, with a condition such as the screen finishing, instead of asserting at once.
 */
package zalvevan.bloodcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import zalvevan.bloodcells.Activities.ChangePasswordActivity;
import zalvevan.bloodcells.Activities.EditProfileActivity;
import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Activities.LoginActivity;
import zalvevan.bloodcells.Activities.PrivacyPolicyWebView;
import zalvevan.bloodcells.Activities.SearchDonorActivity;
import zalvevan.bloodcells.Configs.Config;

/** The More-settings tab's jobs, from Home, against the backend stand-in. */
public class SettingsTest extends AppTestBase {

    /**
     * Clicks the button on Home's More tab, then returns the screen of the given type that next
     * reports the click started.
     */
    private static <T extends Activity> T open(HomeActivity home, int button, Class<T> type) {
        showTab(home, R.id.navMore).findViewById(button).performClick();
        return next(home, type).get();
    }

    /**
     * Clicks a list row in the latest AlertDialog. The tests rely on the app's order: in the photo
     * menu, 0 picks a new image and 1 removes the photo; in the language menu, 0 is English and 1
     * is Hindi.
     */
    private static void chooseItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void editedProfileWithAPhotoPickedAfterRemoveIsKeptAndShown() throws Exception {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        EditProfileActivity edit = open(home, R.id.editProfileButton, EditProfileActivity.class);
        // The toast is read right after the click, with no wait, so the empty-city refusal comes
        // from the screen itself and not from a server reply.
        type(edit, R.id.edit_autocomplete_country, "");
        edit.findViewById(R.id.applyProfileEditButton).performClick();
        assertEquals(edit.getString(R.string.sb_profile_update_city), lastToast());

        type(edit, R.id.editProfileFullName, "Sunil R. Shah");
        // Despite its id, this field holds the city; the server stores it as user_city.
        type(edit, R.id.edit_autocomplete_country, "Mumbai");
        edit.findViewById(R.id.radio_covid_yes).performClick();
        edit.findViewById(R.id.editProfileDateOfBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1992, 1, 20) is 20 February, and the field must read
        // 20/02/1992.
        picker.updateDate(1992, 1, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picked date", () -> text(edit.getWindow().getDecorView(), R.id.editProfileDateOfBirth).equals("20/02/1992"));
        // Item 1 removes the current photo first, then item 0 starts a pick, so the test covers a
        // photo picked after a removal.
        edit.findViewById(R.id.editProfileEditImageButton).performClick();
        chooseItem(1);
        edit.findViewById(R.id.editProfileEditImageButton).performClick();
        chooseItem(0);
        // The pick is the GET_CONTENT intent the app started for a result; the test answers it
        // itself below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Gives the content URI real PNG bytes, read from stubs/server/images, so the app has an
        // image to encode and upload.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new FileInputStream("stubs/server/images/9000000001dp.png"));
        // Delivers RESULT_OK with that URI, as if the user had chosen the image.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        edit.findViewById(R.id.applyProfileEditButton).performClick();
        waitFor("the update", edit::isFinishing);

        // Every edited field is now on the server: covid_recovered is stored as the text true, and
        // the photo is named after the phone number plus dp.png.
        assertEquals("Sunil R. Shah", server.user("9000000005").get("user_name"));
        assertEquals("Mumbai", server.user("9000000005").get("user_city"));
        assertEquals("20/02/1992", server.user("9000000005").get("user_dob"));
        assertEquals("true", server.user("9000000005").get("covid_recovered"));
        assertEquals("9000000005dp.png", server.user("9000000005").get("photo"));
        // The Profile tab must show the new name and city; the photo loads asynchronously, so only
        // its drawable is waited for.
        View profile = showTab(home, R.id.navProfile);
        assertEquals("Sunil R. Shah", text(profile, R.id.textViewProfileStats));
        assertEquals("Mumbai", text(profile, R.id.textViewProfileCity));
        waitFor("the new photo", () -> ((ImageView) profile.findViewById(R.id.user_profile_photo)).getDrawable() != null);
    }

    @Test
    public void applyingWithoutAPickedPhotoKeepsNoPictureAndRemoveDropsThePhoto() {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        EditProfileActivity edit = open(home, R.id.editProfileButton, EditProfileActivity.class);
        // Applying with no photo picked must leave the photo as No Picture, both in the app's
        // logged-in model and on the server.
        edit.findViewById(R.id.applyProfileEditButton).performClick();
        waitFor("the update", edit::isFinishing);
        assertEquals("No Picture", HomeActivity.loggedInUserDataModel.getPhoto());
        assertEquals("No Picture", server.user("9000000005").get("photo"));

        // Logs in as a second user, whose 9000000001dp.png image the first test also reads, to
        // check that Remove followed by Apply clears the photo.
        home = logIn("9000000001", "asha1234").get();
        EditProfileActivity asha = open(home, R.id.editProfileButton, EditProfileActivity.class);
        asha.findViewById(R.id.editProfileEditImageButton).performClick();
        chooseItem(1);
        asha.findViewById(R.id.applyProfileEditButton).performClick();
        waitFor("the update", asha::isFinishing);
        assertEquals("No Picture", HomeActivity.loggedInUserDataModel.getPhoto());
        assertEquals("No Picture", server.user("9000000001").get("photo"));
    }

    /**
     * Fills all three password fields and submits; each call overwrites the text left by the
     * previous one.
     */
    private static void changePassword(ChangePasswordActivity change, String current, String next, String confirm) {
        type(change, R.id.currentPasswordEditText, current);
        type(change, R.id.newPasswordEditText, next);
        type(change, R.id.confirmPasswordEditText, confirm);
        change.findViewById(R.id.changePasswordBtn).performClick();
    }

    @Test
    public void passwordRulesRefuseAndTheNewPasswordChangesTwiceAndLogsIn() {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        ChangePasswordActivity change = open(home, R.id.changePasswordButton, ChangePasswordActivity.class);
        // Each refusal toast is asserted right after its click. They come in order: empty new
        // fields, a weak password, a wrong current password, then a mismatched confirmation.
        changePassword(change, "sunil1234", "", "");
        assertEquals(change.getString(R.string.change_password_every_field_mandatory), lastToast());
        // onlyletters has 11 characters but no digit, so it fails Config.PASSWORD_REGEX.
        changePassword(change, "sunil1234", "onlyletters", "onlyletters");
        assertEquals(change.getString(R.string.change_pass_must_contain), lastToast());
        changePassword(change, "wrong1234", "newpass99", "newpass99");
        assertEquals(change.getString(R.string.change_pass_curr_pass_wrong), lastToast());
        // newpass99 meets the pattern (9 characters, with letters and a digit) but differs from
        // newpass98, so only the match check refuses it.
        changePassword(change, "sunil1234", "newpass99", "newpass98");
        assertEquals(change.getString(R.string.change_pass_didnot_match), lastToast());
        changePassword(change, "sunil1234", "newpass99", "newpass99");
        waitFor("the first change", change::isFinishing);

        // The second change must give newpass99 as the current password, which proves the first
        // change was stored; the final login with second777 proves the second.
        ChangePasswordActivity again = open(home, R.id.changePasswordButton, ChangePasswordActivity.class);
        changePassword(again, "newpass99", "second777", "second777");
        waitFor("the second change", again::isFinishing);
        assertEquals("Password changed", lastToast());

        logIn("9000000005", "second777");
        assertEquals("9000000005", HomeActivity.loggedInUserDataModel.getUser_phone());
    }

    @Test
    public void hindiIsShownKeptAfterARestartAndEnglishComesBack() {
        ActivityController<HomeActivity> home = logIn("9000000005", "sunil1234");
        showTab(home.get(), R.id.navMore).findViewById(R.id.languageChangeButton).performClick();
        // Item 1 selects Hindi, which then shows as the Hindi Log out label.
        chooseItem(1);
        // With a condition that is always true, waitFor serves only to let Home's recreation go
        // through before the label is read.
        waitFor("the recreated Home", () -> true);
        assertEquals("लॉग आउट", text(showTab(home.get(), R.id.navMore), R.id.logoutButton));

        // Clearing the logged-in model and building LoginActivity afresh imitates a restart. The
        // Hindi login label shows the language choice outlived memory, and the saved login then
        // starts Home on its own.
        HomeActivity.loggedInUserDataModel = null;
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("लॉग इन", ((android.widget.Button) restarted.findViewById(R.id.loginButton)).getText().toString());
        waitFor("the saved login", () -> shadowOf(restarted).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> again = next(restarted, HomeActivity.class);
        assertEquals("लॉग आउट", text(showTab(again.get(), R.id.navMore), R.id.logoutButton));

        showTab(again.get(), R.id.navMore).findViewById(R.id.languageChangeButton).performClick();
        chooseItem(0);
        waitFor("the recreated Home", () -> true);
        assertEquals("Log out", text(showTab(again.get(), R.id.navMore), R.id.logoutButton));
    }

    @Test
    public void privacyPolicyPageLoadsFromTheServer() throws Exception {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        PrivacyPolicyWebView policy = open(home, R.id.privacyPolicyButton, PrivacyPolicyWebView.class);
        WebView page = policy.findViewById(R.id.privacyPolicyWebView);
        assertEquals(Config.PRIVACY_POLICY_URL, shadowOf(page).getLastLoadedUrl());
        // Besides checking the WebView's URL, the test fetches that URL directly and expects the
        // policy heading in the HTML.
        try (InputStream in = new URL(Config.PRIVACY_POLICY_URL).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy policy</h1>"));
        }
    }

    @Test
    public void privacyFlagsAreSavedAndHideTheDonorsPhoneInAnotherUsersSearch() {
        // Puts the device at 18.60, 73.90, so saving the flags also sends this position; the
        // server keeps 18.6 as the latitude text.
        placeDeviceAt(18.60, 73.90);
        HomeActivity home = logIn("9000000001", "asha1234").get();
        showTab(home, R.id.navMore).findViewById(R.id.appPrivacySettingsButton).performClick();
        androidx.appcompat.app.AppCompatDialog dialog = (androidx.appcompat.app.AppCompatDialog) ShadowDialog.getLatestDialog();
        // Contact privacy starts switched on for this user; one click turns it off, which is saved
        // as 0.
        assertTrue(((androidx.appcompat.widget.SwitchCompat) dialog.findViewById(R.id.privacyContactSwitch)).isChecked());
        dialog.findViewById(R.id.privacyContactSwitch).performClick();
        dialog.findViewById(R.id.privacySaveButton).performClick();
        // The dialog closes once the save is answered, so its closing is the cue to read the
        // server.
        waitFor("the saved flags", () -> !dialog.isShowing());
        assertEquals("0", server.user("9000000001").get("my_contact_privacy"));
        assertEquals("18.6", server.user("9000000001").get("user_latitude"));
        assertEquals("0", HomeActivity.loggedInUserDataModel.getMy_contact_privacy());

        // A second user searches Pune after clicking btnBloodOP. The first listed donor's phone
        // field must show hidden_mobile instead of a number.
        HomeActivity sunil = logIn("9000000005", "sunil1234").get();
        View tab = showTab(sunil, R.id.navSearch);
        tab.findViewById(R.id.btnBloodOP).performClick();
        type(sunil, R.id.autocomplete_cities, "Pune");
        tab.findViewById(R.id.searchBloodDonorButton).performClick();
        SearchDonorActivity found = next(sunil, SearchDonorActivity.class).get();
        RecyclerView list = found.findViewById(R.id.searchDonorRv);
        // Results arrive in two pages, so the wait is for the full count of 6 rather than the
        // first reply.
        waitFor("both pages of donors", () -> list.getAdapter().getItemCount() == 6);
        assertEquals(found.getString(R.string.hidden_mobile), text(list.getChildAt(0), R.id.popup_profile_phone));
    }

    @Test
    public void rateOpensTheMarketOrTheWebListingAndLogoutLandsOnALoginThatWaits() {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        // With activity checking on, starting an intent that nothing resolves fails, so only the
        // intents registered here can open.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=zalvevan.bloodcells"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalvevan.bloodcells"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.Listing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, handler);
        showTab(home, R.id.navMore).findViewById(R.id.appReviewButton).performClick();
        // With only the web listing resolvable, the rate button opens the Play web page.
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, handler);
        showTab(home, R.id.navMore).findViewById(R.id.appReviewButton).performClick();
        // Once the market: intent resolves too, it is chosen over the web page.
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
        shadowOf(app).checkActivities(false);

        showTab(home, R.id.navMore).findViewById(R.id.logoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout must finish Home and leave the saved-login preferences empty.
        waitFor("the logout", home::isFinishing);
        assertTrue(app.getSharedPreferences(Config.loginSharedPreferences, 0).getAll().isEmpty());
        LoginActivity login = next(home, LoginActivity.class).get();
        // After a moment, the new LoginActivity has started nothing and is still open: with the
        // saved login gone, it waits for input instead of moving on to Home.
        waitFor("a moment", () -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
