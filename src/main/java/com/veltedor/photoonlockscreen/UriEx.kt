/*
 * Gives a display name for a URI. A content URI is asked for its DISPLAY_NAME column. Otherwise,
 * or when no row comes back, the text after the path's last slash is used, so
 * /storage/pics/cat.jpg gives cat.jpg.
 */
package com.veltedor.photoonlockscreen

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

fun Uri.fileName(context: Context): String {
    var result: String? = null
    if (scheme.equals("content")) {
        val cursor: Cursor? = context.contentResolver.query(this, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
    }
    if (result == null) {
        result = path
        val cut = result!!.lastIndexOf('/')
        if (cut != -1) {
            result = result!!.substring(cut + 1)
        }
    }
    return result ?: ""
}
