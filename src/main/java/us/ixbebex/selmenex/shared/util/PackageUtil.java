/*
 * Shares the app. showShareDialog builds the share text and opens ShareUtil's dialog, while
 * shareTwitter and shareFacebook open those services' share pages in a viewer through view. The
 * dialog needs an activity, so setup keeps one to use when the caller passes some other context.
 */
package us.ixbebex.selmenex.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

import org.aclu.mobile.justice.ne.R;

import us.ixbebex.util.ShareUtil;

/**
 * Sharing the app: the share prompt (through ShareUtil) and the Twitter and Facebook share pages.
 */
public class PackageUtil {

    /**
     * A weak reference lets the kept activity be garbage-collected once it is gone; get then
     * returns null and no dialog is shown.
     */
    private static WeakReference<Activity> shareHost = new WeakReference<>(null);

    /** Keeps the activity the share dialog opens over when it is asked for from another context. */
    public static void setup(Activity activity) {
        shareHost = new WeakReference<>(activity);
    }

    public static void showShareDialog(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : shareHost.get();
        if (activity == null) {
            return;
        }
        // The share text and share URL strings are joined with one space, and that same string is
        // passed to ShareUtil twice, with the app name between.
        String text = context.getString(R.string.share_text) + " " + context.getString(R.string.share_url);
        ShareUtil.showDialog(text, context.getString(R.string.app_name), text, activity, "twitter", "facebook");
    }

    public static void shareTwitter(Context context, int textId, int urlId) {
        // appendQueryParameter encodes the text and URL, so spaces or ampersands in the strings do
        // not break the query.
        view(context, Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .appendQueryParameter("text", context.getString(textId))
                .appendQueryParameter("url", context.getString(urlId)).build());
    }

    public static void shareFacebook(Context context) {
        view(context, Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", context.getString(R.string.share_url)).build());
    }

    private static void view(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A context that is not an activity can start the viewer only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
