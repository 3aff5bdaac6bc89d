/*
 * Keeps one process-wide Cognito credentials provider that other AWS code reads when it builds its
 * clients. setup() creates the provider on the shared instance the first time it succeeds.
 * isCredentialsSet() and getCredentials() only read the provider, so setup() must have succeeded
 * before callers get a non-null provider. withEndpoint() sends any AWS client to the address in a
 * system property when that property is set. It is used both for the Cognito identity and STS
 * clients made here and for clients built elsewhere.
 */
package us.ixbebex.selmenex.shared.aws;

import android.util.Log;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;

public class AwsCertificateForCognito
{
    private static final String IDENTITY_POOL_ID = "us-east-1:YOUR_IDENTITY_POOL_ID";
    private static final String ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
    private static final String UNAUTH_ROLE_ARN = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_UNAUTH_ROLE";
    /**
     * Static, so all callers share one provider; it stays null until setup() succeeds.
     */
    private static CognitoCredentialsProvider cognitoProvider = null;

    /** System property with the URL of a local stand-in of the AWS services; unset, the SDK's own endpoints stay. */
    public static final String AWS_ENDPOINT_PROPERTY = "selmenex.aws_endpoint";

    private static AwsCertificateForCognito m_singleton = new AwsCertificateForCognito();

    public boolean setup()
    {
        boolean success = true;
        try
        {
            // The provider is built once; later calls return true without rebuilding it.
            if (cognitoProvider == null)
            {
                // Create a credentials provider, or use the existing provider.
                cognitoProvider = System.getProperty(AWS_ENDPOINT_PROPERTY) == null
                        ? new CognitoCredentialsProvider(ACCOUNT_ID, IDENTITY_POOL_ID, UNAUTH_ROLE_ARN, null, Regions.US_EAST_1)
                        : new CognitoCredentialsProvider(ACCOUNT_ID, IDENTITY_POOL_ID, UNAUTH_ROLE_ARN, null,
                                withEndpoint(new AmazonCognitoIdentityClient(new AnonymousAWSCredentials())),
                                withEndpoint(new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials())));
            }
        }
        catch (Exception exception)
        {
            // Concatenating with an empty string logs the text "null" when the exception has no
            // message.
            Log.e("AWS", "" + exception.getMessage());
            // On failure the provider stays null, so isCredentialsSet() reports false and a later
            // setup() call tries again.
            success = false;
        }

        return success;
    }

    public static AwsCertificateForCognito getInstance()
    {
        return m_singleton;
    }


    public boolean isCredentialsSet()
    {
        return (cognitoProvider != null);
    }

    public CognitoCredentialsProvider getCredentials()
    {
        return cognitoProvider;
    }

    /** Points the client at the AWS stand-in when AWS_ENDPOINT_PROPERTY is set. */
    public static <T extends AmazonWebServiceClient> T withEndpoint(T client)
    {
        // The property is read on every call, so changing it affects only clients configured
        // afterwards.
        if (System.getProperty(AWS_ENDPOINT_PROPERTY) != null)
        {
            client.setEndpoint(System.getProperty(AWS_ENDPOINT_PROPERTY));
        }
        return client;
    }
}
