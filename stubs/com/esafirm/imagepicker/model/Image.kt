// Replacement for the image picker library, which can't be had here: the picked or captured image.
package com.esafirm.imagepicker.model

import android.net.Uri

class Image(val uri: Uri)
