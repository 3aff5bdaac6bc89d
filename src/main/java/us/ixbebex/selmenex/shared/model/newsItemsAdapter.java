/*
 * Backs a list view of news items: each row shows a title, content text and an icon chosen by the
 * item's content type, replaced by the item's own picture through Glide when it has an image URL.
 * Rows reuse recycled views through a ViewHolder kept in each view's tag, and positions index
 * straight into the list passed to the constructor.
 */
package us.ixbebex.selmenex.shared.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.aclu.mobile.justice.ne.R;

import us.ixbebex.selmenex.rule.api.model.rest.NewsItem;
import us.ixbebex.selmenex.shared.enums.NotificationItemType;

public class newsItemsAdapter extends BaseAdapter {
    public static boolean g_IsScrolling = false;

    private List<NewsItem> mNewsItems;
    private LayoutInflater mInflater;
    /**
     * Caches a row's child views so recycled rows skip repeated findViewById lookups.
     */
    private final static class ViewHolder {
        TextView mMessage;
        ImageView mIcon;
        ImageButton mShare;
        TextView mMessageContent;
    }
    private final Context context;

    public newsItemsAdapter(Context context, List<NewsItem> newsItems) {
        this.context = context;
        mNewsItems = newsItems;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mNewsItems == null ? 0 : mNewsItems.size();
    }
    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a new row is inflated and wired up; a recycled row gets its holder back from the
        // tag set here.
        if (convertView == null) {
            // With a null parent the layout's root layout parameters are not applied when
            // inflating.
            convertView = mInflater.inflate(R.layout.notification_list_item, null);
            holder = new ViewHolder();
            holder.mMessage = (TextView) convertView.findViewById(R.id.notification_message);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.notification_icon);
            holder.mShare = (ImageButton) convertView.findViewById(R.id.notification_share);
            holder.mMessageContent = (TextView) convertView.findViewById(R.id.notification_message_content);
            holder.mShare.setTag(position);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mMessage.setText(mNewsItems.get(position).getTitle());
        holder.mMessageContent.setText(mNewsItems.get(position).getContent());

        final NotificationItemType notificationType = mNewsItems.get(position).getType();
        // Defaults to the message icon, used for text and any other type; audio, video and link
        // each get their own.
        int iconImageId = R.drawable.notification_list_icon_message;
        if (notificationType == NotificationItemType.audio) {
            iconImageId = R.drawable.notification_list_icon_audio;
        } else if (notificationType == NotificationItemType.video) {
            iconImageId = R.drawable.notification_list_icon_video;
        } else if (notificationType == NotificationItemType.link) {
            iconImageId = R.drawable.notification_list_icon_www;
        }

        // Set on every bind, this is the image a row shows when its item has no image URL.
        holder.mIcon.setImageDrawable(ContextCompat.getDrawable(context, iconImageId));

        // A null or empty URL skips the load; otherwise Glide center-crops the picture into the
        // icon view in place of the type icon.
        if (mNewsItems.get(position).getImageUrl() != null && !mNewsItems.get(position).getImageUrl().equals("")) {
            Glide.with(context)
                    .load(mNewsItems.get(position).getImageUrl())
                    .centerCrop()
                    .into(holder.mIcon);
        }

        return convertView;
    }

    @Override
    public NewsItem getItem(int position) {
        return mNewsItems.get(position);
    }
}
