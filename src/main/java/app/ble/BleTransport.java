/*
 * Owns one BLE link on the default Bluetooth adapter: it scans for devices, opens and closes a
 * GATT connection, toggles notifications through the CCCD descriptor and writes encoded frames to
 * the 0xFFF2 characteristic. connect tears down any earlier link, resets MTU state and starts
 * connectGatt with the one gattCallback; disconnect reverses this and fires disconnectListener.
 * Within this class writeCharacteristic, notifyCharacteristic and mtuNegotiated are only ever
 * cleared, so writeFrame succeeds only after other code fills them in for the current link.
 * startScan and stopScan share scanCallback as the marker of a running scan, and rejected writes
 * and a missing CCCD report numeric codes through errorReporter.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import tasks.ScanTimeoutTask;

import java.util.Arrays;
import java.util.UUID;

public final class BleTransport {
    static {
        // Service UUID (0xFFF0); parsed but not kept
        UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Both are 16-bit UUIDs, 0xFFF2 for writes and 0xFFF1 for notifications, expanded on the
     * Bluetooth base UUID.
     */
    public static final UUID WRITE_CHAR_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHAR_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public final Context context;
    public final BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public String connectedAddress;
    /**
     * Starts at 23, the BLE default ATT MTU, and is reset to 23 on every connect and disconnect;
     * writeFrame allows at most mtu - 3 bytes per frame. Volatile, so a value written on one
     * thread is seen by writeFrame on another.
     */
    public volatile int mtu;
    /**
     * Until this is true writeFrame rejects every frame with code 1007; connect and disconnect
     * both reset it to false.
     */
    public volatile boolean mtuNegotiated;

    public final DataStreamHandler eventSink;
    public final Function1<String, Unit> sink;
    public final Function0<Unit> disconnectListener;
    public final Function1<BleDevice, Unit> timer;
    /**
     * Non-null from the moment startScan installs it until stopScan or a failed start clears it;
     * it is also the object handed to scanner.stopScan.
     */
    public BleScanCallback scanCallback;
    /**
     * Receives a code and a message: 1006 missing CCCD, 1007 write before MTU negotiation, 1008
     * not connected, 1009 no write characteristic, 1010 frame too large.
     */
    public final Function2<Integer, String, Unit> errorReporter;

    /**
     * Created once and passed to connectGatt on each connect, so all connections report to the
     * same callback object.
     */
    public final BleGattCallback gattCallback;

    /** Standard CCCD (Client Characteristic Configuration Descriptor) UUID. */
    public static final UUID CCCD_UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * @param context Context used to open the GATT connection
     */
    public BleTransport(Context context, DataStreamHandler eventSink, Function1<String, Unit> sink,
            Function0<Unit> disconnectListener, Function1<BleDevice, Unit> timer, Function2<Integer, String, Unit> errorReporter) {
        this.context = context;
        this.eventSink = eventSink;
        this.sink = sink;
        this.disconnectListener = disconnectListener;
        this.timer = timer;
        this.errorReporter = errorReporter;
        // getDefaultAdapter returns null on hardware without Bluetooth; connect, startScan and
        // stopScan each check for that.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mtu = 23;
        this.gattCallback = new BleGattCallback(this);
    }

    public final void connect(@NonNull String address) {
        // Closing the old link first keeps at most one BluetoothGatt open and notifies
        // disconnectListener for the previous address.
        String previous = this.connectedAddress;
        if (previous != null) {
            Log.w("BleTransport", "Already connected to " + previous + ", disconnecting first");
            disconnect();
        }
        // Reset before the new connection so writeFrame rejects frames until the new link has
        // negotiated its MTU.
        this.mtuNegotiated = false;
        this.mtu = 23;
        BluetoothAdapter adapter = this.bluetoothAdapter;
        BluetoothDevice device = null;
        if (adapter != null) {
            device = adapter.getRemoteDevice(address);
        }

        // With no adapter the device stays null and the call throws before gatt or
        // connectedAddress change.
        if (device == null) {
            throw new IllegalArgumentException("Invalid MAC address: ".concat(address));
        } else {
            // autoConnect false asks for a direct connection; transport 2 is TRANSPORT_LE, forcing
            // LE on dual-mode devices.
            BluetoothGatt newGatt = device.connectGatt(this.context, false, this.gattCallback, 2);
            Log.d("BleTransport", "Connecting to " + address + "...");
            // Both fields are set as soon as the attempt starts, not when the link is up, so
            // connectedAddress marks a pending attempt as well as a live connection.
            this.gatt = newGatt;
            this.connectedAddress = address;
        }
    }

    /**
     * Does nothing when gatt is null, so a second call after a completed disconnect has no effect.
     */
    public final void disconnect() {
        BluetoothGatt currentGatt = this.gatt;
        if (currentGatt != null) {
            // Notifications are switched off first, while the gatt is still open; a missing CCCD
            // here still reports 1006.
            BluetoothGattCharacteristic notifyChar = this.notifyCharacteristic;
            if (notifyChar != null) {
                this.setNotify(currentGatt, notifyChar, false);
            }

            currentGatt.disconnect();
            currentGatt.close();
            this.gatt = null;
            this.writeCharacteristic = null;
            this.notifyCharacteristic = null;
            this.mtuNegotiated = false;
            this.mtu = 23;
            // disconnectListener fires only when an address was recorded, which connect always
            // does together with gatt.
            boolean wasConnected;
            if (this.connectedAddress != null) {
                wasConnected = true;
            } else {
                wasConnected = false;
            }

            this.connectedAddress = null;
            if (wasConnected) {
                Log.d("BleTransport", "Disconnected from BLE device");
                this.disconnectListener.invoke();
            }
        }
    }

    /**
     * Both steps are needed: setCharacteristicNotification only enables local delivery, while the
     * CCCD write tells the peripheral to send notifications. On API 33 and above the value goes
     * straight into writeDescriptor; older releases need it stored on the descriptor first. If the
     * descriptor is missing, the local flag has already changed but nothing is written.
     */
    public final void setNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean result = gatt.setCharacteristicNotification(characteristic, enable);
        Log.d("BleTransport", "[NOTIFY] setCharacteristicNotification result=" + result + ", enable=" + enable + ", char=" + characteristic.getUuid());
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
        if (descriptor == null) {
            Log.e("BleTransport", "[NOTIFY] CCCD descriptor not found for characteristic " + characteristic.getUuid());
            this.errorReporter.invoke(1006, "CCCD descriptor missing: " + characteristic.getUuid());
        } else if (Build.VERSION.SDK_INT >= 33) {
            byte[] value;
            if (enable) {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            } else {
                value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            }

            Log.d("BleTransport", "[NOTIFY] Writing CCCD descriptor value=" + Arrays.toString(value) + ", API 33+");
            gatt.writeDescriptor(descriptor, value);
        } else {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            Log.d("BleTransport", "[NOTIFY] Writing CCCD descriptor value=" + Arrays.toString(descriptor.getValue()) + ", legacy API");
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Throws IllegalStateException when there is no adapter or getBluetoothLeScanner returns null,
     * as it does while Bluetooth is off; a second call during a running scan only logs.
     */
    public final void startScan(long timeoutMs) {
        if (this.scanCallback != null) {
            Log.w("BleTransport", "[SCAN] Scan already in progress, ignoring duplicate call");
        } else {
            BluetoothAdapter adapter = this.bluetoothAdapter;
            if (adapter != null) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    String adapterName = adapter.getName();
                    if (adapterName == null) {
                        adapterName = "unknown";
                    }

                    Log.d("BleTransport", "[SCAN] BluetoothAdapter: " + adapterName + ", LE scanner available: true");
                    BleScanCallback callback = new BleScanCallback(this);
                    // Set before the scan starts, so a second startScan is ignored while this
                    // one runs; a start that throws clears it again.
                    this.scanCallback = callback;
                    // Scan mode 2 is SCAN_MODE_LOW_LATENCY.
                    ScanSettings settings = (new ScanSettings.Builder()).setScanMode(2).build();
                    Log.d(
                            "BleTransport",
                            "[SCAN] Calling scanner.startScan() without Android scan filters — name filtering applied in callback"
                    );
                    try {
                        scanner.startScan(null, settings, callback);
                    } catch (RuntimeException e) {
                        this.scanCallback = null;
                        throw e;
                    }
                    Log.d("BleTransport", "[SCAN] BLE scan started (timeout: " + timeoutMs + "ms)");
                    // The handler is not stored, so stopScan cannot cancel this task; it runs
                    // timeoutMs after the scan starts, whether or not the scan was stopped
                    // earlier.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new ScanTimeoutTask(timeoutMs, this), timeoutMs);
                    return;
                }
            }

            throw new IllegalStateException("Bluetooth adapter not available");
        }
    }

    /**
     * Clears scanCallback even when the scanner cannot be reached, so a later startScan is not
     * blocked by a stale marker.
     */
    public final void stopScan() {
        BleScanCallback callback = this.scanCallback;
        if (callback == null) {
            Log.d("BleTransport", "[SCAN] stopScan called, but no active scan callback");
        } else {
            BluetoothAdapter adapter = this.bluetoothAdapter;
            if (adapter != null) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(callback);
                }
            }

            this.scanCallback = null;
            Log.d("BleTransport", "[SCAN] BLE scan stopped");
        }
    }

    /**
     * Write a protocol frame to the device's write characteristic.
     *
     * Preconditions enforced:
     * - Must be connected (gatt != null)
     * - Write characteristic must be discovered (writeCharacteristic != null)
     * - MTU must be negotiated (mtuNegotiated == true)
     * - Frame size must not exceed (mtu - 3) bytes
     *
     * If any precondition fails, log + report an error code and message and return false.
     *
     * @param frameBytes Raw protocol frame (already encoded)
     * @return true if write was issued (doesn't wait for GATT ACK); false if rejected
     */
    public final boolean writeFrame(@NonNull byte[] frameBytes) {
        // Checks run in the order gatt, characteristic, MTU flag, size, so only the first failing
        // one is reported. With the default MTU of 23 the limit is 20 bytes; a 33-byte parameter
        // frame from ParameterFrameEncoder needs an MTU of at least 36.
        Intrinsics.checkNotNullParameter(frameBytes, "frameBytes");

        boolean written;
        BluetoothGatt currentGatt = this.gatt;
        if (currentGatt == null) {
            Log.e("BleTransport", "Cannot write: not connected");
            this.errorReporter.invoke(1008, "GATT not connected");
            written = false;
        } else {
            BluetoothGattCharacteristic characteristic = this.writeCharacteristic;
            if (characteristic == null) {
                Log.e("BleTransport", "Cannot write: characteristic not discovered");
                this.errorReporter.invoke(1009, "Write characteristic not found");
                return false;
            }

            if (!this.mtuNegotiated) {
                Log.w("BleTransport", "MTU not negotiated yet, rejecting write (" + frameBytes.length + " bytes)");
                this.errorReporter.invoke(1007, "Write attempted before MTU negotiation");
                return false;
            }

            int maxPayload = this.mtu - 3;
            if (frameBytes.length > maxPayload) {
                Log.e("BleTransport", "Frame size (" + frameBytes.length + ") exceeds MTU limit (" + maxPayload + " bytes, MTU=" + this.mtu + ")");
                this.errorReporter.invoke(1010, "Frame " + frameBytes.length + "B > MTU limit " + maxPayload);
                return false;
            }

            // Write type 1 is WRITE_TYPE_NO_RESPONSE; API 33 takes it as an argument, while older
            // releases need it set on the characteristic along with the value.
            if (Build.VERSION.SDK_INT >= 33) {
                currentGatt.writeCharacteristic(characteristic, frameBytes, 1);
            } else {
                characteristic.setWriteType(1);
                characteristic.setValue(frameBytes);
                currentGatt.writeCharacteristic(characteristic);
            }

            // Formats at most the first 24 bytes as uppercase two-digit hex; %02X on a Byte prints
            // negative values as unsigned, so -16 shows as F0.
            String hex = CollectionsKt.joinToString(ArraysKt.take(frameBytes, 24), " ", "", "", -1, "...", b -> String.format("%02X", b));
            int length = frameBytes.length;
            UUID uuid = characteristic.getUuid();
            int currentMtu = this.mtu;
            Log.d("BleTransport", "[TX] Wrote " + length + " bytes to " + uuid + " (MTU=" + currentMtu + "): " + hex);
            written = true;
        }

        return written;
    }
}
