/*
 * Turns BLE scan results into BleDevice values and passes each one with a usable name to
 * transport.timer. The name comes from the scan record, then from the device. A missing name
 * becomes Unknown and is filtered out like a blank one. Batch results go through the same
 * per-result path, and a scan failure clears transport.scanCallback and reports the platform error
 * code.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;

public final class BleScanCallback extends ScanCallback {
    public final BleTransport transport;

    public BleScanCallback(BleTransport bleTransport) {
        this.transport = bleTransport;
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onBatchScanResults(List<ScanResult> list) {
        Log.d("BleTransport", "[SCAN] onBatchScanResults: " + (list != null ? list.size() : 0) + " results");
        if (list == null) {
            return;
        }
        Iterator<ScanResult> iterator = list.iterator();
        while (iterator.hasNext()) {
            // Callback type 1 is CALLBACK_TYPE_ALL_MATCHES; onScanResult never reads it.
            onScanResult(1, iterator.next());
        }
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(int errorCode) {
        String reason;
        if (errorCode == 1) {
            reason = "already started";
        } else if (errorCode == 2) {
            reason = "app registration failed";
        } else if (errorCode == 3) {
            reason = "internal error";
        } else if (errorCode == 4) {
            reason = "feature unsupported";
        } else {
            // Codes outside 1 to 4 keep their number in the text; for example, 5 gives unknown(5).
            reason = "unknown(" + errorCode + ")";
        }
        Log.e("BleTransport", "[SCAN] onScanFailed: errorCode=" + errorCode + " (" + reason + ")");
        // The transport drops its callback reference once the scan has failed.
        this.transport.scanCallback = null;
        // The raw scan error code goes to the same errorReporter as the GATT codes 1001 to 1005.
        this.transport.errorReporter.invoke(errorCode, "BLE scan failed: " + reason);
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(int callbackType, ScanResult scanResult) {
        Intrinsics.checkNotNullParameter(scanResult, "result");
        BluetoothDevice device = scanResult.getDevice();
        ScanRecord scanRecord = scanResult.getScanRecord();
        String deviceName;
        // A record name wins over device.getName(). For example, a null record and a null device
        // name yield Unknown, which is then filtered out.
        if (scanRecord == null || (deviceName = scanRecord.getDeviceName()) == null) {
            deviceName = device.getName();
            if (deviceName == null) {
                deviceName = "Unknown";
            }
        }
        // Only devices with a usable name are reported.
        if (!StringsKt.isBlank(deviceName) && !deviceName.equals("Unknown")) {
            String address = device.getAddress();
            int rssi = scanResult.getRssi();
            Log.d("BleTransport", "[SCAN] onScanResult: mac=" + address + ", name=" + deviceName + ", rssi=" + rssi);
            String address2 = device.getAddress();
            Intrinsics.checkNotNullExpressionValue(address2, "getAddress(...)");
            int rssi2 = scanResult.getRssi();
            BleDevice bleDevice = new BleDevice(address2, rssi2, deviceName);
            this.transport.timer.invoke(bleDevice);
            return;
        }
        Log.d("BleTransport", "[SCAN] Filtered out: mac=" + device.getAddress() + ", name=" + deviceName);
    }
}
