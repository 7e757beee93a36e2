/*
 * Immutable value for one ride request: pickup and drop as JSON text, vehicle, name, request time
 * in milliseconds and status. equals compares every field. hashCode combines the same fields, so
 * equal instances hash equally.
 */
package app.uber.login;

import kotlin.jvm.internal.Intrinsics;

public final class RideRequest {
    public final String pickupJson;
    public final String dropJson;
    public final String vehicle;
    public final String name;
    public final long requestTimeMs;
    public final String status;

    public RideRequest(String pickupJson, String dropJson, String vehicle, String name, long requestTimeMs, String status) {
        this.pickupJson = pickupJson;
        this.dropJson = dropJson;
        this.vehicle = vehicle;
        this.name = name;
        this.requestTimeMs = requestTimeMs;
        this.status = status;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RideRequest)) {
            return false;
        }
        RideRequest rideRequest = (RideRequest) other;
        if (!Intrinsics.areEqual(this.pickupJson, rideRequest.pickupJson)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dropJson, rideRequest.dropJson)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.vehicle, rideRequest.vehicle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, rideRequest.name)) {
            return false;
        }
        if (this.requestTimeMs != rideRequest.requestTimeMs) {
            return false;
        }
        return Intrinsics.areEqual(this.status, rideRequest.status);
    }

    @Override
    public final int hashCode() {
        // Fold order is pickupJson, dropJson, vehicle, name, requestTimeMs, then status. Each step
        // multiplies the running value by 31 before adding the next field's hash.
        int hashCode = this.pickupJson.hashCode() * 31;
        return this.status.hashCode() + ((Long.hashCode(this.requestTimeMs) + ((this.name.hashCode() + ((this.vehicle.hashCode() + ((this.dropJson.hashCode() + hashCode) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The labels printed are Dados, veiculo, nome and horarioChamadoMs rather than the Java
        // field names.
        return "Dados(pickupJson=" + this.pickupJson + ", dropJson=" + this.dropJson + ", veiculo=" + this.vehicle + ", nome=" + this.name + ", horarioChamadoMs=" + this.requestTimeMs + ", status=" + this.status + ")";
    }
}
