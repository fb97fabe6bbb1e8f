/*
 * Builds lock-screen photo notifications. get keeps one instance per application context, and init
 * registers the channel before any post. sendToNotification loads a downscaled bitmap through
 * loadBitmap and posts it under a fresh id.
 */
package com.veltedor.photoonlockscreen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Posts photos as notifications that show on the lock screen; each send posts a new one.
 */
class ImageNotificationManager private constructor(private val context: Context) {
    private val notificationManager = NotificationManagerCompat.from(context)
    /**
     * Seeded from the clock, truncated to Int, and incremented on each post, so later
     * notifications never replace earlier ones from the same instance.
     */
    private var nextId = System.currentTimeMillis().toInt()

    init {
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.app_name)).build()
        )
    }

    /**
     * Only a null customName falls back to the uri's file name, so an empty string would become
     * the title as it is.
     */
    fun sendToNotification(uri: Uri, customName: String? = null, icon: Int = NotificationIcons.default()) {
        // Null when the uri can't be opened or decoded; the notification is still posted, without
        // a picture.
        val photo = loadBitmap(uri)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(customName ?: uri.fileName(context))
            .setLargeIcon(photo)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(photo))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
        notificationManager.notify(nextId++, notification)
    }

    // Halves the photo until its longer side is at most MAX_SIZE.
    private fun loadBitmap(uri: Uri): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true; inSampleSize = 1 }
        // This bounds-only pass returns no bitmap and only fills outWidth and outHeight. If the
        // stream can't be opened, they stay negative and the loop below never runs.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        // For example, 3000x2000 gives 3000/1 > 1024, so the size becomes 2. Then 1500 > 1024, so
        // it becomes 4, and 750 stops the loop, decoding about 750x500.
        while (maxOf(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) options.inSampleSize *= 2
        options.inJustDecodeBounds = false
        // A second stream is opened because the first one was consumed by the bounds pass.
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    companion object {
        private const val CHANNEL_ID = "photos"
        private const val MAX_SIZE = 1024
        /**
         * Replaced when get is called with a different application context.
         */
        private var instance: ImageNotificationManager? = null

        // The one manager of the context's application.
        fun get(context: Context) = context.applicationContext.let { app ->
            instance?.takeIf { it.context == app } ?: ImageNotificationManager(app).also { instance = it }
        }
    }
}
