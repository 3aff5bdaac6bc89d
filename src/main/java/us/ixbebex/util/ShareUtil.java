package us.ixbebex.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.ixbebex.utils.R;

/**
 * Utility class for showing a dialog for sharing text
 */
public class ShareUtil {
    /**
     * Show a dialog with all the options for sharing. All prioritized shares will be inserted at top of list, and created with the
     * specified defaultShareText. If defaultShareText is null, only apps containing a match to the prioritized share array will be included
     */
    public static void showDialog(String defaultShareText, String emailSubjectText, String emailBodyText, Activity activity, String... prioritizedApps) {
        Map<String, String> prioritizedShares = new HashMap<>();
        for (String prioritizedApp : prioritizedApps) {
            prioritizedShares.put(prioritizedApp, null);
        }
        showDialog(defaultShareText, emailSubjectText, emailBodyText, activity, prioritizedShares);
    }

    /**
     * Show a dialog with all the options for sharing. All prioritized shares will be inserted at top of list, and created with the
     * specified defaultShareText or mapped share text. If defaultShareText is null, only apps containing a match to the prioritized
     * shares will be included
     */
    public static void showDialog(String defaultShareText, String emailSubjectText, String emailBodyText, Activity activity, Map<String, String> prioritizedShares) {
        // get resolve info
        Intent baseIntent = new Intent();
        baseIntent.setAction(Intent.ACTION_SEND);
        baseIntent.setType("text/plain");
        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(baseIntent, 0);

        // set the basics
        baseIntent.setType("message/rfc822");

        // build targeted intents
        List<LabeledIntent> prioritizedIntents = new ArrayList<>();
        List<LabeledIntent> otherIntents = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {

            String packageName = resolveInfo.activityInfo.packageName;
            PackageManager pm = activity.getPackageManager();
            boolean isPrioritized = false;
            String prioritizedShareText = null;
            if (prioritizedShares != null) {
                for (String name : prioritizedShares.keySet()) {
                    if (packageName.contains(name)) {
                        isPrioritized = true;
                        prioritizedShareText = prioritizedShares.get(name);
                    }
                }
            }
            if (!isPrioritized && defaultShareText == null) {
                continue;
            }
            boolean isEmailIntent = packageName.contains("android.gm") || packageName.contains("email");
            String shareText = prioritizedShareText != null ? prioritizedShareText : defaultShareText;
            boolean isBaseIntent = !isPrioritized && baseIntent.getPackage() == null;
            Intent componentIntent = isBaseIntent ? baseIntent : new Intent();
            componentIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
            componentIntent.setAction(Intent.ACTION_SEND);
            if (isEmailIntent) {
                componentIntent.setType("message/rfc822");
                shareText = emailBodyText != null ? emailBodyText : shareText;
                componentIntent.putExtra(Intent.EXTRA_TEXT, ViewUtil.parseHtmlCompat(shareText));
                componentIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubjectText);
            } else if (packageName.equals("com.android.mms")) {
                componentIntent.setType("vnd.android-dir/mms-sms");
                componentIntent.putExtra("sms_body", shareText);
            } else {
                componentIntent.setType("text/plain");
                componentIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            if (isBaseIntent) {
                baseIntent.setPackage(packageName);
            } else {
                LabeledIntent labeledIntent = new LabeledIntent(componentIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon);
                if (isPrioritized) {
                    prioritizedIntents.add(labeledIntent);
                } else {
                    otherIntents.add(labeledIntent);
                }
            }
        }

        // add any key ordered intents to front
        ArrayList<LabeledIntent> joinedIntents = new ArrayList<>();
        joinedIntents.addAll(prioritizedIntents);
        joinedIntents.addAll(otherIntents);

        // convert intentList to array; where no app took the base intent (no default text, or every app
        // prioritized), the first listed intent is the chooser's own, so no bare email intent is offered
        Intent target = baseIntent.getPackage() == null && !joinedIntents.isEmpty() ? joinedIntents.remove(0) : baseIntent;
        Intent intent = Intent.createChooser(target, activity.getResources().getString(R.string.share_via));
        LabeledIntent[] extraIntents = joinedIntents.toArray(new LabeledIntent[joinedIntents.size()]);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        activity.startActivity(intent);
    }
}
