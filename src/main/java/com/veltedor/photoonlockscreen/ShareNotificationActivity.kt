/*
 * Takes the URI from a share intent's EXTRA_STREAM, hands it to the notification manager and
 * finishes at once without setting any layout. An intent without that extra is ignored.
 */
package com.veltedor.photoonlockscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ShareNotificationActivity : AppCompatActivity() {
    private val imageNotificationManager by lazy { ImageNotificationManager.get(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            intent.extras!!.get(Intent.EXTRA_STREAM) as Uri?
        } else {
            null
        }
        uri?.let { imageNotificationManager.sendToNotification(it) }
        finish()
    }
}
