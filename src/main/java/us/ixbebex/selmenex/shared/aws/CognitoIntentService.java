/*
 * Runs Cognito setup on the IntentService worker thread for every intent it receives, ignoring the
 * intent's contents.
 */
package us.ixbebex.selmenex.shared.aws;

import android.app.IntentService;
import android.content.Intent;

/**
 * An {@link IntentService} that sets up AWS Cognito authentication
 */
public class CognitoIntentService extends IntentService {
    private static final String INTENT = "COGNITO_INTENT_SERVICE";

    public CognitoIntentService() {
        // IntentService uses this name for its worker thread.
        super(INTENT);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        AwsCertificateForCognito.getInstance().setup();
    }
}
