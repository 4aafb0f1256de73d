/*
 * Immutable record of one BLE scan hit: address, advertised name and signal strength. It has value
 * semantics, with equality and hashing covering all three fields, so the same address seen at a
 * different rssi is a different value.
 */
package app.ble;

import kotlin.jvm.internal.Intrinsics;

public final class BleDevice {
    public final String mac;
    public final String name;
    public final int rssi;

    public BleDevice(String mac, int rssi, String name) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleDevice)) {
            return false;
        }
        BleDevice bleDevice = (BleDevice) obj;
        if (!Intrinsics.areEqual(this.mac, bleDevice.mac) || !Intrinsics.areEqual(this.name, bleDevice.name) || this.rssi != bleDevice.rssi) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (mac*31 + name)*31 + rssi, with a null name counted as 0. For
        // example, name null and rssi -60 give mac.hashCode()*961 - 60. mac must be non-null here
        // or the call throws.
        return Integer.hashCode(this.rssi) + (this.mac.hashCode() * 31 + (this.name == null ? 0 : this.name.hashCode())) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("BleDevice(mac=").append(this.mac).append(", name=")
        .append(this.name).append(", rssi=");
        return builder.append(this.rssi).append(")").toString();
    }
}
