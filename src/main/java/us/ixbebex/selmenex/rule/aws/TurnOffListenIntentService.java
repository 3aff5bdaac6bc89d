/*
 * Stops this device listening by passing its endpoint ARN to SimpleDB.turnOffListen from a
 * background service started with an empty intent; any failure is printed and dropped.
 */
package us.ixbebex.selmenex.rule.aws;

import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.aws.CognitoIntentService;
import us.ixbebex.selmenex.shared.aws.SimpleDB;

public class TurnOffListenIntentService extends CognitoIntentService {

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);

		Timber.d("m00 ... %s", AwsSns.getDeviceArn(this));

		try {
			// The ARN is looked up again here rather than reused from the log line, and an
			// exception is only printed, with no retry.
			SimpleDB.turnOffListen(AwsSns.getDeviceArn(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void start(Context context) {
		Intent intent = new Intent(context, TurnOffListenIntentService.class);
		context.startService(intent);
	}
}
