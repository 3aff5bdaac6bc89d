/*
 * Intent service that subscribes this device's stored SNS endpoint to a topic. startIntentService
 * queues the work. onHandleIntent first lets the parent handle the intent, then reads the saved
 * device ARN and passes it to AwsSns.subscribeToTopic.
 */
package com.amazon.sns.push;

import android.content.Context;
import android.content.Intent;

import us.ixbebex.selmenex.shared.aws.AwsSns;

public class SubscribeToTopicIntentService extends SnsIntentService {

    public SubscribeToTopicIntentService() {
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String deviceArn =  AwsSns.getDeviceArn(this);
        AwsSns.subscribeToTopic(this, deviceArn);
    }

    /**
     * Starts this service to perform action. If
     * the service is already performing a task this action will be queued.
     *
     *
     * @see IntentService
     */
    public static void startIntentService(Context context) {
        Intent intent = new Intent(context, SubscribeToTopicIntentService.class);
        context.startService(intent);
    }


}
