/*
 * Opens a full-screen view of one photo that shows over the keyguard. start passes the uri as a
 * string extra, and onCreate parses it and hands it to Glide.
 */
package com.veltedor.photoonlockscreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

/**
 * Shows the given photo over the whole screen, also while the device is locked.
 */
class LockScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the content is shown, so the window can appear while the device is locked.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        val photo = ImageView(this)
        setContentView(photo)
        // Glide loads the image asynchronously and ties the load to this activity's lifecycle.
        Glide.with(this)
            .load(Uri.parse(intent.getStringExtra(EXTRA_URI)))
            .into(photo)
    }

    companion object {
        private const val EXTRA_URI = "uri"

        fun start(context: Context, uri: String) {
            context.startActivity(Intent(context, LockScreenActivity::class.java).putExtra(EXTRA_URI, uri))
        }
    }
}
