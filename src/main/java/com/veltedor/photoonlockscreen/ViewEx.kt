/*
 * Extension helpers for View: the boolean show helpers choose VISIBLE, GONE or INVISIBLE and route
 * through one private setter that writes only on change. A click listener stands in for a checked
 * listener by toggling the selected state. ViewCompat wraps nested scrolling and elevation.
 */
package com.veltedor.photoonlockscreen

import android.view.View
import androidx.core.view.ViewCompat

fun View.show(show: Boolean) {
    if (show) {
        visible()
    } else {
        gone()
    }
}

fun View.showOrInvisible(show: Boolean) {
    if (show) {
        visible()
    } else {
        invisible()
    }
}

fun View.visible() {
    visibility(View.VISIBLE)
}

fun View.invisible() {
    visibility(View.INVISIBLE)
}

fun View.gone() {
    visibility(View.GONE)
}

private fun View.visibility(visibility: Int) {
    if (this.visibility != visibility) {
        this.visibility = visibility
    }
}

fun View.setOnCheckedChangeListener(l: (view: View, isChecked: Boolean) -> Unit) {
    // The selected state serves as the checked state
    setOnClickListener {
        // Flips the state before calling l, so a click on an unselected view passes true.
        it.isSelected = !it.isSelected
        l(it, it.isSelected)
    }
}

fun View.enableNestedScroll(enable: Boolean) {
    if (ViewCompat.isNestedScrollingEnabled(this) != enable) {
        ViewCompat.setNestedScrollingEnabled(this, enable)
    }
}

var View.elevationCompat: Float
    get() = ViewCompat.getElevation(this)
    set(value) {
        ViewCompat.setElevation(this, value)
    }
