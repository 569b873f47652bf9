/*
 * Keeps the latest location fix for screens that mark a place. refreshGPS asks each enabled
 * provider, GPS and network, for one update on the main looper. On Android 6 and later it first
 * asks for the location permissions and tries again from onRequestPermissionsResult once they are
 * granted. Each fix goes through onNewFix, which stores it, reports its accuracy through the
 * subclass's sendStatusMessage and writes the geocoded address into txt_mark_address.
 * getGPSLocation later copies the stored fix into an svGPSData.
 */
package com.lordalix.linkus.svLocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lordalix.linkus.R;
import com.lordalix.linkus.userdata.svGPSData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Base of the screens that mark a place: location from the GPS and network providers, the fix's
 * accuracy as status and its address in R.id.txt_mark_address.
 */
public abstract class svLocationAddressDefault extends Activity {

    private static final int LOCATION_PERMISSION_REQUEST = 1;

    /** When the last accepted tap happened, on SystemClock.elapsedRealtime(). */
    protected long mLastClickTime;
    /**
     * volatile so that a read on a thread other than the main one sees the latest fix written by
     * the listener.
     */
    private volatile Location mLastLocation;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public abstract void sendStatusMessage(String message);

    public abstract void sendhandlerMessage(int type, String msg);

    private LocationManager getLocationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether location is on at all, through GPS or the network. */
    public boolean getGPSEnabled() {
        // Either provider is enough; true if GPS is off but network location is on.
        return getOnlyGPSEnabled() || getNWGPSEnabled();
    }

    public boolean getNWGPSEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean getOnlyGPSEnabled() {
        return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isGooglePlayServicesAvailable() {
        try {
            // Only the presence of the Play services package decides the result; its version or
            // state is not checked.
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks each enabled provider for a fresh fix, after the location permission where it is needed. */
    public void refreshGPS() {
        // Runtime permission exists from API 23; below that the manifest grant is enough. Only
        // fine location is checked, but both fine and coarse are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            // No updates are requested now; they are requested only if the user grants, via
            // onRequestPermissionsResult.
            return;
        }
        LocationManager lLocationManager = getLocationManager();
        for (String lProvider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lLocationManager.isProviderEnabled(lProvider)) {
                // A single update gives at most one callback per provider, so with both enabled
                // two fixes can arrive and the later one replaces the earlier.
                lLocationManager.requestSingleUpdate(lProvider, mLocationListener, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, decides the retry; a denial ends here without
        // asking again.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshGPS();
        }
    }

    private void onNewFix(Location location) {
        mLastLocation = location;
        // Accuracy is reported before geocoding, so the status shows even when no address is found
        // or the lookup fails.
        sendStatusMessage("GPS Accuracy: " + location.getAccuracy() + " m");
        try {
            List<Address> lAddresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (lAddresses == null || lAddresses.isEmpty()) {
                return;
            }
            Address lAddress = lAddresses.get(0);
            StringBuilder lText = new StringBuilder();
            // Address lines are joined with newlines. getMaxAddressLineIndex is -1 when there are
            // no lines, so the loop is skipped and an empty text is set.
            for (int i = 0; i <= lAddress.getMaxAddressLineIndex(); i++) {
                lText.append(i == 0 ? "" : "\n").append(lAddress.getAddressLine(i));
            }
            ((TextView) findViewById(R.id.txt_mark_address)).setText(lText.toString());
        } catch (IOException e) {
            // No address service: the address stays as it was.
        }
    }

    /** Has the subclass's handler show the provider labels. */
    public void displayGPSParams() {
        // Type 16 is left to the subclass's sendhandlerMessage to handle.
        sendhandlerMessage(16, "");
    }

    /** Fills in the latest fix; with none, gpsData keeps accuracy 0. */
    public void getGPSLocation(svGPSData gpsData) {
        // Read once into a local so that the null check and all three reads use the same fix, even
        // if a new one arrives meanwhile.
        Location lLocation = mLastLocation;
        if (lLocation != null) {
            gpsData.setLatitude(lLocation.getLatitude());
            gpsData.setLongitude(lLocation.getLongitude());
            gpsData.setAccuracy(lLocation.getAccuracy());
        }
    }
}
