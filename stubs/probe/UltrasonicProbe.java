// Stand-in for the ultrasonic probe, a BLE device. Under Robolectric it advertises through the
// Bluetooth shadows (ShadowBluetoothLeScanner scan result, ShadowBluetoothDevice name and GATT
// interceptor), accepts the GATT connection with its FFF0 service (FFF2 write, FFF1 notify with its
// CCCD), negotiates the MTU, takes each frame the app writes to FFF2 and answers on FFF1 as the
// device does: 0xA1 acks for register writes and start, 0x81 for stop, 0xA2 replies from its
// registers, and while a sweep runs 0x82 single-wave or 0x84 full-wave segment frames carrying a
// tone burst over noise. Frames are laid out by ParseResult.encodeFrame and sent in notifications of
// at most MTU - 3 bytes from the probe's own radio thread. The shadows are reached by reflection
// because stubs/ compile without Robolectric.
package probe;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import app.ble.ParseResult;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class UltrasonicProbe {
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** System registers (channel 0). */
	public static final int REG_SAMPLING_RATE = 0x0E, REG_AVERAGE_WINDOW = 0x11, REG_BATTERY_MV = 0x13;
	/** Channel registers, in the order of the parameter frame. */
	public static final int REG_FREQUENCY = 0, REG_WINDOW_TIME = 1, REG_WINDOW_WIDTH = 2, REG_PULSES = 3, REG_GAIN = 4;
	private static final String TAG = "UltrasonicProbe";

	/** A frame the probe received: its command and its data bytes. */
	public static final class Frame {
		public final int command;
		public final byte[] data;

		Frame(int command, byte[] data) {
			this.command = command;
			this.data = data;
		}
	}

	public final String mac;
	public final String name;
	public final int rssi;
	/** False: the probe is out of range and never answers a connection attempt. */
	public volatile boolean reachable = true;
	/** True: its GATT server fails service discovery (status 129). */
	public volatile boolean failDiscovery = false;
	public volatile int maxMtu = 247;
	/** False: stop is obeyed but never acknowledged. */
	public volatile boolean acksStop = true;
	/** The next this many acks are not sent. */
	public final AtomicInteger acksToMiss = new AtomicInteger();
	/** False: no transducer, the waves are a flat line. */
	public volatile boolean transducerAttached = true;
	/** Registers by channel (0 system, 1 and 2 measuring channels); a missing one is not in the firmware. */
	public final Map<Integer, Map<Integer, Integer>> registers = new ConcurrentHashMap<>();
	public final List<Frame> received = new CopyOnWriteArrayList<>();

	private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "probe-radio");
		thread.setDaemon(true);
		return thread;
	});
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback app;
	private volatile BluetoothGattCharacteristic notifyCharacteristic;
	private volatile boolean linked;
	private volatile boolean notifying;
	private volatile int mtu = 23;
	private volatile ScheduledFuture<?> sweep;
	private int waveSequence;

	public UltrasonicProbe(String mac, String name, int rssi) {
		this.mac = mac;
		this.name = name;
		this.rssi = rssi;
		Map<Integer, Integer> system = new ConcurrentHashMap<>();
		system.put(REG_SAMPLING_RATE, 1000);
		system.put(REG_AVERAGE_WINDOW, 8);
		system.put(REG_BATTERY_MV, 3500);
		registers.put(0, system);
		for (int channel = 1; channel <= 2; channel++) {
			Map<Integer, Integer> regs = new ConcurrentHashMap<>();
			regs.put(REG_FREQUENCY, 2000);
			regs.put(REG_WINDOW_TIME, 100);
			regs.put(REG_WINDOW_WIDTH, 10);
			regs.put(REG_PULSES, 0x2820);
			regs.put(REG_GAIN, 9);
			registers.put(channel, regs);
		}
	}

	public Integer register(int channel, int register) {
		return registers.get(channel).get(register);
	}

	public boolean sweeping() {
		return sweep != null;
	}

	public List<Integer> commands() {
		List<Integer> commands = new ArrayList<>();
		for (Frame frame : received) commands.add(frame.command);
		return commands;
	}

	/** Switches the probe on: it advertises (a scan finds it) and takes GATT connections. */
	public void powerOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		Object shadowDevice = shadow(device);
		call(shadowDevice, "setName", name);
		try {
			Class<?> interceptor = Class.forName(
					"org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor", true,
					shadowDevice.getClass().getClassLoader());
			Object proxy = Proxy.newProxyInstance(interceptor.getClassLoader(), new Class<?>[]{interceptor},
					(self, method, args) -> {
						if (method.getName().equals("onNewGattConnection")) attach((BluetoothGatt) args[0]);
						return null;
					});
			call(shadowDevice, "setGattConnectionInterceptor", proxy);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Robolectric's Bluetooth shadows are needed", e);
		}
		call(shadow(adapter.getBluetoothLeScanner()), "addScanResult", new ScanResult(device, null, rssi, 0L));
	}

	/** Switches the probe off: the link drops and the radio stops. */
	public void powerOff() {
		dropLink();
		radio.shutdownNow();
	}

	/** The probe ends the link from its side (out of range, switched off). */
	public void dropLink() {
		BluetoothGatt current = gatt;
		if (current != null && linked) call(shadow(current), "notifyDisconnection", mac);
	}

	private void attach(BluetoothGatt newGatt) {
		Object shadowGatt = shadow(newGatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		gatt = newGatt;
		notifyCharacteristic = notify;
		app = (BluetoothGattCallback) call(shadowGatt, "getGattCallback");
		call(shadowGatt, "setGattCallback", new Link());
		call(shadowGatt, "addDiscoverableService", service);
		call(shadowGatt, "allowCharacteristicNotification", notify);
		// connectGatt returns before the link is up, as on a phone; out of range, it never comes up.
		boolean inRange = reachable;
		radio.schedule(guarded(() -> {
			if (inRange && gatt == newGatt) call(shadowGatt, "notifyConnection", mac);
		}), 30, TimeUnit.MILLISECONDS);
	}

	/** What the probe sees of the app's GATT client; every event is passed on to the app's callback. */
	private final class Link extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			linked = newState == BluetoothProfile.STATE_CONNECTED;
			if (!linked) {
				notifying = false;
				mtu = 23;
				radio.execute(UltrasonicProbe.this::stopSweep);
			}
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, failDiscovery ? 129 : status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt g, int requested, int status) {
			mtu = Math.min(requested, maxMtu);
			app.onMtuChanged(g, mtu, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (CCCD_UUID.equals(descriptor.getUuid())) {
				notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (WRITE_UUID.equals(characteristic.getUuid())) {
				byte[] bytes = characteristic.getValue().clone();
				radio.schedule(guarded(() -> take(bytes)), 15, TimeUnit.MILLISECONDS);
			}
			app.onCharacteristicWrite(g, characteristic, status);
		}
	}

	/** Decodes one written frame (header DE DE DE DE, 0x9000 | length, device, command, data, CRC, four zeros). */
	private void take(byte[] bytes) {
		int start = -1;
		for (int i = 0; i + 3 < bytes.length; i++) {
			if ((bytes[i] & 0xFF) == 0xDE && (bytes[i + 1] & 0xFF) == 0xDE && (bytes[i + 2] & 0xFF) == 0xDE && (bytes[i + 3] & 0xFF) == 0xDE) {
				start = i;
				break;
			}
		}
		if (start < 0 || bytes.length < start + 15) return;
		int length = ((bytes[start + 4] & 0xFF) | ((bytes[start + 5] & 0xFF) << 8)) & 0x0FFF;
		int end = start + 4 + length;
		if (end + 6 > bytes.length) return;
		int crc = 0;
		for (int i = start; i < end; i++) {
			crc ^= bytes[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
		}
		if (crc != ((bytes[end] & 0xFF) | ((bytes[end + 1] & 0xFF) << 8))) {
			Log.w(TAG, "frame with a bad CRC dropped");
			return;
		}
		int command = bytes[start + 8] & 0xFF;
		byte[] data = Arrays.copyOfRange(bytes, start + 9, end);
		received.add(new Frame(command, data));
		switch (command) {
			case 0x02: // start: channel, mode (0 single wave, 1 full wave)
				stopSweep();
				int channel = data.length > 0 ? data[0] & 0xFF : 1;
				boolean full = data.length > 1 && data[1] == 1;
				ack(0xA1, new byte[]{(byte) channel, 0x02});
				sweep = radio.scheduleAtFixedRate(guarded(() -> sendWave(channel, full)), 20, 25, TimeUnit.MILLISECONDS);
				break;
			case 0x01: // stop
				stopSweep();
				if (acksStop) ack(0x81, new byte[]{0x01});
				break;
			case 0x21: { // register write: channel, first register, count, 16-bit values
				Map<Integer, Integer> regs = data.length >= 3 ? registers.get(data[0] & 0xFF) : null;
				if (regs == null) return;
				int first = data[1] & 0xFF;
				for (int i = 0; i < (data[2] & 0xFF) && 4 + 2 * i < data.length; i++) {
					regs.put(first + i, (data[3 + 2 * i] & 0xFF) | ((data[4 + 2 * i] & 0xFF) << 8));
				}
				ack(0xA1, Arrays.copyOf(data, 3));
				break;
			}
			case 0x22: // register read: all registers (status first), or channel, register, count
				if (data.length >= 3) {
					readReply(data[0] & 0xFF, data[1] & 0xFF, data[2] & 0xFF);
				} else {
					readReply(0, REG_BATTERY_MV, 1);
					readReply(0, REG_SAMPLING_RATE, 1);
					readReply(0, REG_AVERAGE_WINDOW, 1);
					readReply(1, REG_FREQUENCY, 5);
				}
				break;
			default:
				Log.w(TAG, "unknown command 0x" + Integer.toHexString(command));
		}
	}

	private void readReply(int channel, int first, int count) {
		Map<Integer, Integer> regs = registers.get(channel);
		if (regs == null || !regs.containsKey(first)) return;
		byte[] payload = new byte[3 + 2 * count];
		payload[0] = (byte) channel;
		payload[1] = (byte) first;
		payload[2] = (byte) count;
		for (int i = 0; i < count; i++) {
			Integer value = regs.get(first + i);
			int v = value == null ? 0 : value;
			payload[3 + 2 * i] = (byte) v;
			payload[4 + 2 * i] = (byte) (v >>> 8);
		}
		send(0xA2, payload);
	}

	private void ack(int command, byte[] payload) {
		if (acksToMiss.getAndUpdate(n -> Math.max(0, n - 1)) > 0) return;
		send(command, payload);
	}

	private void stopSweep() {
		if (sweep != null) sweep.cancel(false);
		sweep = null;
	}

	/** One single wave (0x82), or one full-wave cycle as three full segments and a short tail (0x84). */
	private void sendWave(int channel, boolean full) {
		Map<Integer, Integer> regs = registers.get(channel);
		int gain = regs == null ? 0 : regs.get(REG_GAIN);
		int start = regs == null ? 0 : regs.get(REG_WINDOW_TIME);
		if (!full) {
			send(0x82, wavePayload(channel, gain, start, samples(256, ++waveSequence)));
			return;
		}
		short[] cycle = samples(400, ++waveSequence);
		int[] bounds = {0, 120, 240, 360, 400};
		for (int i = 0; i < 4; i++) {
			send(0x84, wavePayload(channel, gain, start, Arrays.copyOfRange(cycle, bounds[i], bounds[i + 1])));
		}
	}

	private byte[] wavePayload(int channel, int gain, int start, short[] samples) {
		byte[] payload = new byte[13 + 2 * samples.length];
		int time = (int) (System.nanoTime() / 1_000_000L);
		int[] header = {channel, waveSequence, waveSequence >>> 8, time, time >>> 8, time >>> 16, time >>> 24,
				gain, gain >>> 8, start, start >>> 8, 2350, 2350 >>> 8};
		for (int i = 0; i < 13; i++) payload[i] = (byte) header[i];
		for (int i = 0; i < samples.length; i++) {
			payload[13 + 2 * i] = (byte) samples[i];
			payload[14 + 2 * i] = (byte) (samples[i] >> 8);
		}
		return payload;
	}

	/** Gaussian noise with a 2 MHz burst (a quarter of the 8 MHz sampling rate) under a Hann window. */
	private short[] samples(int count, int seed) {
		short[] samples = new short[count];
		if (!transducerAttached) return samples;
		Random random = new Random(seed);
		int burstStart = count * 2 / 5, burstLength = 48;
		for (int i = 0; i < count; i++) {
			double value = random.nextGaussian() * 8.0;
			int k = i - burstStart;
			if (k >= 0 && k < burstLength) {
				double window = Math.pow(Math.sin(Math.PI * k / burstLength), 2);
				value += 600.0 * window * Math.sin(Math.PI / 2 * k);
			}
			samples[i] = (short) Math.round(value);
		}
		return samples;
	}

	/** Sends one frame as notifications of at most MTU - 3 bytes, once the app enabled them. */
	private void send(int command, byte[] payload) {
		BluetoothGatt current = gatt;
		BluetoothGattCharacteristic characteristic = notifyCharacteristic;
		if (!linked || !notifying || current == null) return;
		byte[] frame = ParseResult.encodeFrame(1, (byte) command, payload);
		int chunk = mtu - 3;
		for (int offset = 0; offset < frame.length; offset += chunk) {
			// The characteristic's value is left unset, unlike Android's BluetoothGatt, which sets
			// it before this callback, so only the value argument carries the chunk.
			app.onCharacteristicChanged(current, characteristic,
					Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + chunk)));
		}
	}

	/** The radio's tasks log what goes wrong instead of ending silently. */
	private static Runnable guarded(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				Log.e(TAG, "probe task failed", e);
			}
		};
	}

	private static Object shadow(Object real) {
		try {
			Class<?> shadow = Class.forName("org.robolectric.shadow.api.Shadow", true, real.getClass().getClassLoader());
			return shadow.getMethod("extract", Object.class).invoke(null, real);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Robolectric's Bluetooth shadows are needed", e);
		}
	}

	private static Object call(Object target, String method, Object... args) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method candidate : type.getDeclaredMethods()) {
				if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
					try {
						candidate.setAccessible(true);
						return candidate.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(method, e);
					}
				}
			}
		}
		throw new IllegalStateException("no " + method + " on " + target.getClass());
	}
}
