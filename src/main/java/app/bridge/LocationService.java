/*
 * Looks up the device position once, during construction. It checks which providers are on, asks
 * for location permission when neither kind is granted, registers for updates and reads the last
 * known fix, trying the network provider first and GPS only when that gave nothing. Results stay
 * in public fields that WebAppBridge and LocationPushTask read after the constructor returns. The
 * update callbacks store nothing, so the fields reflect only this initial lookup.
 */
package app.bridge;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welmeza.qhkhanhhoa.MainActivity;

public final class LocationService extends Service
        implements LocationListener {
    /**
     * Set from the activity passed in; used by the settings dialog and to start the settings
     * screen.
     */
    public final Context context;

    // flag for GPS status
    public boolean gpsEnabled = false;

    // flag for whether any location provider is enabled
    public boolean providerAvailable = false;

    // Declaring a Location Manager
    public LocationManager locationManager;

    // Location
    public Location lastLocation;

    // Location latitude
    public double latitude;

    // Location longitude
    public double longitude;

    /**
     * Takes the activity rather than a plain Context because ActivityCompat.requestPermissions
     * needs an Activity.
     */
    public LocationService(MainActivity context) {
        this.context = context;

        try {
            // The manager comes from the activity's getSystemService, not from this Service's own
            // context.
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(GPS_PROVIDER);

            // getting network status
            boolean networkEnabled = locationManager.isProviderEnabled(NETWORK_PROVIDER);

            // With both providers off, providerAvailable stays false and getLocation shows the
            // settings dialog instead of pushing a location.
            if (!gpsEnabled && !networkEnabled) {
                // no network provider is enabled
            } else {
                providerAvailable = true;

                if (networkEnabled) {
                    // Both permission names go to ActivityCompat.requestPermissions only when neither is granted.
                    if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
                        // Request code 1. The prompt is asynchronous, so the registration below
                        // runs before the user answers.
                        ActivityCompat.requestPermissions(context, permissions, 1);
                    }

                    // 2 * 30000 ms gives a 60 s minimum interval, with a 10 m minimum distance. A
                    // SecurityException here lands in the catch below, which passes it on.
                    locationManager.requestLocationUpdates(NETWORK_PROVIDER, 2 * 30000, 10, this);
                    Log.d("Network", "Network");

                    if (locationManager != null) {
                        // This is null when the provider has no cached fix. The coordinates then
                        // stay 0.0 and the GPS branch below gets its turn.
                        lastLocation = locationManager.getLastKnownLocation(NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }

                }

                // If GPS enabled, get latitude/longitude using GPS Services
                if (gpsEnabled && lastLocation == null) {
                    // Reached only when GPS is on and lastLocation is still null, for example when
                    // the network provider is off or has no cached fix. In that case both
                    // providers may end up registered.
                    if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
                        ActivityCompat.requestPermissions(context, permissions, 1);
                    }

                    locationManager.requestLocationUpdates(GPS_PROVIDER, 2 * 30000, 10, this);
                    Log.d("GPS Enabled", "GPS Enabled");

                    if (locationManager != null) {
                        // If GPS has no cached fix either, lastLocation stays null and the
                        // coordinates stay 0.0.
                        lastLocation = locationManager.getLastKnownLocation(GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }

                }

            }

        } catch (Exception e) {
            // Errors are printed and passed on, so the caller reports them instead of a location.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Empty, so the registered updates never refresh lastLocation or the coordinates; only the
     * constructor's last-known reads set them.
     */
    public void onLocationChanged(Location location) {
    }

    public void onStatusChanged(String s, int i, Bundle b) {
    }

    public void onProviderDisabled(String s) {
    }

    public void onProviderEnabled(String s) {
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Settings opens the system location-source screen through the stored context, and Cancel
     * dismisses the dialog through CancelClickListener.
     */
    public void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS is settings");
        builder
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new CancelClickListener());

        builder.show();
    }
}
