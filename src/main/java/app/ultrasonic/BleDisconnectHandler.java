/*
 * Handles a BLE disconnect for the bridge it is bound to: it stops any sweep, drops the stored
 * device, fails a connect call that is still waiting, and sends a disconnected state event naming
 * the device that was lost.
 */
package app.ultrasonic;

import java.util.Map;

public final class BleDisconnectHandler extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {

    public BleDisconnectHandler(final int arity, final Object receiver, final Class ownerClass, final String name, final String signature, final int flags, final int variant) {
        super(arity, receiver, ownerClass, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        final UltrasonicBridge s = (UltrasonicBridge) this.receiver;
        s.stopSweepCommand(true);
        final Map connectedDevice = s.connectedDevice;
        s.connectedDevice = null;
        // This is read before cancelConnect runs, and it is failed afterwards only if a call was
        // pending.
        final io.flutter.plugin.common.MethodChannel.Result connectResult = s.connectResult;
        s.cancelConnect("disconnected");
        if (connectResult != null) {
            connectResult.error("BLE_DISCONNECTED", "BLE disconnected before connection completed", null);
        }
        // The device in the event is the one cleared above, and it is null when no device was
        // connected.
        s.connectionEvents.send(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                new kotlin.Pair("type", "connectionState"),
                new kotlin.Pair("state", "disconnected"),
                new kotlin.Pair("status", kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                        new kotlin.Pair("connected", Boolean.FALSE),
                        new kotlin.Pair("device", connectedDevice)
                }))
        }));
        return kotlin.Unit.INSTANCE;
    }
}
