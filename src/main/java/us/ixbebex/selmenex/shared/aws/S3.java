package us.ixbebex.selmenex.shared.aws;

import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

/**
 * Video uploads to S3.
 */
public class S3 {

    /**
     * Starts uploading the file to the bucket under the key "<guid>.mp4" (the name the videos are
     * downloaded by); the Upload tells when it is done.
     */
    public static Upload uploadFileWithTransferManager(String guid, String path, String bucket) {
        AmazonS3Client s3 = AwsCertificateForCognito.withEndpoint(
                new AmazonS3Client(AwsCertificateForCognito.getInstance().getCredentials()));
        return new TransferManager(s3).upload(bucket, guid + ".mp4", new File(path));
    }
}
