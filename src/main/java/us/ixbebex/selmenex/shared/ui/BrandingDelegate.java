package us.ixbebex.selmenex.shared.ui;

import android.view.ViewGroup;

/**
 * How a dashboard shows the app's brand: its main tiles and its logo.
 */
public interface BrandingDelegate {

    /** Fills the tile with the caption and icon and tags it; returns the tile, or null when the screen has none. */
    ViewGroup setupMainButton(int id, String caption, int iconResId, String viewTag);

    void loadAppLogo();
}
