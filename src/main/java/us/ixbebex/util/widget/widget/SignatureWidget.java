/*
 * Lets a user sign on an InkView and stores the signature as a PNG file whose path is the widget's
 * string value. The FrameLayout holds the ink view and an ImageView that shows the saved or
 * restored signature, and photoUri names the file the PNG is written to. getValue renders and
 * saves the ink, and setValue shows an existing file and points photoUri at it. The touch listener
 * fires the configured action with the path when a stroke ends.
 */
package us.ixbebex.util.widget.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.UUID;

import us.ixbebex.util.BitmapUtil;
import us.ixbebex.util.PhotoUtil;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.model.properties.SignatureProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.view.InkView;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

public class SignatureWidget<T extends _AppPropertiesModel> extends _InputWidget<T, SignatureProperties, FrameLayout, String>
        implements _ActionWidget {
    private Bitmap bmp;
    private final String TAG = SignatureWidget.class.getSimpleName();
    /**
     * Starts as a temporary Uri built from a random UUID, so each widget instance writes to its
     * own file until setValue points it at a given path.
     */
    private Uri photoUri;

    public SignatureWidget(T appProperties, SignatureProperties widgetProperties, FrameLayout view) {
        super(appProperties, widgetProperties, view);

        Log.d(TAG,"signature Widget constructor" + view.getId());
        String guid = UUID.randomUUID().toString();
        photoUri = PhotoUtil.generateTemporaryUriFromGuid(getView().getContext(), guid);
    }

    @Override
    public String getValue() {
        InkView inkView = (InkView) getView().findViewById(R.id.signature_inkview);
        ImageView image = (ImageView) getView().findViewById(R.id.signature_imageView);
        // Nothing new was drawn, so the PNG already at photoUri is returned as is rather than
        // being overwritten with a blank bitmap.
        if (!inkView.isSigned() && image.getVisibility() == View.VISIBLE) {
            return photoUri.getPath(); // the signature given back, still shown
        }

        // The ink is rendered on white and put in the ImageView before isSigned is checked, so an
        // unsigned pad leaves a blank bitmap in the now hidden image.
        bmp = inkView.getBitmap(Color.WHITE);
        image.setImageBitmap(bmp);
        Log.d(TAG, "isSigned : " + inkView.isSigned());
        if(inkView.isSigned())
        {
            image.setVisibility(View.VISIBLE);
        }
        else
        {
            image.setVisibility(View.GONE);
            return null; // not signed: no blank image stands in for a signature
        }

        // Every call that reaches this point rewrites the PNG, so getValueAsString and the action
        // fired at stroke end both save the file as a side effect.
        BitmapUtil.saveBitmapToPng(bmp, photoUri.getPath());

        return photoUri.getPath();
    }

    @Override
    public String getValueAsString() {
        return getValue();
    }

    @Override
    public void setValue(String value) {
        Log.d(TAG, "setting signature value");
        if (value == null) {
            return; // no signature was given
        }
        // Later saves go to this file instead of the temporary one.
        photoUri = Uri.fromFile(new File(value));
        ImageView image = (ImageView) getView().findViewById(R.id.signature_imageView);
        image.setImageBitmap(BitmapFactory.decodeFile(value));
        image.setVisibility(View.VISIBLE);
    }

    @Override
    public void setValueFromString(String value) {
        setValue(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        getView().setEnabled(enabled);
    }

    @Override
    public String getAction() {
        return getWidgetProperties().getDefaultAction();
    }

    @Override
    public String getResultAction() { return getWidgetProperties().getResultAction(); }

    @Override
    public void setupActionPerformer(final ActionPerformer actionPerformer) {
        getView().findViewById(R.id.signature_inkview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // the ink takes the stroke first; its end fires the action with the signature
                boolean handled = view.onTouchEvent(event);
                if (handled && actionPerformer != null && event.getAction() == MotionEvent.ACTION_UP) {
                    actionPerformer.doAction(getAction(), getValueAsString(), getResultAction());
                }
                return handled;
            }
        });
    }
}
