/*
 * Contract for widgets that trigger actions: the host supplies an ActionPerformer to receive the
 * action, an optional value and a result action.
 */
package us.ixbebex.util.widget.widget.behavior;

import android.support.annotation.Nullable;

public interface _ActionWidget {
    interface ActionPerformer {
        void doAction(
                String action,
                @Nullable String value,
                String resultAction
        );
    }

    void setupActionPerformer(ActionPerformer actionPerformer);

    String getAction();
    String getResultAction();
}
