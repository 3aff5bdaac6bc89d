package us.ixbebex.selmenex.shared.aws;

import android.content.Context;
import android.content.Intent;

/**
 * An {@link IntentService} that sets up AWS Cognito authentication, then immediately runs a simple AWS test
 */
public class CognitoTestIntentService extends CognitoIntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        SimpleDB.test();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CognitoTestIntentService.class);
        context.startService(intent);
    }


}
