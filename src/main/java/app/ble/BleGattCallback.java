/*
 * Drives one BLE connection through the Android GATT callbacks and writes the results into fields
 * of the shared BleTransport. A successful connect starts service discovery. Discovery picks the
 * write and notify characteristics by UUID and requests a 512-byte MTU. The MTU result enables
 * notifications and then passes the device address to transport.sink. Notifications and reads are
 * pushed into transport.eventSink one chunk at a time, failures go to transport.errorReporter with
 * codes 1001 to 1005, and a disconnect clears the connection fields.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;

public final class BleGattCallback extends BluetoothGattCallback {
    /**
     * Every callback reads or writes this transport's fields rather than keeping state of its own.
     */
    public final BleTransport transport;

    public BleGattCallback(BleTransport bleTransport) {
        this.transport = bleTransport;
    }

    /**
     * Hands received bytes to DataStreamHandler.feed on the calling GATT thread, so chunks are
     * parsed in arrival order.
     */
    static void feed(DataStreamHandler handler, byte[] data) {
        try {
            // runBlocking holds the callback thread until the suspending feed returns, so the next
            // callback cannot start before this chunk is handled.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> handler.feed(data, continuation));
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the chunk being fed may be left unparsed.
            Thread.currentThread().interrupt();
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        Intrinsics.checkNotNullParameter(value, "value");
        Log.d("BleTransport", "BLE notification (API 33+): " + value.length + " bytes");
        DataStreamHandler eventSink = this.transport.eventSink;
        // The handler gets its own array, unaffected by anything later done to the array the stack
        // passed in.
        byte[] copy = Arrays.copyOf(value, value.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        feed(eventSink, copy);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        Intrinsics.checkNotNullParameter(value, "value");
        // Status 0 is GATT_SUCCESS, and failed reads are dropped without any error report. Unlike
        // the notification paths, this one passes the value array on without a copy.
        if (status == 0) {
            Log.d("BleTransport", "BLE characteristic read: " + value.length + " bytes");
            feed(this.transport.eventSink, value);
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        if (status != 0) {
            Log.w("BleTransport", "BLE characteristic write failed: status=" + status);
            // A write failure is reported as code 1003, but the data is not resent.
            this.transport.errorReporter.invoke(1003, "Write failed: status=" + status);
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        // newState 0 is STATE_DISCONNECTED. The fields are cleared and the MTU is reset to the
        // 23-byte BLE default before the listener runs, so the listener already sees a
        // disconnected transport.
        if (newState == 0) {
            Log.d("BleTransport", "BLE disconnected: " + gatt.getDevice().getAddress());
            this.transport.connectedAddress = null;
            this.transport.gatt = null;
            this.transport.writeCharacteristic = null;
            this.transport.notifyCharacteristic = null;
            this.transport.mtuNegotiated = false;
            this.transport.mtu = 23;
            gatt.close();
            this.transport.disconnectListener.invoke();
            return;
        }
        // Any state other than connected (2) or disconnected is only logged, and it is reported as
        // 1002 only when status is non-zero.
        if (newState != 2) {
            Log.e("BleTransport", "BLE connection state changed to " + newState + " (status=" + status + ")");
            if (status != 0) {
                this.transport.errorReporter.invoke(1002, "Connection failed: status=" + status);
                return;
            }
            return;
        }
        Log.d("BleTransport", "BLE connected: " + gatt.getDevice().getAddress());
        // The link is not usable yet; setup continues in onServicesDiscovered.
        gatt.discoverServices();
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        if (status == 0) {
            Log.d("BleTransport", "Descriptor write succeeded: " + descriptor.getUuid());
            return;
        }
        Log.e("BleTransport", "Descriptor write failed: status=" + status + ", uuid=" + descriptor.getUuid());
        this.transport.errorReporter.invoke(1005, "CCCD descriptor write failed: status=" + status);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Both branches mark the MTU as settled. On failure the 23-byte default is used and setup
        // still goes on.
        if (status == 0) {
            this.transport.mtu = mtu;
            this.transport.mtuNegotiated = true;
            Log.d("BleTransport", "MTU negotiated: " + mtu + " bytes");
        } else {
            this.transport.mtu = 23;
            this.transport.mtuNegotiated = true;
            Log.w("BleTransport", "MTU negotiation failed (status=" + status + "), using default 23 bytes");
            this.transport.errorReporter.invoke(1001, "MTU negotiation failed: status=" + status);
        }
        if (gatt != null) {
            BleTransport bleTransport = this.transport;
            BluetoothGattCharacteristic bluetoothGattCharacteristic = bleTransport.notifyCharacteristic;
            if (bluetoothGattCharacteristic != null) {
                // Notifications are enabled only after the MTU exchange, and are skipped when
                // discovery found no notify characteristic.
                bleTransport.setNotify(gatt, bluetoothGattCharacteristic, true);
            }
            String address = gatt.getDevice().getAddress();
            Function1<String, Unit> sink = this.transport.sink;
            Intrinsics.checkNotNull(address);
            // This runs on MTU success and failure alike, so sink receives the address after every
            // MTU result, even when no characteristic was found.
            sink.invoke(address);
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        if (status != 0) {
            Log.w("BleTransport", "Service discovery failed: status=" + status);
            this.transport.errorReporter.invoke(1004, "Service discovery failed: status=" + status);
            // A failed discovery reports 1004 and tears the connection down instead of going on to
            // the MTU request.
            this.transport.disconnect();
            return;
        }
        Log.d("BleTransport", "BLE services discovered: " + bluetoothGatt.getServices().size() + " services");
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            Log.d("BleTransport", "Service UUID: " + service.getUuid());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Checks that 16 is a valid radix for the hex text below; for example, properties
                // 18 log as props=0x12.
                kotlin.text.CharsKt.checkRadix(16);
                Log.d("BleTransport", "  Characteristic: " + characteristic.getUuid() + " props=0x" + Integer.toString(characteristic.getProperties(), 16));
                // Characteristics are matched by UUID across all services, and if more than one
                // matches, the last one seen wins.
                if (Intrinsics.areEqual(characteristic.getUuid(), BleTransport.WRITE_CHAR_UUID)) {
                    this.transport.writeCharacteristic = characteristic;
                    // Write type 1 is WRITE_TYPE_NO_RESPONSE, so writes go out without a response
                    // from the peripheral.
                    characteristic.setWriteType(1);
                    Log.d("BleTransport", "  -> Write characteristic: " + characteristic.getUuid());
                }
                if (Intrinsics.areEqual(characteristic.getUuid(), BleTransport.NOTIFY_CHAR_UUID)) {
                    this.transport.notifyCharacteristic = characteristic;
                    Log.d("BleTransport", "  -> Notify characteristic: " + characteristic.getUuid());
                }
            }
        }
        Log.d("BleTransport", "Requesting MTU: 512 bytes");
        // The MTU is requested even when neither characteristic was found.
        bluetoothGatt.requestMtu(512);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        // On the pre-API-33 path the value is read from the characteristic itself, so it is copied
        // before being fed.
        byte[] value = characteristic.getValue();
        if (value == null) {
            return;
        }
        Log.d("BleTransport", "BLE notification (legacy): " + value.length + " bytes");
        DataStreamHandler eventSink = this.transport.eventSink;
        byte[] copy = Arrays.copyOf(value, value.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        feed(eventSink, copy);
    }
}
