/*
 * Gives widget views one FrameLayout root. Either the passed, already inflated view becomes its
 * only child and lends it its layout params, or getLayoutResId() is inflated into it; either way
 * bindViews runs last.
 */
package us.ixbebex.util.widget.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A widget's own view: it wraps an inflated view, or inflates getLayoutResId() itself, then binds
 * its child views.
 */
public abstract class _WidgetView extends FrameLayout {

    public _WidgetView(View inflatedView) {
        super(inflatedView.getContext());
        if (inflatedView.getLayoutParams() != null) {
            setLayoutParams(inflatedView.getLayoutParams());
        }
        addView(inflatedView);
        bindViews();
    }

    public _WidgetView(Context context) {
        super(context);
        inflateAndBind();
    }

    public _WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateAndBind();
    }

    public _WidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateAndBind();
    }

    @TargetApi(21)
    public _WidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateAndBind();
    }

    private void inflateAndBind() {
        // This runs from the constructor, so getLayoutResId and bindViews run on a subclass before
        // its own field initializers have run; they must not rely on subclass fields.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        bindViews();
    }

    protected void bindViews() {
    }

    protected abstract @LayoutRes int getLayoutResId();
}
