/*
 * Intent service that removes this device's topic subscription through AwsSns.unsubscribe, after
 * the parent class has handled the intent. It is started by startIntentService, and repeated
 * starts are queued and handled one at a time.
 */
package com.amazon.sns.push;

import android.content.Context;
import android.content.Intent;

import us.ixbebex.selmenex.shared.aws.AwsSns;

public class UnsubscribeFromTopicIntentService extends SnsIntentService {

    public UnsubscribeFromTopicIntentService() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        AwsSns.unsubscribe(this);
    }

    /**
     * Starts this service to perform action. If
     * the service is already performing a task this action will be queued.
     *
     *
     * @see IntentService
     */
    public static void startIntentService(Context context) {
        Intent intent = new Intent(context, UnsubscribeFromTopicIntentService.class);
        context.startService(intent);
    }

}
