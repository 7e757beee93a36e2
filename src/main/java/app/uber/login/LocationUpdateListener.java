/*
 * Handles each location update by stopping further updates first and then passing the fix to
 * resolveAddress, so a request ends after its first delivered fix.
 */
package app.uber.login;

import android.location.Location;
import android.location.LocationListener;

import com.ligeiro.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LocationUpdateListener implements LocationListener {
    public final MainActivity activity;

    public LocationUpdateListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        MainActivity activity = this.activity;
        activity.stopLocationUpdates();
        activity.resolveAddress(location);
    }
}
