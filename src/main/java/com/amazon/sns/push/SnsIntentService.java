/*
 * Base service that gives subclasses an SNS client built from the credentials held by the Cognito
 * certificate singleton, plus a wrapper around that client. The sns and snsClientWrapper fields
 * stay null until setupSnsClient succeeds.
 */
package com.amazon.sns.push;

import com.amazon.sns.tools.AmazonSNSClientWrapper;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;

import timber.log.Timber;

import us.ixbebex.selmenex.shared.aws.AwsCertificateForCognito;
import us.ixbebex.selmenex.shared.aws.CognitoIntentService;

public class SnsIntentService extends CognitoIntentService {
    protected AmazonSNS sns;
    protected AmazonSNSClientWrapper snsClientWrapper;

    /**
     * Returns false and leaves both fields unset if getting credentials throws; returns true once
     * the client, wrapper and endpoint are all set.
     */
    protected boolean setupSnsClient() {
        try {
            sns = new AmazonSNSClient(AwsCertificateForCognito.getInstance().getCredentials());
        } catch (Exception e) {
            Timber.e("failed loading credentials");
            e.printStackTrace();
            return false;
        }
        snsClientWrapper = new AmazonSNSClientWrapper(sns);
        sns.setEndpoint("https://sns.us-east-1.amazonaws.com");
        return true;
    }

}
