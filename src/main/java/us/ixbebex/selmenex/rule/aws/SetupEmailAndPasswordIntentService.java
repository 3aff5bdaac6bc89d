/*
 * Passes an app id, an email address, a password and a second address to SimpleDB from a
 * background service. start() packs them as string extras keyed by the login-field constants, and
 * onHandleIntent hands the whole intent on unchanged.
 */
package us.ixbebex.selmenex.rule.aws;

import android.content.Context;
import android.content.Intent;

import us.ixbebex.selmenex.shared.aws.CognitoIntentService;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeLoginField;

public class SetupEmailAndPasswordIntentService extends CognitoIntentService {

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);

		// Nothing here catches exceptions, so any unchecked exception from SimpleDB leaves the
		// handler.
		SimpleDB.setupEmailAndPassword(intent);

	}
	
	public static void start(Context context, String appId, String emailAddress, String password, String emailAddressTo) {
		Intent intent = new Intent(context, SetupEmailAndPasswordIntentService.class);
		// Keys are the string forms of the enum constants, and SimpleDB must read them back under
		// the same names.
		intent.putExtra("" + MobileJusticeLoginField.APP_ID, appId);
		intent.putExtra("" + MobileJusticeLoginField.EMAIL_ADDRESS, emailAddress);
		intent.putExtra("" + MobileJusticeLoginField.PASSWORD, password);
		intent.putExtra("" + MobileJusticeLoginField.EMAIL_ADDRESS_TO, emailAddressTo);
		context.startService(intent);
	}
}
