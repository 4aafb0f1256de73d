/*
 * Writes the QR bytes on the IO dispatcher and answers the method call once. Below Android 10 the
 * answer is the absolute file path, and from Android 10 on it is the new MediaStore content URI.
 * Any exception in the write becomes a PHOTO_SAVE_FAILED error carrying its message, or a fixed
 * text when the message is null.
 */
package share

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.telrinix.thingx_mobile.MainActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves a QR image's bytes in the shared pictures collection under the file name and answers where it went. */
class SaveQrPhotoBlock(
    private val result: MethodChannel.Result,
    private val activity: MainActivity,
    private val bytes: ByteArray,
    private val fileName: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching sits inside withContext, so failures from save come back as a Result instead
        // of propagating, and the reply is sent after leaving IO.
        val saved = withContext(Dispatchers.IO) { runCatching { save() } }
        saved.onSuccess { result.success(it) }
            .onFailure { result.error("PHOTO_SAVE_FAILED", it.message ?: "保存二维码失败", null) }
    }

    private fun save(): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The result of mkdirs is ignored, so a directory that cannot be made shows up as a
            // write failure instead.
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
            val file = File(dir, fileName)
            // writeBytes replaces any file already there under that name.
            file.writeBytes(bytes)
            return file.absolutePath
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            // The MIME type is always image/png, whatever the bytes hold.
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val resolver = activity.contentResolver
        // A null insert or stream becomes an IllegalStateException from error(), reported through
        // the failure branch with this message.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: error("MediaStore refused $fileName")
        val output = resolver.openOutputStream(uri) ?: error("no stream for $uri")
        output.use { it.write(bytes) }
        return uri.toString()
    }
}
