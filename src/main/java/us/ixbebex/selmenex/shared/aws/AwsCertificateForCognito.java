package us.ixbebex.selmenex.shared.aws;

import android.util.Log;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;

public class AwsCertificateForCognito
{
    private static final String IDENTITY_POOL_ID = "us-east-1:YOUR_IDENTITY_POOL_ID";
    private static final String ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
    private static final String UNAUTH_ROLE_ARN = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_UNAUTH_ROLE";
    private static CognitoCredentialsProvider cognitoProvider = null;

    private static AwsCertificateForCognito m_singleton = new AwsCertificateForCognito();

    public boolean setup()
    {
        boolean success = true;
        try
        {
            if (cognitoProvider == null)
            {
                // Create a credentials provider, or use the existing provider.
                cognitoProvider = new CognitoCredentialsProvider(ACCOUNT_ID, IDENTITY_POOL_ID, UNAUTH_ROLE_ARN, null, Regions.US_EAST_1);
            }
        }
        catch (Exception exception)
        {
            Log.e("AWS", "" + exception.getMessage());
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
}
