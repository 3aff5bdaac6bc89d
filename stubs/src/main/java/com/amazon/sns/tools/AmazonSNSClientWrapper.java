/*
 * Stand-in for the SNS mobile-push sample's client wrapper (outside code that is not served): the
 * app only makes one around its SNS client; its calls go to the client itself.
 */
package com.amazon.sns.tools;

import com.amazonaws.services.sns.AmazonSNS;

public class AmazonSNSClientWrapper {

    public AmazonSNSClientWrapper(AmazonSNS snsClient) {
    }
}
