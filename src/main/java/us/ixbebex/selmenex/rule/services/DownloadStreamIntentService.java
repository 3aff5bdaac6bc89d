/*
 * Downloads each video named in a comma-separated pending list from an S3 bucket into the public
 * DCIM/Camera folder, and removes a name from that list when its download completes. The list
 * lives in the shared preferences "pendingVideos" under the key "pendingvideos", where the stream
 * screen appends each streamed incident and the boot receiver looks, so a name
 * stays pending until its own transfer reports COMPLETED. Nothing happens without an active or
 * connecting network, and the list is kept for a later start. Transfers run asynchronously, so
 * onHandleIntent returns before they finish and the listeners update preferences later.
 */
package us.ixbebex.selmenex.rule.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.ixbebex.selmenex.shared.aws.AwsCertificateForCognito;
import us.ixbebex.selmenex.shared.aws.CognitoIntentService;

/**
 * At the moment this class only takes care of download missing videos from S3
 */
public class DownloadStreamIntentService extends CognitoIntentService {

    private static final String INTENT = "DownloadStreamIntentService";
    private final String TAG = DownloadStreamIntentService.class.getSimpleName();
    @Override
    protected void onHandleIntent(Intent intent) {
        // The base class's handling runs before the shared Cognito credentials are fetched on the
        // next line.
        super.onHandleIntent(intent);

        // S3 client with the Cognito credentials
        CognitoCredentialsProvider credentialsProvider = AwsCertificateForCognito.getInstance().getCredentials();
        final AmazonS3 s3 = AwsCertificateForCognito.withEndpoint(new AmazonS3Client(credentialsProvider));

        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network and counts as disconnected.
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        if(isConnected)
        {
            final SharedPreferences pref = getApplicationContext().getSharedPreferences("pendingVideos", Context.MODE_PRIVATE);
            final String fileNames = pref.getString("pendingvideos", "");
            Log.d(TAG, fileNames);
            final SharedPreferences.Editor editor = pref.edit();

            // For example the stored string "a,b" yields downloads of keys a.mp4 and b.mp4 into
            // DCIM/Camera/a.mp4 and DCIM/Camera/b.mp4; an empty list yields no download.
            final List<String> fileNamess = Arrays.asList(TextUtils.split(fileNames, ","));

            for (final String fileName: fileNamess)
            {
                String DCIMPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                final File mVideo = new File(DCIMPath+"/Camera/"+fileName+".mp4");


                // Each file gets its own TransferUtility built over the single S3 client.
                TransferUtility transferUtility = new TransferUtility(s3, getApplicationContext());

                TransferObserver transferObserver = transferUtility.download(
                        "selmenex-quadrant2-us-videos",     /* The bucket to download from */
                        fileName+".mp4",    /* The key for the object to download */
                        mVideo        /* The file to download the object to */
                );

                // Attach a listener to the observer to get state update and progress notifications
                transferObserver.setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        if(state == TransferState.COMPLETED)
                        {
                            Log.d(TAG, "download completed");

                            // remove from the current pending list so earlier completions are kept
                            List<String> temp = new ArrayList<String>();
                            // With "a,b,c" stored and b completing, the joined result is "a,c";
                            // List.remove drops only the first matching entry, so a name stored
                            // twice stays listed once.
                            temp.addAll(Arrays.asList(pref.getString("pendingvideos", "").split(",")));
                            temp.remove(fileName);
                            String tempString = TextUtils.join(",", temp);

                            editor.putString("pendingvideos", tempString);
                            // commit writes synchronously, so the next completion's reread sees
                            // this removal.
                            editor.commit();

                            String DCIMPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                            File mVideo = new File(DCIMPath+"/Camera/"+fileName+".mp4");

                            // The media scanner broadcast makes the new file visible to gallery
                            // apps.
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mVideo)));
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {

                        Log.d("test", "download error");
                    }

                });
            }
        }
        else
        {
            Log.d(TAG, "not connected to internet");
        }
    }

    /**
     * No extras are sent; the work depends only on the stored list and on connectivity.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, DownloadStreamIntentService.class);
        ctx.startService(intent);
    }
}
