package app.ultrasonic;

import java.util.Map;

public final class BleDisconnectHandler extends u7.g_2 implements t7.a_2 {

    public BleDisconnectHandler(final int arity, final Object receiver, final Class ownerClass, final String name, final String signature, final int flags, final int variant) {
        super(arity, receiver, ownerClass, name, signature, flags, variant);
    }

    @Override
    public final Object a() {
        // The sweep is cancelled first. The device map is read before being cleared, so the event
        // still reports it.
        final UltrasonicBridge s = (UltrasonicBridge) this.s;
        s.cancelSweep(true);
        final Map connectedDevice = s.connectedDevice;
        s.connectedDevice = null;
        final P6.q_2 connectResult = s.connectResult;
        s.setConnectionState("disconnected");
        // A pending connect call gets an error instead of waiting for an answer that will not
        // come.
        if (connectResult != null) {
            connectResult.c("BLE_DISCONNECTED", "BLE disconnected before connection completed", null);
        }
        s.connectionEvents.a(h7.t_2.f(new g7.f_2[]{
                new g7.f_2("type", "connectionState"),
                new g7.f_2("state", "disconnected"),
                new g7.f_2("status", h7.t_2.f(new g7.f_2[]{
                        new g7.f_2("connected", Boolean.FALSE),
                        new g7.f_2("device", connectedDevice)
                }))
        }));
        return g7.m_2.a;
    }
}
