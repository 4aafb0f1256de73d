// Stand-in for Flutter's FlutterEngine: holds the in-process DartExecutor; no Dart VM or renderer runs.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
	private final DartExecutor dartExecutor = new DartExecutor();

	public DartExecutor getDartExecutor() {
		return dartExecutor;
	}
}
