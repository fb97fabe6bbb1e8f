/*
 * Holds the fixed list of drawable ids offered in the icon picker, plus the default icon, which is
 * the first entry in that list.
 */
package com.veltedor.photoonlockscreen

object NotificationIcons {
    private val icons = listOf(
        R.drawable.app_photoonlockscreen_icon,
        R.drawable.baseline_grade_24,
        R.drawable.baseline_favorite_24,
        R.drawable.baseline_shopping_cart_24,
        R.drawable.baseline_face_24,
        R.drawable.baseline_article_24,
        R.drawable.baseline_list_24,
        R.drawable.baseline_flight_takeoff_24
    )
    fun all() = icons

    private val default = R.drawable.app_photoonlockscreen_icon

    fun default() = default
}
