// Replacement for the image picker library, which can't be had here: when the picker returns.
package com.esafirm.imagepicker.features

enum class ReturnMode { GALLERY_ONLY }
