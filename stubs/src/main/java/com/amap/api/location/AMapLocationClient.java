// Stand-in for the AMap location client (its fixes and addresses come from AMap's servers, which can't be had here): hands on the device's last known location with the Geocoder's address.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context;
    }

    public static void updatePrivacyShow(Context context, boolean show, boolean contains) { }

    public static void updatePrivacyAgree(Context context, boolean agree) { }

    public void setLocationOption(AMapLocationClientOption option) { }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** One fix, delivered after the caller's turn: the newest last known location of the device's providers, or error 12 (no location). */
    public void startLocation() {
        main.post(() -> {
            if (listener != null) listener.onLocationChanged(fix());
        });
    }

    public void stopLocation() { }

    private AMapLocation fix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String p : manager.getAllProviders()) {
            Location l = manager.getLastKnownLocation(p);
            if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
        }
        if (last == null) {
            AMapLocation none = new AMapLocation("");
            none.setErrorCode(12);
            return none;
        }
        AMapLocation fix = new AMapLocation(last);
        String address = String.format(Locale.ROOT, "%.6f, %.6f", last.getLatitude(), last.getLongitude());
        try {
            List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) address = found.get(0).getAddressLine(0);
        } catch (Exception ignored) { }
        fix.setAddress(address);
        fix.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        return fix;
    }
}
