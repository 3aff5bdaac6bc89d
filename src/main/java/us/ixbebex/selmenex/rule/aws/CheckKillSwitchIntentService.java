/*
 * Asks the remote store, at most once a day, whether the app has been switched off, and opens the
 * kill screen when it has. start() is the entry point: it checks a stored "killed" preference and
 * the time of the last check, and only then starts the service, which queries SimpleDB and records
 * the check time.
 */
package us.ixbebex.selmenex.rule.aws;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import us.ixbebex.selmenex.rule.KilledActivity;
import us.ixbebex.selmenex.shared.aws.CognitoIntentService;
import us.ixbebex.selmenex.shared.aws.SimpleDB;

public class CheckKillSwitchIntentService extends CognitoIntentService {

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		
		try {
			if (SimpleDB.isKillSwitchOn()) {
				KilledActivity.start(getApplicationContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the check time is not saved, so the next start() tries again instead of
			// waiting a day.
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Saved after any check that ran without throwing, whether or not the switch was on.
		editor.putLong("LAST_TIME_CHECKED_FOR_KILL", System.currentTimeMillis());
		editor.commit();
	}
	
	public static void start(Context context) {
		// a killed app shows its kill screen at every start
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("killed", false)) {
			// When the "killed" preference is true, the remote check is skipped altogether.
			KilledActivity.start(context);
			return;
		}
		// 86400000 ms is 24 hours; with no stored time the default of 0 makes the check run at
		// once.
		Long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("LAST_TIME_CHECKED_FOR_KILL", 0);
		// check at most once per day
		if (lastUpdateTime + 86400000L < System.currentTimeMillis()) {
			Intent intent = new Intent(context, CheckKillSwitchIntentService.class);
			context.startService(intent);
		}
	}
}
