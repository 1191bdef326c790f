/*
 * Hands a place to a map app as a geo: URI and checks whether location is switched on. Coordinates
 * stay strings all the way into the URI, so formatCoordinate is there to turn numbers into such
 * strings.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import java.util.Locale;

/**
 * Hands a destination to the map app the user has.
 */
public class MapNavigator {
    public final Activity activity;

    public MapNavigator(Activity activity) {
        this.activity = activity;
    }

    public void navigate(String name, String lat, String lng) {
        // E.g. name "Gas 1", lat "31.2", lng "121.5" gives geo:31.2,121.5?q=31.2,121.5(Gas%201);
        // the name is encoded so spaces or brackets can't break the URI.
        Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s,%s(%s)", lat, lng, lat, lng, Uri.encode(name)));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未安装地图应用");
        }
    }

    public static String formatCoordinate(double coordinate) {
        // Locale.US keeps a dot as the decimal separator in any locale; six decimals, e.g. 31.23
        // gives 31.230000.
        return String.format(Locale.US, "%.6f", coordinate);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as enabled; without a
        // LocationManager the answer is false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
