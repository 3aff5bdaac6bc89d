/*
 * Contract for tracking and switching the listening state and for showing, wording and cancelling
 * its status notification.
 */
package us.ixbebex.selmenex.shared.dependencies;

import android.content.Context;

public interface ListeningStatus {
    boolean isListeningIsOn();

    void setListeningIsOn(boolean listeningIsOn);

    void turnOnListening();

    void turnOffListening();

    String getTickerText(Context context);

    void setupNotification(Context context);

    void cancelNotification();
}
