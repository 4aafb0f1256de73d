/*
 * Only logs the timeout it was built with and calls stopScan on the transport. Both values are
 * fixed at construction, so every run repeats the same stop.
 */
package tasks;

import android.util.Log;

import app.ble.BleTransport;

/**
 * Posted by BleTransport.startScan on the main looper: when the scan timeout has passed, the LE
 * scan is stopped through the transport.
 */
public final class ScanTimeoutTask implements Runnable {
    public final long timeoutMs;
    public final BleTransport transport;

    public ScanTimeoutTask(long timeoutMs, BleTransport transport) {
        this.timeoutMs = timeoutMs;
        this.transport = transport;
    }

    @Override
    public final void run() {
        Log.d("BleTransport", "[SCAN] Scan timeout reached (" + this.timeoutMs + "ms), stopping scan");
        this.transport.stopScan();
    }
}
