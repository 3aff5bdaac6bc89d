/*
 * Lazily builds and caches app-wide services on a single injector that init creates from the
 * application. getInstance returns null until init has run, and init replaces the whole injector,
 * dropping any services already cached. Each getter is synchronized, so concurrent first calls
 * share one instance. The listening status is built on the same GCM manager that its getter
 * returns.
 */
package us.ixbebex.selmenex.rule.common;

import android.content.Context;

import us.ixbebex.selmenex.rule.BystanderApplication;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.dependencies.SelmenexSharedDependencyInjector;
import us.ixbebex.selmenex.shared.location.LocationUtils;

public class SelmenexRuleDependencyInjector extends SelmenexSharedDependencyInjector {
    private static SelmenexRuleDependencyInjector instance;

    private GoogleCloudMessagingManager googleCloudMessagingManager;
    private LocationUtils locationUtils;
    private CustomSettings customSettings;
    private ListeningStatusDefault listeningStatus;
    private AudioRecorder audioRecordingState;
    private MenuGlobal menuGlobal;
    /**
     * The application, passed to the audio recorder as its context.
     */
    private Context mContext;

    public SelmenexRuleDependencyInjector(BystanderApplication application) {
        super(application);
        this.mContext = application;
    }

    public static synchronized void init(BystanderApplication application) {
        // Calling init again discards every service built so far.
        instance = new SelmenexRuleDependencyInjector(application);
    }

    public static synchronized SelmenexRuleDependencyInjector getInstance() {
        return instance;
    }

    public synchronized LocationUtils getLocationUtils() {
        if (locationUtils == null) {
            locationUtils = new LocationUtils();
        }
        return locationUtils;
    }

    public synchronized CustomSettings getCustomSettings() {
        if (customSettings == null) {
            customSettings = new CustomSettings();
        }
        return customSettings;
    }

    public synchronized GoogleCloudMessagingManager getGoogleCloudMessagingManager() {
        if (googleCloudMessagingManager == null) {
            // Uses the application field inherited from SelmenexSharedDependencyInjector.
            googleCloudMessagingManager = new GoogleCloudMessagingManager(application);
        }
        return googleCloudMessagingManager;
    }

    public synchronized ListeningStatusDefault getListeningStatus() {
        if (listeningStatus == null) {
            // Built on the manager from the getter above, so both objects share one GCM manager
            // instance.
            listeningStatus = new ListeningStatusDefault(application, getGoogleCloudMessagingManager());
        }
        return listeningStatus;
    }

    public synchronized AudioRecorder getAudioRecordingState() {
        if (audioRecordingState == null) {
            // The recorder gets the application context, not an activity context.
            audioRecordingState = new AudioRecorder(mContext);
        }
        return audioRecordingState;
    }

    public synchronized MenuGlobal getMenuGlobal() {
        if (menuGlobal == null) {
            menuGlobal = new MenuGlobal();
        }
        return menuGlobal;
    }
}
