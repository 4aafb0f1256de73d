/*
 * Replays a script of method-channel calls against the app under Robolectric and prints what comes
 * back. Each script line is either a wait, which lets the app clock run, or a channel, method and
 * optional JSON argument, sent through invokeFromDart and awaited for up to 15 s. After every
 * line, printNew shows the events and outgoing invocations added since the line before, with seen
 * holding how far each list has been printed.
 */
package com.telrinix.thingx_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the stand-ins and plays the Dart side from a file of calls (-Dcalls=FILE),
 * one a line: "CHANNEL METHOD [JSON arguments]", or "wait MS". Prints each reply, then the events and the calls
 * that native code made since. Not a test of its own: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {
	/**
	 * Event channels whose pushed events are gathered from launch on.
	 */
	static final String[] EVENT_CHANNELS = {
		"com.thingx.ultrasonic/device_events", "com.thingx.ultrasonic/scan_events",
		"com.thingx.ultrasonic/wave_events", "com.thingx.ultrasonic/error_events",
	};
	/**
	 * Channels on which native code calls out; their invocations are read from the executor rather
	 * than listened to.
	 */
	static final String[] OUTGOING_CHANNELS = {"com.thingx.app/events", "com.thingx.app/share"};

	@Test
	public void run() throws Exception {
		// The probe is on and Bluetooth ready before the activity starts.
		AppHarness.installProbe();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
		Map<String, List<Object>> events = new HashMap<>();
		for (String channel : EVENT_CHANNELS) events.put(channel, dart.listen(channel));
		Map<String, Integer> seen = new HashMap<>();
		System.out.println("channels: " + dart.channels());
		// Without the calls property the script is calls.txt in the working directory.
		try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("calls", "calls.txt")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				// At most three parts, so the JSON arguments keep their inner spaces.
				String[] parts = line.split("\\s+", 3);
				if (parts[0].equals("wait")) {
					AppHarness.idleFor(Long.parseLong(parts[1]));
				} else {
					// Wrapping in brackets lets any JSON value, even a bare string or number, be
					// parsed, and index 0 takes it back out.
					Object arguments = parts.length > 2 ? toJava(new JSONArray("[" + parts[2] + "]").get(0)) : null;
					System.out.println("> " + parts[0] + " " + parts[1] + " " + arguments);
					DartExecutor.Reply reply = dart.invokeFromDart(parts[0], parts[1], arguments);
					// A reply that does not finish within 15 s is still printed, showing it as not
					// done.
					AppHarness.await(reply, 15_000);
					System.out.println("< " + reply);
				}
				for (Map.Entry<String, List<Object>> entry : events.entrySet()) {
					printNew(entry.getKey(), entry.getValue(), seen, "event ");
				}
				for (String channel : OUTGOING_CHANNELS) printNew(channel, dart.invocations(channel), seen, "invoked ");
			}
		}
	}

	private static void printNew(String channel, List<?> items, Map<String, Integer> seen, String label) {
		// Keys carry the label, so the event list and the invocation list of one channel keep
		// separate counts; after 3 items are printed, seen holds 3 and the next pass starts at
		// index 3.
		int from = seen.getOrDefault(label + channel, 0);
		for (int i = from; i < items.size(); i++) {
			Object item = items.get(i);
			// A MethodCall prints as its method name and arguments.
			if (item instanceof MethodCall) item = ((MethodCall) item).method + " " + ((MethodCall) item).arguments;
			System.out.println("  " + label + channel + ": " + item);
		}
		seen.put(label + channel, items.size());
	}

	private static Object toJava(Object json) throws Exception {
		// Objects become HashMaps and arrays ArrayLists, with nested values converted recursively,
		// so the channel receives plain Java collections.
		if (json instanceof JSONObject) {
			Map<String, Object> map = new HashMap<>();
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, toJava(((JSONObject) json).get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
			return list;
		}
		// JSONObject.NULL becomes Java null; strings, numbers and booleans pass through unchanged.
		return json == JSONObject.NULL ? null : json;
	}
}
