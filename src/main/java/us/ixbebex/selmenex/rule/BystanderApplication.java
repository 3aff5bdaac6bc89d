package us.ixbebex.selmenex.rule;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application: sets up what every screen and service reads before anything starts.
 */
public class BystanderApplication extends Application {

    public static BystanderApplication getInstance(Context context) {
        return (BystanderApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs once the startup permissions are granted.
     */
    public void initFluffy() {
    }
}
