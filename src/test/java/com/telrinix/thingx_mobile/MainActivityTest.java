/*
 * Drives MainActivity under Robolectric and checks what reaches the Flutter side through the
 * DartExecutor's recorded channel invocations and replies. Each test starts the activity, with or
 * without an intent. It then reads back the calls made on the events, share or photos channel, or
 * the reply objects handed to the activity. FilesProvider backs content URIs with real files in a
 * temporary folder, so imports and QR saves can be checked by reading bytes from disk. The
 * provider must be registered under the authority a test uses before the activity is started with
 * URIs that point at it.
 */
package com.telrinix.thingx_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import app.channel.PendingCommunityQrSave;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** Serves files from a folder: name and size for "named" paths only, reads, and MediaStore-like inserts. */
	public static class FilesProvider extends ContentProvider {
		/**
		 * The nanoTime suffix gives each test JVM its own folder. The static field is shared by
		 * every provider instance and by the tests that write fixtures into it.
		 */
		static final File DIR = new File(System.getProperty("java.io.tmpdir"), "provider-" + System.nanoTime());

		@Override
		public boolean onCreate() {
			// mkdirs returns false when the folder already exists, so isDirectory keeps a second
			// registration in the same run from reporting failure.
			return DIR.mkdirs() || DIR.isDirectory();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only paths containing "named" get a cursor. Other paths return null, which models a
			// content URI that has no metadata.
			if (!uri.getPath().contains("named")) return null;
			MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
			// The display name holds ':' and '?' so the sanitizer has something to replace. The
			// size is the real file length, which is 3 for named.csv.
			cursor.addRow(new Object[] {"scan: 1?.csv", new File(DIR, uri.getLastPathSegment()).length()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports text/csv, and the share test expects this as the mimeType.
			return "text/csv";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Echoes the inserted display name as the last path segment, so openFile on the
			// returned URI writes into DIR under that name: qr.png lands at DIR/qr.png.
			return uri.buildUpon().appendPath(values.getAsString("_display_name")).build();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The last path segment is taken as a file name inside DIR.
			// ParcelFileDescriptor.parseMode translates the caller's mode string, so this one
			// method serves both reads for imports and writes for saves.
			return ParcelFileDescriptor.open(new File(DIR, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
		}
	}

	/**
	 * setup() takes the activity through create, start and resume, so the launch intent is handled
	 * before the test reads anything.
	 */
	private static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static DartExecutor dart(MainActivity activity) {
		return activity.getFlutterEngine().getDartExecutor();
	}

	@Test
	public void startsAndTheBridgeAnswersThroughFlutter() throws Exception {
		MainActivity activity = start(null);
		// invokeFromDart simulates a call made from Dart. The reply is awaited for up to 5000 ms.
		DartExecutor.Reply reply = dart(activity).invokeFromDart("com.thingx.ultrasonic/methods", "getProtocolInfo", null);
		assertTrue(AppHarness.await(reply, 5000));
		assertEquals(1, ((Map<?, ?>) reply.value).get("protocolVersion"));
		// Every event channel that AppConsole lists must be registered once the activity is up.
		assertTrue(dart(activity).channels().containsAll(Arrays.asList(AppConsole.EVENT_CHANNELS)));
	}

	@Test
	public void appLinksReachFlutterAndStayPending() {
		// Accepted forms are https on the applinks host with an /s/ or /d/ path plus an id, and
		// thingx invite or device links.
		String[] accepted = {"https://x.applinks.example/s/abc", "https://x.applinks.example/d/42", "thingx://invite/x", "thingx://device/7"};
		MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(accepted[0])));
		// The first link arrives with the launch intent and the rest arrive through onNewIntent,
		// so both entry paths are covered.
		for (int i = 1; i < accepted.length; i++) activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(accepted[i])));
		// Rejected forms are a missing id, an unknown path prefix, another host, plain http, and
		// an unknown thingx host.
		String[] ignored = {"https://x.applinks.example/s", "https://x.applinks.example/x/1", "https://other.example/s/1", "http://x.applinks.example/s/1", "thingx://other"};
		for (String link : ignored) activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		List<String> links = new ArrayList<>();
		for (MethodCall call : dart(activity).invocations("com.thingx.app/events")) {
			assertEquals("appLinkReceived", call.method);
			links.add((String) call.arguments);
		}
		// Events arrive in the order the links were sent, and no ignored link produced one.
		assertEquals(Arrays.asList(accepted), links);
		// pendingLink holds the last accepted link, not the first.
		assertEquals(accepted[3], activity.pendingLink);
		// Passing false stores the link without sending an event, so the event count stays at 4.
		activity.handleViewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("thingx://invite/quiet")), false);
		assertEquals("thingx://invite/quiet", activity.pendingLink);
		assertEquals(4, dart(activity).invocations("com.thingx.app/events").size());
	}

	@Test
	public void sharedFilesAreImportedOnceAndHandedToFlutter() throws Exception {
		Robolectric.setupContentProvider(FilesProvider.class, "files.test");
		Files.write(new File(FilesProvider.DIR, "named.csv").toPath(), new byte[] {1, 2, 3});
		File plain = new File(FilesProvider.DIR, "plain.bin");
		Files.write(plain.toPath(), new byte[] {9});
		Uri named = Uri.parse("content://files.test/named.csv");
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// There are three streams: a content URI with metadata, a file URI that no provider
		// serves, and an https URI that has to be skipped.
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(named, Uri.fromFile(plain), Uri.parse("https://x/y"))));
		// The same content URI is also placed in ClipData, which checks that it is imported only
		// once.
		intent.setClipData(ClipData.newRawUri("", named));
		MainActivity activity = start(intent);
		List<MethodCall> calls = dart(activity).invocations("com.thingx.app/share");
		// Share delivery is polled for up to 400 × 50 ms = 20 s, because the call can arrive after
		// setup returns.
		for (int i = 0; i < 400 && calls.isEmpty(); i++) AppHarness.idleFor(50);
		assertEquals(1, calls.size());
		List<?> files = (List<?>) calls.get(0).arguments;
		// The https stream is dropped and the ClipData duplicate is merged, which leaves two
		// files.
		assertEquals(2, files.size());
		Map<?, ?> first = (Map<?, ?>) files.get(0);
		// The ':' and '?' in the provider's name became '_', and the space was kept.
		assertEquals("scan_ 1_.csv", first.get("name"));
		assertEquals(3L, first.get("size"));
		assertEquals("text/csv", first.get("mimeType"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File((String) first.get("path")).toPath()));
		// The copy's file name is a prefix, then '_', then the sanitized name.
		assertTrue(((String) first.get("path")).endsWith("_scan_ 1_.csv"));
		// With no provider metadata, the name comes from the file URI's last segment.
		assertEquals("plain.bin", ((Map<?, ?>) files.get(1)).get("name"));
	}

	@Test
	public void fileNamesAreSanitized() {
		// Outer spaces are trimmed, and '/' and ':' become '_'.
		assertEquals("a_b_c.txt", MainActivity.sanitizeFileName(" a/b:c.txt "));
		// Blank input falls back to the default import prefix.
		assertTrue(MainActivity.sanitizeFileName("   ").startsWith("导入文件_"));
		// Registers png so that the extension lookup has an answer.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		// An upper-case MIME type still resolves to .png.
		assertTrue(MainActivity.defaultImportName("IMAGE/PNG").endsWith(".png"));
		// An unknown type gives the prefix plus digits, with no extension.
		assertTrue(MainActivity.defaultImportName("application/x-unknown").matches("导入文件_\\d+"));
	}

	@Test
	public void qrImageIsSavedToPictures() throws Exception {
		// Registered under the MediaStore authority "media", the provider receives the activity's
		// insert and the openFile write that follows it.
		Robolectric.setupContentProvider(FilesProvider.class, "media");
		MainActivity activity = start(null);
		Map<String, Object> args = new HashMap<>();
		args.put("bytes", new byte[] {7, 7});
		args.put("fileName", "qr.png");
		DartExecutor.Reply reply = dart(activity).invokeFromDart("com.thingx.app/photos", "saveQrImage", args);
		assertTrue(AppHarness.await(reply, 5000));
		// The reply value is the inserted URI, which ends with the display name because
		// FilesProvider.insert appends it.
		assertTrue(String.valueOf(reply.value).endsWith("/qr.png"));
		// The bytes reached DIR through openFile.
		assertArrayEquals(new byte[] {7, 7}, Files.readAllBytes(new File(FilesProvider.DIR, "qr.png").toPath()));
	}

	@Test
	public void storagePermissionResultDecidesThePendingSave() throws Exception {
		Robolectric.setupContentProvider(FilesProvider.class, "media");
		MainActivity activity = start(null);
		String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
		DartExecutor.Reply granted = new DartExecutor.Reply();
		// Sets the save that onRequestPermissionsResult resolves, as if a permission request had
		// been made for it.
		activity.pendingSaveRequest = new PendingCommunityQrSave(granted, new byte[] {1}, "granted.png");
		// 0 is PERMISSION_GRANTED, so the save runs and the reply carries no error code.
		activity.onRequestPermissionsResult(7712, permission, new int[] {0});
		assertTrue(AppHarness.await(granted, 5000));
		assertNull(granted.toString(), granted.errorCode);
		// -1 (PERMISSION_DENIED) and an empty results array, as after a cancelled request, both
		// count as denial.
		for (int[] results : new int[][] {{-1}, {}}) {
			DartExecutor.Reply denied = new DartExecutor.Reply();
			activity.pendingSaveRequest = new PendingCommunityQrSave(denied, new byte[] {1}, "denied.png");
			activity.onRequestPermissionsResult(7712, permission, results);
			assertEquals("PHOTO_PERMISSION_DENIED", denied.errorCode);
		}
		// Without a coroutine scope, a granted save cannot run, so it fails with
		// ENGINE_UNAVAILABLE. The pending request is still cleared.
		activity.coroutineScope = null;
		DartExecutor.Reply noScope = new DartExecutor.Reply();
		activity.pendingSaveRequest = new PendingCommunityQrSave(noScope, new byte[] {1}, "late.png");
		activity.onRequestPermissionsResult(7712, permission, new int[] {0});
		assertEquals("ENGINE_UNAVAILABLE", noScope.errorCode);
		assertNull(activity.pendingSaveRequest);
	}
}
