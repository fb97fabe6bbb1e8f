// Replacement for the image picker library, which can't be had here: it hands on to the system's
// pick-an-image and camera-capture intents. The system picker returns as soon as an image is picked
// and offers no camera, so returnMode and showCamera(false) hold as they are.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.esafirm.imagepicker.model.Image

class ImagePicker private constructor(private val activity: Activity) {
    private var type = "*/*"
    private var single = false

    fun returnMode(mode: ReturnMode) = this
    fun showCamera(show: Boolean) = this
    fun includeVideo(include: Boolean) = apply { type = if (include) "*/*" else "image/*" }
    fun single() = apply { single = true }

    fun start() = activity.startActivityForResult(
        Intent(Intent.ACTION_GET_CONTENT).setType(type).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single), RC_PICK
    )

    class CameraOnly {
        // The camera writes to a new media store entry, remembered for the result.
        fun start(activity: Activity) {
            captured = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
            activity.startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captured), RC_CAPTURE
            )
        }
    }

    companion object {
        private const val RC_PICK = 553
        private const val RC_CAPTURE = 554
        private var captured: Uri? = null

        fun create(activity: Activity) = ImagePicker(activity)
        fun cameraOnly() = CameraOnly()

        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?) =
            resultCode == Activity.RESULT_OK && (requestCode == RC_PICK || requestCode == RC_CAPTURE)

        // A pick's result holds its uri; a capture's result holds none.
        fun getFirstImageOrNull(data: Intent?) = (data?.data ?: captured.also { captured = null })?.let { Image(it) }
    }
}
