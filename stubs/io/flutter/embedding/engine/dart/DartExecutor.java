// Stand-in for Flutter's DartExecutor: no Dart VM runs here. It routes channels in-process and lets a caller
// play the Dart side: call a channel's method and read the reply, listen to an event channel, and see what
// native code invoked on a channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DartExecutor implements BinaryMessenger {
	/** The answer a native handler gave to a call from the Dart side. */
	public static final class Reply implements MethodChannel.Result {
		public volatile boolean done;
		public volatile Object value;
		public volatile String errorCode;
		public volatile String errorMessage;
		public volatile Object errorDetails;
		public volatile boolean notImplemented;

		@Override
		public void success(Object result) {
			value = result;
			done = true;
		}

		@Override
		public void error(String code, String message, Object details) {
			errorCode = code;
			errorMessage = message;
			errorDetails = details;
			done = true;
		}

		@Override
		public void notImplemented() {
			notImplemented = true;
			done = true;
		}

		@Override
		public String toString() {
			if (!done) return "(no reply yet)";
			if (notImplemented) return "notImplemented";
			if (errorCode != null) return "error " + errorCode + ": " + errorMessage + (errorDetails == null ? "" : " " + errorDetails);
			return "success " + value;
		}
	}

	private final Map<String, Object> handlers = new ConcurrentHashMap<>();
	private final Map<String, List<MethodCall>> invocations = new ConcurrentHashMap<>();

	public BinaryMessenger getBinaryMessenger() {
		return this;
	}

	@Override
	public void setMessageHandler(String channel, Object handler) {
		if (handler == null) handlers.remove(channel);
		else handlers.put(channel, handler);
	}

	@Override
	public void send(String channel, MethodCall call, MethodChannel.Result result) {
		// Only records the call, and result is never answered; in Flutter the Dart side's reply
		// reaches result.
		invocations(channel).add(call);
	}

	/** Dart side: calls a method on a channel; the reply is filled when the native handler answers. */
	public Reply invokeFromDart(String channel, String method, Object arguments) {
		Reply reply = new Reply();
		Object handler = handlers.get(channel);
		// The handler runs at once on the calling thread; Flutter delivers Dart calls to a handler
		// on the platform thread.
		if (handler instanceof MethodChannel.MethodCallHandler) {
			((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
		} else {
			reply.notImplemented();
		}
		return reply;
	}

	/** Dart side: listens to an event channel; the list receives each event, an error as a map. */
	public List<Object> listen(String channel) {
		List<Object> events = new CopyOnWriteArrayList<>();
		Object handler = handlers.get(channel);
		if (!(handler instanceof EventChannel.StreamHandler)) {
			throw new IllegalStateException("no stream handler on " + channel);
		}
		((EventChannel.StreamHandler) handler).onListen(null, new EventChannel.EventSink() {
			@Override
			public void success(Object event) {
				events.add(event);
			}

			@Override
			public void error(String code, String message, Object details) {
				Map<String, Object> error = new HashMap<>();
				error.put("errorCode", code);
				error.put("errorMessage", message);
				error.put("errorDetails", details);
				events.add(error);
			}

			@Override
			public void endOfStream() {
			}
		});
		return events;
	}

	/** What native code invoked on a channel, oldest first. */
	public List<MethodCall> invocations(String channel) {
		return invocations.computeIfAbsent(channel, key -> new CopyOnWriteArrayList<>());
	}

	/** The names of the channels that have a handler. */
	public List<String> channels() {
		return new ArrayList<>(handlers.keySet());
	}
}
