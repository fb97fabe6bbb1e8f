/*
 * Registers the app's Glide module through the @GlideModule annotation, with no custom options.
 */
package com.veltedor.photoonlockscreen.glide

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
