/*
 * Copies each shared URI into the shared_imports folder under the app's files directory on the IO
 * dispatcher, then sends the copied files to Flutter in one call. A URI whose lookup, open or copy
 * throws is left out through getOrNull, so one bad URI does not stop the rest. No call is made if
 * none succeed or the share channel is null.
 */
package share

import android.content.Intent
import android.net.Uri
import com.telrinix.thingx_mobile.MainActivity
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Imports each shared URI into the app's own files and hands the imported files to Flutter on the
 * activity's share channel as "sharedFiles", each with its path, name, size and MIME type.
 */
class ShareIntentBlock(
    private val intent: Intent?,
    private val activity: MainActivity,
    private val uris: List<Uri>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val files = withContext(Dispatchers.IO) {
            val dir = File(activity.filesDir, "shared_imports").apply { mkdirs() }
            uris.mapNotNull { uri ->
                runCatching {
                    val info = activity.queryFileInfo(uri)
                    // The resolver's type wins and the intent's own type is the fallback; both may
                    // be null.
                    val mimeType = activity.contentResolver.getType(uri) ?: intent?.type
                    // Without a reported display name, the file is named from the MIME type.
                    val name = info.name?.let(MainActivity::sanitizeFileName) ?: MainActivity.defaultImportName(mimeType)
                    val file = MainActivity.uniqueFile(dir, name)
                    val input = activity.contentResolver.openInputStream(uri) ?: error("no stream for $uri")
                    // use closes both streams even when the copy throws.
                    input.use { source -> file.outputStream().use { source.copyTo(it) } }
                    // The listed name is the one passed to uniqueFile, not read back from the
                    // file. The size falls back to the copied length when the provider reports
                    // none.
                    mapOf("path" to file.absolutePath, "name" to name, "size" to (info.size ?: file.length()), "mimeType" to mimeType)
                }.getOrNull()
            }
        }
        if (files.isNotEmpty()) {
            activity.shareChannel?.invokeMethod("sharedFiles", files)
        }
    }
}
