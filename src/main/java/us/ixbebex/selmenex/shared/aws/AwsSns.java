/*
 * Holds one SNS client and the device's topic subscription. getInstance() builds the client lazily
 * from the Cognito credentials present at its first call, so Cognito setup should finish before
 * any SNS use. subscribeToTopic() first removes any stored subscription, then subscribes the
 * device endpoint to the configured topic. It saves the new subscription ARN in the default
 * preferences, which is where unsubscribe() looks for it. The device ARN is kept in a separate
 * preferences file named after the app id. pushMessageToTarget() publishes JSON-structured
 * messages to one target.
 */
package us.ixbebex.selmenex.shared.aws;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;

import timber.log.Timber;

import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

/**
 * SNS helper methods
 */
public class AwsSns
{
    /**
     * Cached client; after creation it keeps the credentials provider it was given.
     */
    private static AmazonSNSClient sns = null;


    public static AmazonSNSClient getInstance()
    {
        if (sns == null)
        {
            sns = AwsCertificateForCognito.withEndpoint(new AmazonSNSClient(AwsCertificateForCognito.getInstance().getCredentials()));
        }
        return sns;
    }



    public static void subscribeToTopic(Context context, String deviceArn)
    {
        // Unsubscribing first means at most one subscription ARN is stored and the old one is
        // dropped on the server too.
        unsubscribe(context);


        // Rejects null, empty and one-character ARNs, including the empty default that
        // getDeviceArn() returns.
        if (deviceArn != null && deviceArn.length() > 1)
        {
            SubscribeResult result = getInstance().subscribe(CustomSettings.getTopicArn(context), "application", deviceArn);
            if (result != null)
            {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();

                // Written to the default preferences, the same file unsubscribe() reads from.
                editor.putString(PreferenceKeys.SUBSCRIPTION_ARN + "", result.getSubscriptionArn());
                editor.commit();
                Timber.d("m00 ... SUBSCRIBED!\ndevice: %s\nsubscription: %s", deviceArn, result.getSubscriptionArn());
            }

        }
    }

    /**
     * Unlike the two-argument overload, this neither removes an earlier subscription nor stores
     * the result.
     */
    public static void subscribeToTopic(Context context, String appArn, String topicArn)
    {
        SubscribeRequest subRequest = new SubscribeRequest(topicArn, "application", appArn);
        getInstance().subscribe(subRequest);
    }

    public static String getDeviceArn(Context context)
    {
        // Mode 0 opens a private preferences file named after the app id, separate from the
        // default preferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences(CustomSettings.getAppId() + "", 0);
        // Returns "" rather than null when no ARN has been saved.
        return sharedPreferences.getString(PreferenceKeys.APPLICATION_ARN + "", "");
    }

    public static void saveDeviceArn(Context context, String appArn)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CustomSettings.getAppId() + "", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PreferenceKeys.APPLICATION_ARN + "", appArn);
        editor.commit();
    }



    public static void unsubscribe(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String subscriptionArn = preferences.getString(PreferenceKeys.SUBSCRIPTION_ARN + "", null);
        // With nothing stored, no SNS call is made, but the log line still runs and prints null.
        if (subscriptionArn != null)
        {
            getInstance().unsubscribe(subscriptionArn);

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(PreferenceKeys.SUBSCRIPTION_ARN + "");
            editor.commit();
        }

        Timber.d("m00 ... UNSUBSCRIBED!\nsubscription: %s\n", subscriptionArn);
    }


    /** @return false when the message could not be published */
    public static boolean pushMessageToTarget(String targetArn, String subject, String message)
    {
        PublishRequest pr = new PublishRequest();
        pr.setTargetArn(targetArn);
        pr.setSubject(subject);
        pr.setMessage(message);
        // The "json" structure requires the message to be a JSON object keyed by protocol, like
        // the one built by PushSnsIntentService.
        pr.setMessageStructure("json");

        try
        {
            getInstance().publish(pr);
        }
        catch(Exception snsException)
        {
            snsException.printStackTrace();
            // Errors are printed and reported only through the false result.
            return false;
        }
        Timber.d("m00 ... %s", targetArn);
        return true;
    }


}
