/*
 * Immutable record of a saved position: coordinates, place name, state code and a timestamp. Only
 * uf is checked for null at construction; placeName is stored without a check.
 */
package app.uber.login;

import kotlin.jvm.internal.Intrinsics;

public final class SavedLocation {
    public final double latitude;
    public final double longitude;
    public final String placeName;
    public final String uf;
    public final long timestamp;

    public SavedLocation(double latitude, double longitude, String placeName, String uf, long timestamp) {
        Intrinsics.checkNotNullParameter(uf, "uf");
        this.latitude = latitude;
        this.longitude = longitude;
        this.placeName = placeName;
        this.uf = uf;
        this.timestamp = timestamp;
    }
}
