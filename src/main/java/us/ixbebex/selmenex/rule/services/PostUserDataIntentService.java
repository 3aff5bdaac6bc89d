/*
 * Keeps the user's profile in an internal JSON file and posts it to the server when it has
 * changed. send saves the item, mirrors its fields into default shared preferences, and starts the
 * service; the service reloads the file, skips the post when the updated flag is set, and after a
 * status 1 reply sets the flag and saves again. A failed or rejected post leaves the flag clear,
 * so the next start retries with the saved data.
 */
package us.ixbebex.selmenex.rule.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import retrofit.client.Response;

import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.api.model.UserInfoItem;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.FileUtils;
import us.ixbebex.selmenex.shared.util.FlipResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;

public class PostUserDataIntentService extends IntentService {

    private static final String TAG = "PostUserDataIntentService";
    private static final String FILENAME = "userInfo.json";

    /**
     * The name argument is ignored; the fixed tag names the worker thread.
     */
    public PostUserDataIntentService(String name) {
        super(TAG);
    }

    public PostUserDataIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BystanderApiV2 service = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);

        // The item comes from the file rather than the intent, so send must save before starting
        // the service.
        UserInfoItem userInfoItem = load(this);

        // no need to send if info has already been sent
        if(userInfoItem.isUpdated()) {
            return;
        }

        Response response;

        try {
            response = service.saveUserSettings(
                    AppUtils.getApiKeyHash(),
                    AppUtils.getAppId(this),
                    userInfoItem.getName(),
                    userInfoItem.getPhoneNumber(),
                    userInfoItem.getEmail(),
                    userInfoItem.getPostalCode()
            );
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        FlipResponseMessage responseMessage = RestUtils.getResponseStatus(response);
        Log.d("m00", "flip! "+responseMessage.getMessage());

        if(responseMessage.getStatus() == 1) {
            // Marking and saving the item only on status 1 is what stops later runs from posting
            // the same data again.
            userInfoItem.setUpdated(true);
            save(this, userInfoItem);
        }
    }

    /**
     * Persist JSON string to file
     */
    public static void save(Context context, UserInfoItem userInfoItem) {

        Gson gson = new Gson();
        String json = gson.toJson(userInfoItem);

        // The whole item, including its updated flag, is serialized, so the flag survives between
        // runs.
        FileUtils.saveInternalString(context, json, FILENAME);
    }

    /**
     * Load info from JSON file
     */
    public static UserInfoItem load(Context context) {

        String itemJsonString = FileUtils.openInternalString(context, FILENAME);

        UserInfoItem userInfoItem;
        // A null or empty string yields a new default UserInfoItem instead of being parsed.
        if(itemJsonString != null && itemJsonString.length() != 0) {
            Gson gson = new Gson();
            userInfoItem = gson.fromJson(itemJsonString, UserInfoItem.class);

        } else {
            userInfoItem = new UserInfoItem();
        }
        return userInfoItem;
    }

    public static void send(Context context, UserInfoItem userInfoItem) {

        // save user data to internal file
        PostUserDataIntentService.save(context, userInfoItem);

        // store preference keys values
        PostUserDataIntentService.updateUserPreferences(context, userInfoItem);

        // start the post process
        PostUserDataIntentService.start(context);
    }

    public static void updateUserPreferences(Context context, UserInfoItem userInfoItem) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The empty-string concatenation turns each key into its string form, and commit writes
        // all four values synchronously.
        editor.putString(""+PreferenceKeys.USER_NAME, userInfoItem.getName());
        editor.putString(""+PreferenceKeys.PHONE_NUMBER, userInfoItem.getPhoneNumber());
        editor.putString(""+PreferenceKeys.EMAIL_ADDRESS, userInfoItem.getEmail());
        editor.putString(""+PreferenceKeys.USER_ZIP, userInfoItem.getPostalCode());
        editor.commit();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PostUserDataIntentService.class);
        // No extras are needed; the service reads everything from the file.
        context.startService(intent);
    }

}
