/*
 * Shows the thank-you screen. start puts a flag in the intent, and onCreate reads it (false if
 * absent) to choose ThankYouBase's alternate text, placing that fragment in R.id.container. Back
 * finishes the activity at once.
 */
package us.ixbebex.selmenex.rule.ui.thankyou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import us.ixbebex.selmenex.rule.R;

public class ThankYouActivity extends FragmentActivity {
	 private static final String USE_ALT_THANK_YOU_KEY = "USE_ALT_THANK_YOU_KEY";

	private ThankYouBase fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic);
		fragment = ThankYouBase.newInstance(getIntent().getBooleanExtra(USE_ALT_THANK_YOU_KEY, false));
		// The transaction is added to the back stack, but onBackPressed never pops it.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}
	
	public static void start(Context context, boolean useAltThankYou) {
		Intent intent = new Intent(context, ThankYouActivity.class);
		intent.putExtra(USE_ALT_THANK_YOU_KEY, useAltThankYou);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Finish directly instead of popping the fragment back stack
		finish();
	}
}
