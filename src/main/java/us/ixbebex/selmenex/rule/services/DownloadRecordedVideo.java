/*
 * Starts one asynchronous S3 download of a fixed object into the device's public camera folder,
 * using Cognito credentials built from the class constants. The transfer runs through
 * TransferUtility, so the method returns before the file arrives. The attached listener only logs
 * errors and ignores state and progress changes.
 */
package us.ixbebex.selmenex.rule.services;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

public class DownloadRecordedVideo {

    /**
     * Passed in this order to CognitoCredentialsProvider, together with a null authenticated role
     * ARN and the US East 1 region.
     */
    private static final String ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
    private static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
    private static final String UNAUTH_ROLE_ARN = "YOUR_UNAUTH_ROLE_ARN";
    private static final String TAG = DownloadRecordedVideo.class.getSimpleName();

    public static void downloadVideoFromS3(Context context)
    {

        String DCIMPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        // Every call targets the same DCIM/Camera/temp.mp4 path, so a later download writes to the
        // file an earlier one used.
        File mVideo = new File(DCIMPath+"/Camera/temp.mp4");

        CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProvider(
                ACCOUNT_ID,
                IDENTITY_POOL_ID,
                UNAUTH_ROLE_ARN,
                null,
                Regions.US_EAST_1
        );

        AmazonS3 s3 = new AmazonS3Client(credentialsProvider);
        TransferUtility transferUtility = new TransferUtility(s3, context);

        // The returned observer tracks this one transfer; without the listener set on it, a failed
        // download produces no log line.
        TransferObserver transferObserver = transferUtility.download(
                "selmenex-quadrant2-us-videos",     /* The bucket to download from */
                "sample.mp4",    /* The key for the object to download */
                mVideo        /* The file to download the object to */
        );

        // Attach a listener to the observer to get state update and progress notifications
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {

                Log.d(TAG, "download error");
            }

        });

    }
}
