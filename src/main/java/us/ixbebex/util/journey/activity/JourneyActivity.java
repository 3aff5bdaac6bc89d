/*
 * Journey host activity. Its static factories build intents that make FragmentContainerActivity
 * create a JourneyFragment under a fixed tag. The arguments come from JourneyFragment.newArguments
 * for a journey id plus either a session or a store-session flag, and optionally a passed-in value
 * and a result action. The fixed tag lets getJourneyFragment and onBackPressed find that fragment.
 * Permission and activity results are fanned out to every handler in two lists, which are created
 * after super.onCreate and stay null until then.
 */
package us.ixbebex.util.journey.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import us.ixbebex.util.activity.FragmentContainerActivity;
import us.ixbebex.util.journey.fragment.JourneyFragment;
import us.ixbebex.util.journey.model.answer.Session;

/**
 * Activity that hosts a JourneyFragment to run a specific Journey.
 */
public class JourneyActivity extends FragmentContainerActivity implements _JourneyActivity {

    private static final String TAG = JourneyActivity.class.getSimpleName();
    private List<RequestPermissionsResultHandler> mRequestPermissionResultHandlers;
    private List<ActivityResultHandler> mActivityResultHandlers;

    /**
     * Fixed tag shared by every journey intent and every lookup in this class.
     */
    public static final String journeyFragmentTag = JourneyFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestPermissionResultHandlers = new ArrayList<>();
        mActivityResultHandlers = new ArrayList<>();
    }

    /**
     * Session-based launch with no passed-in value or result action.
     */
    public static Intent newIntent(int journeyId, Session session, Context context) {
        return newIntent(journeyId, session, context, JourneyActivity.class);
    }

    /**
     * The activity class lets subclasses launch themselves with the same fragment arguments.
     */
    public static Intent newIntent(int journeyId, Session session, Context context, Class<? extends JourneyActivity> activityClass) {
        Intent result = new Intent(context, activityClass);
        setupArguments(JourneyFragment.class, journeyFragmentTag, JourneyFragment.newArguments(journeyId, session), result);
        Log.d(TAG, "new intent1 ");
        return result;
    }

    /**
     * Starts a journey by id with no session; storeSession is forwarded into the fragment
     * arguments.
     */
    public static Intent newIntent(int journeyId, boolean storeSession, Context context) {
        return newIntent(journeyId, storeSession, context, JourneyActivity.class, null, null);
    }

    public static Intent newIntent(int journeyId, boolean storeSession, Context context, Class<? extends JourneyActivity> activityClass, String passedInValue, String resultAction) {
        Intent result = new Intent(context, activityClass);
        setupArguments(JourneyFragment.class, journeyFragmentTag, JourneyFragment.newArguments(journeyId, storeSession, passedInValue, resultAction), result);
        return result;
    }
    public static Intent newIntent(int journeyId, boolean storeSession, Context context, Class<? extends JourneyActivity> activityClass, String passedInValue, String resultAction, Session session) {
        Intent result = new Intent(context, activityClass);
        setupArguments(JourneyFragment.class, journeyFragmentTag, JourneyFragment.newArguments(journeyId, storeSession, passedInValue, resultAction, session), result);
        return result;
    }

    public static Intent newIntent(int journeyId, Session session, Context context, Class<? extends JourneyActivity> activityClass, String passedInValue, String resultAction) {
        Intent result = new Intent(context, activityClass);
        setupArguments(JourneyFragment.class, journeyFragmentTag, JourneyFragment.newArguments(journeyId, session, passedInValue, resultAction), result);
        return result;
    }

    @Override
    public JourneyFragment getJourneyFragment() {
        // Returns null until a fragment with the fixed tag has been added.
        return (JourneyFragment) getSupportFragmentManager().findFragmentByTag(journeyFragmentTag);
    }

    /**
     * Routes to the journey fragment's back press location: "home" finishes the activity,
     * anything else is performed as an action; without one, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "back pressed");
        JourneyFragment journeyFragment = (JourneyFragment)getSupportFragmentManager()
                .findFragmentByTag(journeyFragmentTag);
        if(journeyFragment.getBackPressLocation() != null){
            if(journeyFragment.getBackPressLocation().equals("home")){
                journeyFragment.getActivity().finish();
            } else {
                // The location is passed to performAction as the action, with null for both extra
                // values, against the current node.
                journeyFragment.performAction(journeyFragment.getBackPressLocation(), null, null, journeyFragment.getCurrentNode());
            }
        } else {
            // Without a location, the default handling pops the back stack or finishes the
            // activity.
            super.onBackPressed();
        }
    }

    /**
     * Live list; handlers added here receive each permission result after the superclass has
     * processed it.
     */
    public List<RequestPermissionsResultHandler> getRequestPermissionResultHandlers() {
        return mRequestPermissionResultHandlers;
    }

    public List<ActivityResultHandler> getActivityResultHandlers() {
        return mActivityResultHandlers;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("test-00", "on request permission result in journey activity");
        // Every handler receives every result, because nothing filters by request code here.
        for(RequestPermissionsResultHandler handler : mRequestPermissionResultHandlers) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("test-00", "on ActivityResult in journey activity");
        // As with permissions, each registered handler sees each activity result, whatever its
        // request code.
        for(ActivityResultHandler handler : mActivityResultHandlers){
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface RequestPermissionsResultHandler {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public interface ActivityResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent result);
    }

}
