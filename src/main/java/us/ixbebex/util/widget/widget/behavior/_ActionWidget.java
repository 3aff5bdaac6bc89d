package us.ixbebex.util.widget.widget.behavior;

import android.support.annotation.Nullable;

public interface _ActionWidget {
    interface ActionPerformer {
        void doAction(
                String action,
                String resultAction,
                @Nullable String actionJson
        );
    }

    void setupActionPerformer(ActionPerformer actionPerformer);

    String getAction();
    String getResultAction();
}
