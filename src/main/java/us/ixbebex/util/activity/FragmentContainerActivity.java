/*
 * Generic single-fragment host. The static factories pack a fragment's class name, tag and
 * argument bundle into intent extras keyed by the Arguments constant names. onCreate reads them
 * back, instantiates the fragment reflectively and adds it to the container. Subclasses reuse
 * setupArguments to fill their own intents.
 */
package us.ixbebex.util.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import us.ixbebex.util.FragmentUtil;
import us.ixbebex.utils.R;

public class FragmentContainerActivity extends AppCompatActivity {

    private FrameLayout rootView;

    public static Intent newIntent(Fragment fragment, Context context) {
        // Only the fragment's class, tag and arguments travel with the intent; the passed instance
        // itself is not used, and a new one is created in the target activity.
        return newIntent(fragment.getClass(), FragmentUtil.getTagName(fragment), fragment.getArguments(), context);
    }

    public static Intent newIntent(Class<? extends Fragment> fragmentClass, String tag, Bundle arguments, Context context) {
        return newIntent(FragmentContainerActivity.class, fragmentClass, tag, arguments, context);
    }

    /**
     * The activity class parameter lets subclasses reuse this launch path for themselves.
     */
    public static Intent newIntent(Class<? extends FragmentContainerActivity> activity, Class<? extends Fragment> fragmentClass, String tag, Bundle arguments, Context context) {
        Intent result = new Intent(context, activity);
        setupArguments(fragmentClass, tag, arguments, result);
        return result;
    }

    public static void setupArguments(Class<? extends Fragment> fragmentClass, String tag, Bundle arguments, Intent intent) {
        // The class name is stored as a string so that onCreate can rebuild the fragment with
        // Fragment.instantiate.
        intent.putExtra(Arguments.className.name(), fragmentClass.getName());
        intent.putExtra(Arguments.tag.name(), tag);
        intent.putExtra(Arguments.args.name(), arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        initViews();

        // Skipped on recreation, because the fragment manager restores the fragment added earlier
        // and adding it again would create a second copy.
        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
            // get the class name
            String className = getIntent().getExtras().getString(Arguments.className.name());
            String tag = getIntent().getExtras().getString(Arguments.tag.name());
            // A missing args extra yields null arguments for the new fragment.
            Bundle args = getIntent().getExtras().getBundle(Arguments.args.name());

            // instantiate new instance
            Fragment fragment = Fragment.instantiate(this, className, args);

            // show the new fragment
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, tag)
                    .commit();
        }
    }

    private void initViews() {
        rootView = (FrameLayout) findViewById(R.id.container);
    }

    /**
     * Snackbars here attach to the container frame that holds the fragment.
     */
    public FrameLayout getSnackBarParent() {
        return rootView;
    }

    /**
     * The constant names double as intent extra keys through name().
     */
    protected enum Arguments {
        className,
        tag,
        args
    }
}
