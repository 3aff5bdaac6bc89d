/*
 * Maps menu item ids to the screens or system actions they open. It returns whether the id was
 * recognised, so a caller can fall back to its own handling. A separate coordinate check encodes a
 * fixed point to the SimpleDB coordinate form and back, builds a bounding box around it and logs
 * the corners.
 */
package us.ixbebex.selmenex.rule.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.ui.video.VideoAbstract;
import us.ixbebex.selmenex.rule.webview.WebPage;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.location.GeoLocation;
import us.ixbebex.selmenex.shared.location.LocationUtils;
import us.ixbebex.selmenex.shared.ui.NewsItemsActivity;

public class MenuGlobal
{

    public boolean menuAction(int id, Context context)
    {
        // Starts true and is cleared only by the final else, so any listed id counts as handled,
        // including one whose branch does nothing.
        boolean ret = true;

        if (id == R.id.menu_record)
        {
            Intent intent = VideoAbstract.newIntent(context, true, true);
            context.startActivity(intent);
        }
        else if (id == R.id.main_logo)
        {
            String orgUrl = context.getString(R.string.org_url);
            // An empty org_url resource makes the logo tap do nothing, but it still returns true.
            if (orgUrl.length() > 0)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(orgUrl));
                context.startActivity(i);
            }
        }
        else if (id == R.id.menu_test)
        {
            Intent intent = VideoAbstract.newTestIntent(context);
            context.startActivity(intent);
        }
        else if (id == R.id.menu_report)
        {
        }
        else if (id == R.id.menu_alerts)
        {
            NewsItemsActivity.start(context);
        }
        else if (id == R.id.menu_rights)
        {
            WebPage.startMeUp(context, WebPage.WebViewType.RIGHTS);
        }
        else if (id == R.id.menu_help)
        {
            WebPage.startMeUp(context, WebPage.WebViewType.HELP);
        }
        else if (id == R.id.menu_about)
        {
            WebPage.startMeUp(context, WebPage.WebViewType.ABOUT);
        }
        else if (id == R.id.menu_settings)
        {
            Intent intent = new Intent(context, Preferences.class);
            context.startActivity(intent);
        }
        else if (id == R.id.menu_donate)
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(context.getString(R.string.app_donate_link)));
            context.startActivity(i);
        }
        else if (id == R.id.menu_hotline)
        {
            String number = context.getString(R.string.hotline_number);
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user, so no call permission is needed.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            context.startActivity(i);
        }
        else
        {
            // Unknown ids return false, leaving them to whatever menu handling the caller does
            // next.
            ret = false;
        }

        return ret;
    }

    public void testCoords()
    {
        double lat = 38.050605;
        double lon = -122.245252;
        // Encodes the coordinates to the string form used for SimpleDB and decodes them back. The
        // box below is built from these round-tripped values, not from the originals.
        String latAsString = SimpleDB.convertCoordForSdb(lat);
        String lonAsString = SimpleDB.convertCoordForSdb(lon);
        double lat2 = SimpleDB.convertSdbCoord(latAsString);
        double lon2 = SimpleDB.convertSdbCoord(lonAsString);

        GeoLocation loc = GeoLocation.fromDegrees(lat2, lon2);
        // The box spans a distance of 1.0 around the point, in the same units as
        // LocationUtils.EARTH_RADIUS. Its two corners are read as bbox[0] and bbox[1].
        GeoLocation[] bbox = loc.boundingCoordinates(1.0, LocationUtils.EARTH_RADIUS);

        // Logs the corner latitudes and longitudes in degrees, in the order bbox[0] then bbox[1].
        Timber.d("bbox tr: %s, %s bl:%s, %s", bbox[0].getLatitudeInDegrees(), bbox[0].getLongitudeInDegrees(), bbox[1].getLatitudeInDegrees(), bbox[1].getLongitudeInDegrees());
        latAsString = SimpleDB.convertCoordForSdb(bbox[0].getLatitudeInDegrees());
        lonAsString = SimpleDB.convertCoordForSdb(bbox[0].getLongitudeInDegrees());
        latAsString = SimpleDB.convertCoordForSdb(bbox[1].getLatitudeInDegrees());
        lonAsString = SimpleDB.convertCoordForSdb(bbox[1].getLongitudeInDegrees());
        Timber.d("bbox tr: %s, %s bl:%s, %s", bbox[0].getLatitudeInDegrees(), bbox[0].getLongitudeInDegrees(), bbox[1].getLatitudeInDegrees(), bbox[1].getLongitudeInDegrees());

    }
}
