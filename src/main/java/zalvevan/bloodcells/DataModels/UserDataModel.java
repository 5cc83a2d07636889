/*
 * Holds one donor record built from a backend JSON object, keeping every field as the text the
 * backend sent except the covid flag, which becomes a boolean. fromJson reads each known key, and
 * a missing key reads the same as the backend's literal "null", so code that compares with "null"
 * treats both alike. listFromJson applies fromJson to each element of a reply array. The setters
 * let screens change the shared logged-in donor after a successful server update, so the model
 * matches what was sent.
 */
package zalvevan.bloodcells.DataModels;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A donor as the backend sends it. Empty fields hold the literal string "null", as the backend
 * writes them.
 */
public class UserDataModel {
    private String user_phone;
    private String user_name;
    private String user_email;
    private String user_password;
    private String user_blood_group;
    private String user_city;
    private String user_dob;
    private String user_gender;
    private String user_status;
    private String email_status;
    private String photo;
    private String last_photo_modified;
    private String my_contact_privacy;
    private String my_dob_privacy;
    private String my_location_updates;
    private String user_latitude;
    private String user_longitude;
    /**
     * The only field not kept as text; it is false unless the reply's covid_recovered reads
     * "true", ignoring case.
     */
    private boolean covidRecovered;

    public static UserDataModel fromJson(JSONObject json) {
        UserDataModel model = new UserDataModel();
        // A missing key yields "null" rather than a Java null, so callers can call equals on any
        // field without a null check.
        model.user_phone = json.optString("user_phone", "null");
        model.user_name = json.optString("user_name", "null");
        model.user_email = json.optString("user_email", "null");
        model.user_password = json.optString("user_password", "null");
        model.user_blood_group = json.optString("user_blood_group", "null");
        model.user_city = json.optString("user_city", "null");
        model.user_dob = json.optString("user_dob", "null");
        model.user_gender = json.optString("user_gender", "null");
        model.user_status = json.optString("user_status", "null");
        model.email_status = json.optString("email_status", "null");
        model.photo = json.optString("photo", "null");
        model.last_photo_modified = json.optString("last_photo_modified", "null");
        model.my_contact_privacy = json.optString("my_contact_privacy", "null");
        model.my_dob_privacy = json.optString("my_dob_privacy", "null");
        model.my_location_updates = json.optString("my_location_updates", "null");
        model.user_latitude = json.optString("user_latitude", "null");
        model.user_longitude = json.optString("user_longitude", "null");
        // No default is given here, so a missing key yields an empty string, which parses as
        // false; for example, "TRUE" gives true and "1" gives false.
        model.covidRecovered = Boolean.parseBoolean(json.optString("covid_recovered"));
        return model;
    }

    /** The donors of a reply's "donors" array, in order. */
    public static List<UserDataModel> listFromJson(JSONArray array) throws JSONException {
        List<UserDataModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * The phone identifies the donor in the requests shown, sent as user_phone with every update
     * and search.
     */
    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public String getUser_blood_group() {
        return user_blood_group;
    }

    public String getUser_city() {
        return user_city;
    }

    public void setUser_city(String user_city) {
        this.user_city = user_city;
    }

    public String getUser_dob() {
        return user_dob;
    }

    public void setUser_dob(String user_dob) {
        this.user_dob = user_dob;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getEmail_status() {
        return email_status;
    }

    /**
     * The verification screen sets this to "1" once the server accepts the code.
     */
    public void setEmail_status(String email_status) {
        this.email_status = email_status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getLast_photo_modified() {
        return last_photo_modified;
    }

    public void setLast_photo_modified(String last_photo_modified) {
        this.last_photo_modified = last_photo_modified;
    }

    public String getMy_contact_privacy() {
        return my_contact_privacy;
    }

    /**
     * Holds "1" or "0", as the privacy dialog writes it.
     */
    public void setMy_contact_privacy(String my_contact_privacy) {
        this.my_contact_privacy = my_contact_privacy;
    }

    public String getMy_dob_privacy() {
        return my_dob_privacy;
    }

    public void setMy_dob_privacy(String my_dob_privacy) {
        this.my_dob_privacy = my_dob_privacy;
    }

    public String getMy_location_updates() {
        return my_location_updates;
    }

    public void setMy_location_updates(String my_location_updates) {
        this.my_location_updates = my_location_updates;
    }

    public String getUser_latitude() {
        return user_latitude;
    }

    /**
     * Kept as text so it can go into a form unchanged; readers parse it with Double.parseDouble
     * when they need a number.
     */
    public void setUser_latitude(String user_latitude) {
        this.user_latitude = user_latitude;
    }

    public String getUser_longitude() {
        return user_longitude;
    }

    public void setUser_longitude(String user_longitude) {
        this.user_longitude = user_longitude;
    }

    public boolean isCovidRecovered() {
        return covidRecovered;
    }

    public void setCovidRecovered(boolean covidRecovered) {
        this.covidRecovered = covidRecovered;
    }
}
