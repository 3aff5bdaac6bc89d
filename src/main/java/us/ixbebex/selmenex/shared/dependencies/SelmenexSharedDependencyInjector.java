/*
 * Holds one process-wide instance built from the Application; init must run before getInstance,
 * which returns null until then, and the Cognito certificate object is created on first request
 * and reused afterwards.
 */
package us.ixbebex.selmenex.shared.dependencies;

import android.app.Application;

import us.ixbebex.selmenex.shared.aws.AwsCertificateForCognito;

public class SelmenexSharedDependencyInjector {
    protected final Application application;
    private static SelmenexSharedDependencyInjector instance;
    private AwsCertificateForCognito awsCertificateForCognito;

    public SelmenexSharedDependencyInjector(Application application) {
        this.application = application;
    }

    /**
     * Each call replaces the previous instance, together with any certificate it had already
     * created.
     */
    public synchronized static void init(Application application) {
        instance = new SelmenexSharedDependencyInjector(application);
    }

    public synchronized static SelmenexSharedDependencyInjector getInstance() {
        return instance;
    }

    public synchronized AwsCertificateForCognito getAwsCertificateForCognito() {
        if (awsCertificateForCognito == null) {
            awsCertificateForCognito = new AwsCertificateForCognito();
        }
        return awsCertificateForCognito;
    }
}
