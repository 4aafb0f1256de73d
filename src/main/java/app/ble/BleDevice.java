package app.ble;

import com.google.crypto.tink.shaded.protobuf.W_2;

public final class BleDevice {
    public final String mac;
    public final String name;
    public final int rssi;

    /**
     * Argument order is mac, rssi, name, unlike the field order.
     */
    public BleDevice(String mac, int rssi, String name) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
    }

    /**
     * Compares rssi too, so one device seen with a new signal strength is a different value.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleDevice)) {
            return false;
        }
        BleDevice bleDevice = (BleDevice) obj;
        if (!u7.h.a(this.mac, bleDevice.mac) || !u7.h.a(this.name, bleDevice.name) || this.rssi != bleDevice.rssi) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals. mac must not be null here.
        return Integer.hashCode(this.rssi) + A.e.c(this.mac.hashCode() * 31, this.name, 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = A.e.q("BleDevice(mac=", this.mac, ", name="
        , this.name, ", rssi=");
        return W_2.j(builder, this.rssi, ")");
    }
}
