/*
 * Inflates widget_signature and wires its clear button, then wraps the FrameLayout in a
 * SignatureWidget. The view must be a FrameLayout that holds the ink view, button and image ids
 * used here.
 */
package us.ixbebex.util.widget.widget;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.SignatureProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.view.InkView;

public class SignatureWidgetBuilder<T extends _AppPropertiesModel>
        extends _ViewWidgetBuilder<T, SignatureProperties, SignatureWidget<T>> {
    private final String TAG = SignatureWidgetBuilder.class.getSimpleName();
    public SignatureWidgetBuilder() {
        super(R.layout.widget_signature);
    }

    @Override
    public _Widget<T, SignatureProperties, ? extends View> buildWidget(T appProperties,
                                                                       SignatureProperties widgetProperties,
                                                                       View view,
                                                                       BuildWidgetInfo<T> buildInfo) {
        FrameLayout rootview = (FrameLayout) view;
        // These views are final so the click listener can reach them; the widget itself looks up
        // the ink view and image again by id.
        final InkView inkView = (InkView) rootview.findViewById(R.id.signature_inkview);
        ImageButton button = (ImageButton) rootview.findViewById(R.id.signature_button);
        final ImageView image = (ImageView) rootview.findViewById(R.id.signature_imageView);
        // Clearing sets the image to INVISIBLE, not VISIBLE. The next getValue then finds no
        // signature and no visible image, falls through, sets the image to GONE and returns null.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inkView.clear();
                image.setVisibility(View.INVISIBLE);
                Log.d(TAG, "setting signature invisible visible");

            }
        });
        return new SignatureWidget<>(appProperties, widgetProperties, rootview);
    }

    @Override
    public String getType() { return WidgetType.signature.name(); }

    @Override
    public Class<SignatureProperties> getWidgetPropertiesClass() { return SignatureProperties.class;}
}
