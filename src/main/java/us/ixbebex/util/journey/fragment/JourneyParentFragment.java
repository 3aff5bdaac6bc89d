/*
 * Hosts a JourneyFragment as a child fragment inside a FrameLayout and exposes it through the
 * _JourneyActivity contract. The static helpers build an argument bundle that is passed unchanged
 * to the child JourneyFragment, so both read the same keys. The root FrameLayout also serves as
 * the parent view for snack bars.
 */
package us.ixbebex.util.journey.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import us.ixbebex.util.journey.R;
import us.ixbebex.util.journey.activity._JourneyActivity;

/**
 * Fragment hosting a {@link JourneyFragment}.
 */
public class JourneyParentFragment extends Fragment implements _JourneyActivity
{
    private static final String TAG = JourneyParentFragment.class.getSimpleName();
    /**
     * The same tag is used when adding the child and when looking it up in getJourneyFragment.
     */
    public static final String journeyFragmentTag = JourneyFragment.class.getName();
    private static JourneyParentFragment _self;

    private FrameLayout rootView;

    public static JourneyParentFragment newInstance(Bundle args)
    {
        JourneyParentFragment frag = new JourneyParentFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Keys are JourneyFragment.Extras names, so JourneyFragment reads them directly. passedInValue
     * and resultAction are stored as explicit nulls.
     */
    public static Bundle setupArguments(int journeyId, boolean storeSession)
    {
        Bundle arg = new Bundle();
        arg.putInt(JourneyFragment.Extras.journeyId.name(), journeyId);
        arg.putBoolean(JourneyFragment.Extras.storeSession.name(), storeSession);
        arg.putString(JourneyFragment.Extras.passedInValue.name(), null);
        arg.putString(JourneyFragment.Extras.resultAction.name(), null);
        return arg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.journey_parent_fragment, container, false);
        rootView = (FrameLayout) view;
        // After a configuration change the child fragment manager restores the JourneyFragment
        // itself. Adding it again would create a second copy under the same tag.
        if (savedInstanceState == null)
        {
            getChildFragmentManager().beginTransaction()
                                .add(R.id.container,
                                     Fragment.instantiate(getContext(), JourneyFragment.class.getName(), getArguments()),
                                     journeyFragmentTag)
                                .commit();
        }

        return view;
    }

    /**
     * Returns null before onCreateView has run.
     */
    public FrameLayout getSnackBarParent()
    {
        return rootView;
    }

    @Override
    public JourneyFragment getJourneyFragment()
    {
        // The add transaction is committed asynchronously, so this returns null until it has
        // executed.
        return (JourneyFragment) getChildFragmentManager().findFragmentByTag(journeyFragmentTag);
    }

    protected enum Arguments
    {
        className,
        tag,
        args
    }

    /**
     * Receives activity results.
     */
    public interface ActivityResultHandler
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Receives permission request results.
     */
    public interface RequestPermissionsResultHandler
    {
        void onRequestPermissionsResult(int requestCode, @NonNull String
                permissions[], @NonNull int[] grantResults);
    }

}
