/*
 * Lists saved sessions in a RecyclerView, optionally preceded by a "new session" row at position
 * 0. getItem and getItemCount shift positions by one when that row is shown, so callers work in
 * adapter positions while the backing list holds only sessions. Each bound row stores its Session
 * as the root view's tag, and the click and long-click listeners read it back from there, so the
 * tag is what links a row to its data.
 */
package us.ixbebex.util.journey.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import us.ixbebex.util.adapter.RecyclerArrayAdapter;
import us.ixbebex.util.journey.R;
import us.ixbebex.util.journey.model.answer.Session;

public class SessionAdapter
        extends RecyclerArrayAdapter<Session, SessionAdapter.SessionHolder>
{
    /**
     * When true, adapter position 0 is the new-session row and backing item n sits at position n +
     * 1.
     */
    private boolean mShowNewSession;
    private OnItemClickListener<Session> mOnItemClickListener;
    private OnItemClickListener<Session> mOnItemLongClickListener;
    /**
     * Shows day name, day, month, year, 24-hour time and zone in the device locale.
     */
    private SimpleDateFormat dateFormat;

    public SessionAdapter(List<Session> items, boolean showNewSession)
    {
        super(items);
        mShowNewSession = showNewSession;
        dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.getDefault());
    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final SessionHolder vh = new SessionHolder(LayoutInflater.from(parent.getContext())
                                                                 .inflate(
                                                                         R.layout.item_session,
                                                                         parent, false));

        // Listeners are set once per holder and read the tag only at click time, so they follow
        // whatever row the holder has been rebound to.
        vh.getRootView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mOnItemClickListener != null)
                {
                    // The tag is null on the new-session row, so the listener then receives null.
                    Session session = (Session) vh.getRootView().getTag();
                    mOnItemClickListener.onItemClicked(session);
                }
            }
        });

        vh.getRootView().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                if (mOnItemLongClickListener != null)
                {
                    Session session = (Session) vh.getRootView().getTag();
                    // A long press on the new-session row is not consumed. Returning false lets
                    // the event carry on.
                    if (session != null)
                    {
                        mOnItemLongClickListener.onItemClicked(session);
                        return true;
                    }
                }
                return false;
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(SessionHolder holder, int position)
    {
        String title = null;
        String date = null;
        if (mShowNewSession && position == 0)
        {
            title = holder.getRootView().getContext().getString(R.string.new_session);
            // Holders are recycled, so the tag is cleared here. Otherwise a Session from an
            // earlier binding would reach the listeners.
            holder.getRootView().setTag(null);
        }
        else
        {
            Session session = getItem(position);
            holder.getRootView().setTag(session);
            // A null or empty name leaves title null, so the date alone fills the title line.
            if (!TextUtils.isEmpty(session.getName()))
            {
                title = session.getName();
            }
            date = dateFormat.format(session.getDate());
        }
        // Without a title, the date takes the title's place
        holder.getTitle().setText(TextUtils.isEmpty(title) ? date : title);
        // The second line shows the date only when a real title exists. For the new-session row,
        // date is null, so that line is blank.
        holder.getDate().setText(TextUtils.isEmpty(title) ? null : date);
    }

    @Override
    public Session getItem(int position)
    {
        // With the row shown, position 3 reads backing item 2. onBindViewHolder never asks for
        // position 0 in that case, which would map to -1.
        return super.getItem(position - (mShowNewSession ? 1 : 0));
    }

    @Override
    public int getItemCount()
    {
        // Two sessions with the row shown give a count of three.
        return super.getItemCount() + (mShowNewSession ? 1 : 0);
    }

    public void setOnItemClickListener(OnItemClickListener<Session> listener)
    {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener<Session> listener)
    {
        mOnItemLongClickListener = listener;
    }

    static class SessionHolder
            extends RecyclerView.ViewHolder
    {
        private View vRoot;
        private TextView vTitle;
        private TextView vDate;

        SessionHolder(View itemView)
        {
            super(itemView);

            vRoot = itemView;
            vTitle = (TextView) itemView.findViewById(R.id.session_title);
            vDate = (TextView) itemView.findViewById(R.id.session_date);
        }

        public View getRootView()
        {
            return vRoot;
        }

        public TextView getTitle()
        {
            return vTitle;
        }

        public TextView getDate()
        {
            return vDate;
        }
    }
}
