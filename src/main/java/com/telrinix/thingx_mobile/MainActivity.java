/*
 * Hosts the Flutter UI and routes Android intents and permission results into Dart over method
 * channels. configureFlutterEngine creates the coroutine scope, the bridge and the channels, then
 * runs the launch intent through handleViewIntent and collectSharedUris; onNewIntent repeats both
 * steps for later intents. Accepted app links are kept in pendingLink and sent as appLinkReceived
 * on the events channel. Shared content and file URIs are deduplicated and handed to
 * ShareIntentBlock on the coroutine scope. QR image saves arrive on the photos channel and, where
 * storage permission is still missing, wait in pendingSaveRequest until onRequestPermissionsResult
 * resolves them under request code 7712.
 */
package com.telrinix.thingx_mobile;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.channel.IncomingMetadata;
import app.channel.PendingCommunityQrSave;
import share.SaveQrPhotoBlock;
import share.ShareIntentBlock;

import app.ultrasonic.UltrasonicBridge;

public final class MainActivity extends FlutterActivity {

	public static final int DEFAULT_FLAG = 0;

	public MethodChannel eventChannel;

	public MethodChannel resultChannel;

	public MethodChannel photoChannel;

	public CoroutineScope coroutineScope;

	/**
	 * Last accepted app link, stored whether or not it was also sent to Dart; each newly accepted
	 * link overwrites it.
	 */
	public String pendingLink;

	/**
	 * Save request parked while the storage permission dialog is open; cleared as soon as a 7712
	 * result arrives.
	 */
	public PendingCommunityQrSave pendingSaveRequest;

	/**
	 * Created in configureFlutterEngine; onRequestPermissionsResult replies to its pending result
	 * when the bridge's request code comes back.
	 */
	public UltrasonicBridge permissionRequester;

	public MethodChannel shareChannel;

	public MethodChannel fileChannel;

	public MethodChannel extraChannel;

	public final ArrayList pendingUris = new ArrayList<>();

	/**
	 * Builds a fallback name from a fixed prefix, the current time in milliseconds and, when
	 * MimeTypeMap knows the lowercased MIME type, an extension; a null or unknown type gives a
	 * name with no extension.
	 */
	public static String defaultImportName(String mimeType) {
		String extension = null;
		if (mimeType != null) {
			String lowerCase = mimeType.toLowerCase(Locale.ROOT);
			String fromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(lowerCase);
			if (fromMime != null && !StringsKt.isBlank(fromMime)) {
				extension = fromMime;
			}
		}
		if (extension == null) {
			return "导入文件_" + System.currentTimeMillis();
		}
		return "导入文件_" + System.currentTimeMillis() + "." + extension;
	}

	// Only content:// and file:// URIs are collected, keyed by their string form to drop duplicates.
	public static final void putSupportedUri(LinkedHashMap map, Uri uri) {
		if (uri == null || !"content".equals(uri.getScheme()) && !"file".equals(uri.getScheme())) {
			return;
		}
		// A LinkedHashMap keeps first-seen order, and a repeated key keeps its original position,
		// so the same URI from several sources appears once.
		map.put(uri.toString(), uri);
	}

	// Replaces control characters and characters not allowed in file names with '_'.
	public static String sanitizeFileName(String name) {
		ArrayList list = new ArrayList<>(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < ' ' || StringsKt.contains("\\/:*?\"<>|", c, false)) {
				c = '_';
			}
			list.add(Character.valueOf(c));
		}
		// Joins the characters back into a string and trims surrounding whitespace; e.g. "
		// a/b:c.txt " becomes "a_b_c.txt".
		String result = StringsKt.trim((CharSequence) CollectionsKt.joinToString(list, "", "", "", -1, "...", null)).toString();
		if (StringsKt.isBlank(result)) {
			result = null;
		}
		// A name that is blank after trimming falls back to the timestamped default, which has no
		// extension because no MIME type is passed.
		return result == null ? defaultImportName(null) : result;
	}

	/**
	 * Builds but does not create a File whose name is prefixed with wall-clock milliseconds and
	 * nanoseconds since boot, e.g. 1000_42_a.txt for a.txt, so calls within one millisecond still
	 * get distinct prefixes.
	 */
	public static File uniqueFile(File dir, String name) {
		String prefix = System.currentTimeMillis() + "_" + SystemClock.elapsedRealtimeNanos();
		return new File(dir, prefix + "_" + name);
	}

	/**
	 * Only ACTION_VIEW intents are inspected; notify decides whether an accepted link is also
	 * pushed to Dart or only stored.
	 */
	public final void handleViewIntent(Intent intent, boolean notify) {
		if (intent == null) return;

		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				// Accepts an https link on one fixed host whose path has at least two segments
				// with the first being s or d, e.g. /s/abc; the size check runs first so get(0)
				// cannot go out of range.
				boolean isSensorAppLink = "https".equals(uri.getScheme()) &&
						"x.applinks.example".equals(uri.getHost()) &&
						uri.getPathSegments().size() >= 2 &&
						("s".equals(uri.getPathSegments().get(0)) || "d".equals(uri.getPathSegments().get(0)));
				boolean isThingxInvite = "thingx".equals(uri.getScheme()) &&
						"invite".equals(uri.getHost());
				boolean isThingxDevice = "thingx".equals(uri.getScheme()) &&
						"device".equals(uri.getHost());

				// Other VIEW URIs are ignored here; content and file URIs from VIEW intents are
				// picked up by collectSharedUris instead.
				if (isSensorAppLink || isThingxInvite || isThingxDevice) {
					String uriString = uri.toString();
					pendingLink = uriString;
					if (notify) {
						// eventChannel is null before configureFlutterEngine runs, in which case
						// the link is only stored.
						MethodChannel channel = eventChannel;
						if (channel != null) {
							channel.invokeMethod("appLinkReceived", uriString, null);
						}
					}
				}
			}
		}
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the launch one.
		setIntent(intent);
		handleViewIntent(intent, true);
		collectSharedUris(intent);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		UltrasonicBridge channel;
		List list;

		Intrinsics.checkNotNullParameter(permissions, "permissions");
		Intrinsics.checkNotNullParameter(grantResults, "grantResults");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		channel = permissionRequester;
		if (channel != null && requestCode == UltrasonicBridge.PERMISSION_REQUEST_CODE) {
			MethodChannel.Result result = channel.permissionResult;
			if (result != null) {
				// The bridge's pending result is cleared before replying so a repeated callback
				// cannot answer the same Dart call twice.
				channel.permissionResult = null;

				switch (grantResults.length) {
					case 0:
						list = CollectionsKt.emptyList();
						break;
					case 1:
						list = CollectionsKt.listOf(grantResults[0]);
						break;
					default:
						ArrayList arrayList = new ArrayList(grantResults.length);
						for (int i : grantResults) {
							arrayList.add(i);
						}
						list = arrayList;
						break;
				}

				// Pair each permission with its grant result.
				int size = Math.min(CollectionsKt.collectionSizeOrDefault(list, 10), permissions.length);
				// Zipping stops at the shorter array; e.g. permissions [A, B] with grants [0, -1]
				// gives the pairs (A, 0) and (B, -1).
				ArrayList arrayList2 = new ArrayList(size);
				int index = 0;

				for (Object value : (Iterable<?>) list) {
					int current = index;
					index++;
					if (current >= permissions.length) {
						break;
					}

					arrayList2.add(new Pair(permissions[current], value));
				}

				// Keep only the permissions that were not granted.
				ArrayList arrayList3 = new ArrayList();
				for (Object element : arrayList2) {
					// 0 is PackageManager.PERMISSION_GRANTED, so any other value counts as denied;
					// in the example only B remains.
					if (((Number) ((Pair) element).getSecond()).intValue() != 0) {
						arrayList3.add(element);
					}
				}

				ArrayList arrayList4 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList3, 10));

				for (Object element : arrayList3) {
					arrayList4.add((String) ((Pair) element).getFirst());
				}

				// The denied names, in request order, go to bluetoothState and its return value
				// becomes the reply to Dart; an empty list means everything was granted.
				result.success(channel.bluetoothState(arrayList4));
			}
		}

		// Checked independently of the bridge branch above; 7712 is the code onPhotoCall uses for
		// the storage permission.
		if (requestCode == 7712) {
			PendingCommunityQrSave pendingsaverequest = pendingSaveRequest;
			// Cleared before use so the parked request is answered at most once.
			pendingSaveRequest = null;
			if (pendingsaverequest != null) {
				MethodChannel.Result result = pendingsaverequest.result;
				// An empty grant array, as when the dialog is dismissed, falls through to the
				// denied error.
				Integer result_code = grantResults.length == 0 ? null : grantResults[0];
				if (result_code != null && result_code == 0) {
					byte[] bytes = pendingsaverequest.bytes;
					String fileName = pendingsaverequest.fileName;
					CoroutineScope scope = coroutineScope;
					if (scope != null) {
						BuildersKt.launch(
								scope,
								EmptyCoroutineContext.INSTANCE,
								CoroutineStart.DEFAULT,
								new SaveQrPhotoBlock(result, this, bytes, fileName, null)
						);
					} else {
						result.error("ENGINE_UNAVAILABLE", "应用尚未准备完成", null);
					}
					return;
				}

				result.error("PHOTO_PERMISSION_DENIED", "需要存储权限才能保存二维码", null);
			}
		}
	}

	/**
	 * Gathers content and file URIs from SEND, SEND_MULTIPLE and VIEW intents and starts one
	 * ShareIntentBlock job for the whole deduplicated list.
	 */
	public final void collectSharedUris(Intent intent) {
		List<Uri> list = CollectionsKt.emptyList();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && (action.equals("android.intent.action.SEND") || action.equals("android.intent.action.SEND_MULTIPLE") || action.equals("android.intent.action.VIEW"))) {
				LinkedHashMap linkedHashMap = new LinkedHashMap();
				if (action.equals("android.intent.action.VIEW")) {
					putSupportedUri(linkedHashMap, intent.getData());
				}

				if (action.equals("android.intent.action.SEND")) {
					putSupportedUri(linkedHashMap, (Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
				}

				if (action.equals("android.intent.action.SEND_MULTIPLE")) {
					ArrayList arrayList = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
					if (arrayList != null) {
						Iterator it = arrayList.iterator();

						while (it.hasNext()) {
							putSupportedUri(linkedHashMap, (Uri) it.next());
						}
					}
				}

				// ClipData items are read for all three actions and merged into the same map, so a
				// URI found in both the extra and the clip is kept once.
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					int i = 0;

					for (int itemCount = clipData.getItemCount(); i < itemCount; i++) {
						putSupportedUri(linkedHashMap, clipData.getItemAt(i).getUri());
					}
				}

				list = CollectionsKt.toList(linkedHashMap.values());
			}
		}

		// Nothing is launched for an empty list or while the scope is still null.
		if (!list.isEmpty()) {
			CoroutineScope scope = coroutineScope;
			if (scope != null) {
				BuildersKt.launch(
						scope,
						EmptyCoroutineContext.INSTANCE,
						CoroutineStart.DEFAULT,
						new ShareIntentBlock(intent, this, list, null)
				);
			}
		}
	}

	/**
	 * Reads the display name and size from the first row of the content resolver's answer for this
	 * URI; either may come back null.
	 */
	public final IncomingMetadata queryFileInfo(Uri uri) throws IOException {
		Long size = null;
		String name = null;
		Cursor query = getContentResolver().query(uri, null, null, null, null);

		if (query != null) {
			try {
				// A missing column gives index -1 and a null cell gives null, so each value is
				// read only when present.
				int i = query.getColumnIndex("_display_name");
				int i2 = query.getColumnIndex("_size");
				if (query.moveToFirst()) {
					String string = (i < 0 || query.isNull(i)) ? null : query.getString(i);

					Long thing = (i2 < 0 || query.isNull(i2)) ? null : Long.valueOf(query.getLong(i2));

					size = thing;
					name = string;
				}
			} catch (Throwable e) {
				// Close the cursor and rethrow the original failure.
				try {
					throw e;
				} finally {
					CloseableKt.closeFinally(query, e);
				}
			}
			query.close();
		}

		if (name == null || StringsKt.isBlank(name)) {
			String lastPathSegment = uri.getLastPathSegment();
			name = lastPathSegment == null ? null : StringsKt.substringAfterLast(lastPathSegment, '/', (String) lastPathSegment);
		}

		return new IncomingMetadata(name, size);
	}

	// The start: Flutter's embedding calls this with the engine once the activity is created.
	@Override
	public void configureFlutterEngine(FlutterEngine flutterEngine) {
		super.configureFlutterEngine(flutterEngine);
		// The scope and channels are created before the launch intent is handled, so the link
		// event and the share launch find them ready.
		coroutineScope = CoroutineScopeKt.MainScope();
		BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
		permissionRequester = new UltrasonicBridge(this, flutterEngine);
		eventChannel = new MethodChannel(messenger, "com.thingx.app/events");
		shareChannel = new MethodChannel(messenger, "com.thingx.app/share");
		photoChannel = new MethodChannel(messenger, "com.thingx.app/photos");
		photoChannel.setMethodCallHandler(this::onPhotoCall);
		handleViewIntent(getIntent(), true);
		collectSharedUris(getIntent());
	}

	// saveQrImage {bytes, fileName}: waits for the storage permission (7712) where this Android version needs it.
	private void onPhotoCall(MethodCall call, MethodChannel.Result result) {
		if (!"saveQrImage".equals(call.method)) {
			result.notImplemented();
			return;
		}
		byte[] bytes = call.argument("bytes");
		String fileName = call.argument("fileName");
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Only API 28 and older need WRITE_EXTERNAL_STORAGE here; a non-zero check result means it
		// is not granted.
		if (Build.VERSION.SDK_INT <= 28 && checkSelfPermission(permission) != 0) {
			// The result stays unanswered until onRequestPermissionsResult receives code 7712.
			pendingSaveRequest = new PendingCommunityQrSave(result, bytes, fileName);
			requestPermissions(new String[] {permission}, 7712);
			return;
		}
		// With permission granted or not required, the save runs at once on the coroutine scope.
		BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
				new SaveQrPhotoBlock(result, this, bytes, fileName, null));
	}

}
