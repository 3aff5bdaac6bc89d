/*
 * Base for streaming video activities. It relabels the recording screen as streaming and reads the
 * current incident's id, then offers two ways to prepare a stream. createStream asks the app's
 * REST API to start streaming and adds the incident to a comma-separated pending list in shared
 * preferences. createStreamWithoutApi posts a recorder definition straight to the streaming
 * server. Both report success by running the caller's Runnable, and report failure through
 * handleError, which ends in fail() and closes the activity with RESULT_STREAM_FAILED.
 */
package us.ixbebex.selmenex.rule.ui.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.shared.util.AppUtils;

public abstract class VideoStreamAbstract extends VideoAbstract {

    private static final String TAG = VideoStreamAbstract.class.getSimpleName();

    /**
     * Result code that fail() hands back to the launching activity when a stream cannot be set up.
     */
    public static final int RESULT_STREAM_FAILED = 17;

    protected String mIncidentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.video_recording_label)).setText(R.string.video_streaming);
        // Read once here, and createStreamWithoutApi builds its URL and file name from this value,
        // while createStream reads the guid again on each call.
        mIncidentId = CurrentIncident.getInstance().getGuid(this);
    }

    /**
     * onSuccess runs only when the API call succeeds and is skipped if null, and failures go to
     * handleError. The pending-list update below runs as soon as the request is queued, without
     * waiting for the answer.
     */
    protected void createStream(final Runnable onSuccess) {
        BystanderApiV2 bystanderApiV2 = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);
        // The timestamp is sent in whole seconds, and the division truncates: 5999 ms becomes 5.
        bystanderApiV2.startStreaming(AppUtils.getApiKeyHash(), AppUtils.getAppId(this), CurrentIncident.getInstance().getGuid(this), System.currentTimeMillis() / 1000L, new Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }

            @Override
            public void success(Response resp, Response response) {
                if (null != onSuccess) {
                    Log.d(TAG, "api call to start stream successfull");
                    onSuccess.run();
                }
            }
        });
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pendingVideos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A missing key reads as an empty string, which takes the no-comma branch: "" becomes "A",
        // and a later call turns "A" into "A,B". Repeated guids are appended again.
        String pendingVideos = pref.getString("pendingvideos", "");
        // append the incident to the comma-separated list of pending videos
        if (TextUtils.equals(pendingVideos, "")) {
            pendingVideos += CurrentIncident.getInstance().getGuid(this);
        } else {
            pendingVideos += "," + CurrentIncident.getInstance().getGuid(this);
        }
        editor.putString("pendingvideos", pendingVideos);
        // commit() writes synchronously, so the list is stored before this method returns.
        editor.commit();

    }

    /**
     * Creates a recorder for mIncidentId on the streaming server by POSTing a JSON definition
     * whose output file is the incident id plus ".mp4". OkHttp calls back on a background thread,
     * so both outcomes switch to the UI thread before touching the activity.
     */
    protected void createStreamWithoutApi(final Runnable onSuccess) {
        final String url = streamServer() + "/v2/servers/_defaultServer_/vhosts/_defaultVHost_/applications/live/instances/_definst_/streamrecorders/" + mIncidentId;
        try {
            JSONObject values = new JSONObject();
            values.put("recorderName","test");
            values.put("instanceName","_definst_");
            values.put("recorderState","Waiting for stream");
            values.put("defaultRecorder",true);
            values.put("segmentationType","None");
            values.put("baseFile", mIncidentId + ".mp4");
            values.put("fileFormat","MP4");
            values.put("fileVersionDelegateName","com.wowza.wms.livestreamrecord.manager.StreamRecorderFileVersionDelegate");
            values.put("fileTemplate","${BaseFileName}");
            values.put("recordData",true);
            values.put("startOnKeyFrame",false);
            values.put("splitOnTcDiscontinuity",false);
            values.put("option","Version existing file");
            values.put("moveFirstVideoFrameToZero",false);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            Request httpRequest = new Request.Builder().url(url).post(RequestBody.create(JSON, values.toString())).build();
            client.newCall(httpRequest).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleError(e);
                        }
                    });
                }

                @Override
                public void onResponse(final com.squareup.okhttp.Response response) throws IOException {
                    // The body is closed at once because only the status is used. isSuccessful()
                    // still reads the status code (2xx) after the close.
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                onSuccess.run();
                            } else {
                                // A non-2xx reply passes its HTTP status message on to
                                // handleError(String).
                                handleError(response.message());
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // Reached only if building the JSON body fails, before any request is sent.
            handleError(e);
        }
    }

    /** The streaming server; the system property "selmenex.stream_server" points it at a local stand-in. */
    protected static String streamServer() {
        // Falls back to the fixed host and port when the property is unset.
        return System.getProperty("selmenex.stream_server", "http://203.0.113.10:8087");
    }

    /**
     * Prints the stack trace, then forwards the exception's message, or the localized
     * unknown-error text when the message is null.
     */
    protected void handleError(Throwable t) {
        t.printStackTrace();
        handleError(t.getMessage() != null ? t.getMessage() : getString(R.string.unknown_error));
    }

    /**
     * Every error path ends here. The message is not shown, and the activity closes through
     * fail().
     */
    protected void handleError(String errorMsg) {
        fail();
    }

    /**
     * setResult must come before finish() so the result code reaches the launching activity.
     */
    protected void fail() {
        setResult(RESULT_STREAM_FAILED);
        finish();
    }
}
