package us.ixbebex.selmenex.shared.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.aclu.mobile.justice.ne.R;

/**
 * The plain brand: tiles with a caption and an icon (a tile tagged "on" is selected), and the app's icon as its logo.
 */
public class BrandingDelegateDefault implements BrandingDelegate {

    private final Activity activity;

    public BrandingDelegateDefault(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ViewGroup setupMainButton(int id, String caption, int iconResId, String viewTag) {
        ViewGroup tile = (ViewGroup) activity.findViewById(id);
        if (tile != null) {
            ((TextView) tile.findViewById(R.id.caption)).setText(caption);
            ((ImageView) tile.findViewById(R.id.icon)).setImageResource(iconResId);
            tile.setTag(viewTag);
            tile.setSelected("on".equals(viewTag));
        }
        return tile;
    }

    @Override
    public void loadAppLogo() {
        ImageView logo = (ImageView) activity.findViewById(R.id.main_logo);
        if (logo != null) {
            logo.setImageResource(activity.getApplicationInfo().icon);
        }
    }
}
