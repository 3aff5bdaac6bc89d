/*
 * Persists a pending witness-mode toggle as JSON in internal storage and sends it to the server
 * from the IntentService worker thread. Callers use send(), which saves the toggle and then starts
 * the service. onHandleIntent reloads that same file, so the file is the only state passed between
 * the two. The isUpdated flag marks a toggle as still pending: the request is made only while it
 * is false, and the file is rewritten with it set to true once a response status has been read.
 */
package us.ixbebex.selmenex.rule.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import retrofit.client.Response;

import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.api.model.WitnessModeToggle;
import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.FileUtils;
import us.ixbebex.selmenex.shared.util.FlipResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;

public class WitnessModeIntentService extends IntentService
{
    private static final String TAG = WitnessModeIntentService.class.getSimpleName();
    /**
     * save() and load() both use this name, so the service reads whatever toggle was last saved.
     */
    private static final String FILENAME = "witnessModeToggle.json";

    public WitnessModeIntentService(String name)
    {
        super("WitnessModeIntentService");
    }

    public WitnessModeIntentService()
    {
        super("WitnessModeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService runs this on its worker thread, so the blocking Retrofit call below stays
        // off the main thread.
        BystanderApiV2 service = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);

        // Reads the toggle stored by send(). When nothing is stored, load() returns a new
        // WitnessModeToggle instead of null.
        WitnessModeToggle witnessModeToggle = WitnessModeIntentService.load(this);
        if (! witnessModeToggle.isUpdated())
        {
            Response response;
            try
            {
                // Concatenating with an empty string turns the state into its string form for the
                // request.
                response = service.toggleWitnessMode(
                        AppUtils.getApiKeyHash(),
                        AppUtils.getAppId(this),
                        witnessModeToggle.getLatitude(),
                        witnessModeToggle.getLongitude(),
                        "" + witnessModeToggle.getState(),
                        AwsSns.getDeviceArn(this)
                );
            }
            catch (Exception e)
            {
                // The return skips the save, so isUpdated stays false on disk and the next start
                // of the service repeats the same request.
                e.printStackTrace();

                return;
            }

            // Status 1 and every other status both store the toggle as updated, so only an
            // exception in the call above keeps it pending.
            FlipResponseMessage flipResponseMessage = RestUtils.getResponseStatus(response);
            Log.d("m00", "flip! " + flipResponseMessage.getMessage());
            if (flipResponseMessage.getStatus() == 1)
            {

                witnessModeToggle.setUpdated(true);
                WitnessModeIntentService.save(this, witnessModeToggle);
            }
            else
            {
                witnessModeToggle.setUpdated(true);
                WitnessModeIntentService.save(this, witnessModeToggle);
            }
        }
    }

    public static void save(Context context, WitnessModeToggle witnessModeToggle)
    {
        Gson gson = new Gson();
        String json = gson.toJson(witnessModeToggle);
        FileUtils.saveInternalString(context, json, FILENAME);
    }

    /**
     * A missing or empty file gives a default toggle rather than null. Malformed JSON would
     * surface as a Gson parse exception.
     */
    public static WitnessModeToggle load(Context context)
    {
        String json = FileUtils.openInternalString(context, FILENAME);

        WitnessModeToggle witnessModeToggle;
        if (json == null || json.length() == 0)
        {
            witnessModeToggle = new WitnessModeToggle();
        }
        else
        {
            Gson gson = new Gson();
            witnessModeToggle = gson.fromJson(json, WitnessModeToggle.class);
        }

        return witnessModeToggle;
    }

    /**
     * The order is required: onHandleIntent reads the toggle from the file, not from the intent,
     * so it must be on disk before the service starts.
     */
    public static void send(Context context, WitnessModeToggle witnessModeToggle)
    {
        WitnessModeIntentService.save(context, witnessModeToggle);
        WitnessModeIntentService.start(context);
    }

    /**
     * The intent carries no extras; all input comes from the saved file.
     */
    public static void start(Context context)
    {
        Intent i = new Intent(context, WitnessModeIntentService.class);
        context.startService(i);
    }

}
