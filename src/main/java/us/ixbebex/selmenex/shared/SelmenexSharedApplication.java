/*
 * Application subclass that starts the shared dependency injector after Android's own base setup
 * has run.
 */
package us.ixbebex.selmenex.shared;

import android.app.Application;

import us.ixbebex.selmenex.shared.dependencies.SelmenexSharedDependencyInjector;

public class SelmenexSharedApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SelmenexSharedDependencyInjector.init(this);
    }
}
