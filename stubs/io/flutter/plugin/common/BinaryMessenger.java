// Stand-in for Flutter's BinaryMessenger (Flutter's Android embedding is not on Maven Central): channels
// register their handlers here by name, and native calls towards Dart are handed over as MethodCalls.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Flutter's BinaryMessenger passes encoded ByteBuffer messages, not handler objects and
 * MethodCalls.
 */
public interface BinaryMessenger {
	/** Handles a binary message sent on a channel; the reply, if any, goes to reply. */
	interface BinaryMessageHandler {
		void onMessage(ByteBuffer message, BinaryReply reply);
	}

	/** Where the reply to a binary channel message goes. */
	interface BinaryReply {
	}

	/** Registers a channel's MethodChannel.MethodCallHandler or EventChannel.StreamHandler; null removes it. */
	void setMessageHandler(String channel, Object handler);

	/** A call from native code to the Dart side of a channel; the reply, if any, goes to result. */
	void send(String channel, MethodCall call, MethodChannel.Result result);
}
