/*
 * Static view helpers that do not depend on each other: HTML parsing across API levels, hiding the
 * soft keyboard, tinting a drawable, and applying a typeface through a view tree. The asset-path
 * font overload loads the typeface once and hands it to the overload that walks the views.
 */
package us.ixbebex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ViewUtil {

    @SuppressWarnings("deprecation")
    public static Spanned parseHtmlCompat(String html) {
        // From Android N on, fromHtml needs a mode, and legacy mode keeps the spacing of the older
        // one-argument call used below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static Drawable getTintedDrawable(@DrawableRes int drawableResId, @ColorInt int color, Context context) {
        // mutate gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource; wrap lets setTint work on older API levels.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /** Sets the font from the app's assets on the view and every TextView under it. */
    public static void setFontForView(View view, String fontAssetPath) {
        setFontForView(view, Typeface.createFromAsset(view.getContext().getAssets(), fontAssetPath));
    }

    public static void setFontForView(View view, Typeface typeface) {
        // Any TextView subclass, such as a Button or EditText, takes the typeface; groups are
        // walked depth-first; other views are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontForView(group.getChildAt(i), typeface);
            }
        }
    }
}
