/*
 * Builds the settings screen: it inflates the layout, starts the app bar's animated background and
 * routes taps on all seven rows through one click handler that switches on the view id. Each row
 * either opens another activity, shows a dialog or launches the store page. Logging out clears the
 * login preferences only after the user confirms, then replaces the host activity with the login
 * screen. Choosing a language saves the language code, applies it to the resource configuration
 * and recreates the host activity so the screen reloads its strings.
 */
package zalvevan.bloodcells.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Activities.ChangePasswordActivity;
import zalvevan.bloodcells.Activities.EditProfileActivity;
import zalvevan.bloodcells.Activities.LoginActivity;
import zalvevan.bloodcells.Activities.PrivacyPolicyWebView;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.Dialogs.CustomDialogPrivacy;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.SharedPrefsUtils;

import java.util.Locale;

public class MoreSettingsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MoreSettingsFragment";

    private View rootView;
    private TextView logoutButton;
    // Editor and SP
    public SharedPreferences commonPreferences;
    public SharedPreferences.Editor commonPrefsEditor;

    private LinearLayout editProfileButton, languageChangeButton, privacyPolicyButton, appPrivacySettingsButton, changePasswordButton, appReviewButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more_settings, container, false);
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_more_settings);
        // The cast requires the app bar background to be an AnimationDrawable, or it throws
        // ClassCastException; the fade durations are set before start so every frame change uses
        // them.
        AnimationDrawable animationDrawable = (AnimationDrawable) appBarLayout.getBackground();
        animationDrawable.setEnterFadeDuration(Config.ANIM_ENTER_FADE_DURATION);
        animationDrawable.setExitFadeDuration(Config.ANIM_EXIT_FADE_DURATION);
        animationDrawable.start();

        // Must run after rootView is assigned, because every lookup in bindViews searches that
        // view.
        bindViews();

        // The common preferences file is opened on the host activity in private mode and kept with
        // its editor in public fields.
        commonPreferences = getActivity().getSharedPreferences("CommonPrefsBlood", Context.MODE_PRIVATE);
        commonPrefsEditor = commonPreferences.edit();

        return rootView;
    }

    /**
     * Every row gets this fragment as its listener, so onClick is the single place that tells them
     * apart by id.
     */
    private void bindViews() {
        logoutButton = rootView.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(this);
        editProfileButton = rootView.findViewById(R.id.editProfileButton);
        editProfileButton.setOnClickListener(this);
        languageChangeButton = rootView.findViewById(R.id.languageChangeButton);
        languageChangeButton.setOnClickListener(this);
        privacyPolicyButton = rootView.findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(this);
        appPrivacySettingsButton = rootView.findViewById(R.id.appPrivacySettingsButton);
        appPrivacySettingsButton.setOnClickListener(this);
        changePasswordButton = rootView.findViewById(R.id.changePasswordButton);
        changePasswordButton.setOnClickListener(this);
        appReviewButton = rootView.findViewById(R.id.appReviewButton);
        appReviewButton.setOnClickListener(this);
    }

    /**
     * Shows a confirmation dialog; nothing is cleared unless the positive button is pressed.
     */
    public void LOGOUT(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.logout_title));
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setPositiveButton(getResources().getString(R.string.logout_yes_button), new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toasty.info(getActivity(), "Logged out successfully!", Toasty.LENGTH_SHORT, true).show();
                SharedPreferences prefs = getActivity().getSharedPreferences(Config.loginSharedPreferences, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                // clear followed by commit removes every entry in the login preferences
                // synchronously, so the login screen started next finds no stored session.
                edit.clear();
                edit.commit();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps the back button from returning to this screen
                // after logout.
                getActivity().finish();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.logout_no_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        dialog.show();
    }

    public void landguageDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setIcon(R.drawable.ic_language_black_24dp);
        alertDialog.setTitle(getResources().getString(R.string.language_title))
                .setItems(R.array.languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The index follows the order of the languages array: 0 maps to "en" and 1
                        // to "hi"; any other index does nothing.
                        if (i == 0){
                            setLocale(new Locale("en"));
                        } else if (i == 1){
                            setLocale(new Locale("hi"));
                        }
                    }
                });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    public void  appReview(){
        final String appPackageName = getActivity().getPackageName();
        try {
            // The market scheme opens the store app; if no app can handle it,
            // ActivityNotFoundException is caught and the same package id is opened as a web URL
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onClick(View view) {
        // Ids that match no case fall through and are ignored.
        switch (view.getId()){
            case R.id.logoutButton:
                LOGOUT();
                break;
            case R.id.editProfileButton:
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
                break;
            case R.id.languageChangeButton:
                landguageDialog();
                break;
            case R.id.privacyPolicyButton:
                startActivity(new Intent(getActivity(), PrivacyPolicyWebView.class));
                break;
            case R.id.appPrivacySettingsButton:
                // A fresh privacy dialog is built on the host activity for every tap.
                CustomDialogPrivacy customDialogPrivacy = new CustomDialogPrivacy(getActivity());
                customDialogPrivacy.show();
                break;
            case R.id.changePasswordButton:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.appReviewButton:
                appReview();
                break;
        }
    }

    private void setLocale(Locale locale) {
        // The language code is saved before anything else so it outlives the recreate at the end.
        SharedPrefsUtils.setSavedLanguage(getContext(),locale.getLanguage());
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        configuration.setLocale(locale);
        // API 24 and later pass the updated configuration to createConfigurationContext, while
        // older versions write it into the existing Resources through updateConfiguration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
           getActivity().createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, displayMetrics);
        }
        // Recreating the activity rebuilds it and this fragment, so text is loaded again under the
        // new locale.
        getActivity().recreate();
    }
}
