/*
 * Shows the sessions stored by SessionUtil as a list, in the reverse of the order findAll returns
 * them. Tapping a row starts JourneyActivity for that session and waits for a result; an OK result
 * is passed through to the host activity, which then finishes. A long press asks for confirmation
 * and deletes the session from both the adapter's list and SessionUtil storage, and the third such
 * deletion also offers to delete all the rest. The adapter is created empty in onViewCreated and
 * reloaded in every onResume, so the list reflects sessions saved while another screen was open.
 */
package us.ixbebex.util.journey.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import us.ixbebex.util.AlertUtil;
import us.ixbebex.util.adapter.RecyclerArrayAdapter;
import us.ixbebex.util.journey.R;
import us.ixbebex.util.journey.activity.JourneyActivity;
import us.ixbebex.util.journey.adapter.SessionAdapter;
import us.ixbebex.util.journey.model.answer.Session;
import us.ixbebex.util.journey.util.SessionUtil;

public class SessionsFragment extends Fragment
        implements RecyclerArrayAdapter.OnItemClickListener<Session>
{
    /**
     * Matched in onActivityResult to recognise the journey's result.
     */
    private static final int REQUEST_JOURNEY = 1;
    private ViewGroup vRoot;
    private RecyclerView vRecycler;
    private SessionAdapter mAdapter;
    /**
     * Counts confirmed single deletions over this fragment's life. It is never reset, so the
     * delete-all prompt appears at most once per instance.
     */
    private int mRemovedCounter = 0;

    public static SessionsFragment newInstance(boolean showNewSession)
    {
        SessionsFragment sessionsFragment = new SessionsFragment();
        sessionsFragment.setArguments(newArguments(showNewSession));
        return sessionsFragment;
    }

    public static Bundle newArguments(boolean showNewSession)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Arguments.showNewSession.name(), showNewSession);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_sessions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must be non-null, so the fragment has to be created with newInstance or
        // given a newArguments bundle.
        final boolean showNewSession =
                getArguments().getBoolean(Arguments.showNewSession.name());

        vRoot = (ViewGroup) view.findViewById(R.id.root_view);
        vRecycler = (RecyclerView) view.findViewById(R.id.sessions_recycler);

        // Starts with no items. The real list arrives in onResume, which runs after onViewCreated.
        mAdapter = new SessionAdapter(null, showNewSession);

        vRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        vRecycler.setAdapter(mAdapter);

        // Plain clicks go to this fragment's onItemClicked. On the new-session row the session
        // passed is null.
        mAdapter.setOnItemClickListener(this);

        mAdapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemClickListener<Session>()
        {
            @Override
            public void onItemClicked(final Session session)
            {
                // Deletes one session per confirmation; on the third deletion, offers to delete all
                AlertUtil.showConfirmDialog(getActivity(),
                                            getString(R.string.delete_session_confirm),
                                            null,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface,
                                                                    int which)
                                                {
                                                    ++mRemovedCounter;
                                                    // Removes the session from the list the adapter
                                                    // shows and from storage, then redraws the whole
                                                    // list.
                                                    mAdapter.getItems().remove(session);
                                                    SessionUtil.remove(session, getContext());
                                                    mAdapter.notifyDataSetChanged();
                                                    // Only exactly the third deletion qualifies. Later
                                                    // deletions never reach the delete-all prompt.
                                                    if (mRemovedCounter == 3
                                                            && mAdapter.getItemCount() > 0)
                                                    {
                                                        AlertUtil.showConfirmDialog(getActivity(),
                                                                                    getString(
                                                                                            R.string.delete_all_sessions_confirm),
                                                                                    null,
                                                                                    new DialogInterface.OnClickListener()
                                                                                    {
                                                                                        @Override
                                                                                        public
                                                                                        void onClick(
                                                                                                DialogInterface
                                                                                                        dialogInterface,
                                                                                                int which)
                                                                                        {
                                                                                            // Takes the first item each time and removes it from
                                                                                            // the list and from storage, so the list shrinks by
                                                                                            // one per pass until getActualItemCount reports
                                                                                            // zero.
                                                                                            while
                                                                                                (mAdapter
                                                                                                         .getActualItemCount()
                                                                                                         > 0)
                                                                                            {
                                                                                                Session
                                                                                                        session =
                                                                                                        mAdapter.getItems()
                                                                                                                .get(
                                                                                                                        0);
                                                                                                mAdapter.getItems()
                                                                                                        .remove(
                                                                                                                session);
                                                                                                SessionUtil
                                                                                                        .remove(
                                                                                                                session,
                                                                                                                getContext());
                                                                                            }
                                                                                            // A single notify after the loop redraws the list
                                                                                            // once, not once per removed session.
                                                                                            mAdapter.notifyDataSetChanged();
                                                                                        }
                                                                                    });
                                                    }
                                                }
                                            });
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // findAll returns a map. Its values are copied into a new list, so reversing the list
        // leaves the map untouched.
        ArrayList<Session> sessions = new ArrayList<>(SessionUtil.findAll(getContext()).values());
        Collections.reverse(sessions);
        // Replacing the items on each resume reloads from storage, so in-memory removals are kept
        // only because they were also written through SessionUtil.
        mAdapter.setItems(sessions);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_JOURNEY && resultCode == Activity.RESULT_OK)
        {
            // Forwards the journey's result data to this activity's caller and closes it, so a
            // finished journey also ends this screen.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClicked(Session session)
    {
        // For the new-session row the session is null.
        Intent intent = JourneyActivity.newIntent(0, session, getContext());
        startActivityForResult(intent, REQUEST_JOURNEY);
    }

    private enum Arguments
    {
        showNewSession
    }
}
