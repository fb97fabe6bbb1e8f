/*
 * Robolectric tests cover the helpers: Uri.fileName's fallback, the visibility and toggle
 * extensions on View, and the offsets that MainActivity.GridSpacingItemDecoration sets per
 * position.
 */
package com.veltedor.photoonlockscreen

import android.graphics.Rect
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun fileNameFallsBackToLastPathSegment() {
        assertEquals("a.jpg", Uri.parse("file:///pics/a.jpg").fileName(context))
        // No provider answers for "nobody", so both uris fall back to the last path segment.
        assertEquals("a.jpg", Uri.parse("content://nobody/pics/a.jpg").fileName(context))
    }

    @Test
    fun viewExtensions() {
        val view = View(context)
        val states = mutableListOf<Int>()
        // show(false) hides with GONE, while showOrInvisible(false) keeps the space with
        // INVISIBLE.
        view.show(false).also { states += view.visibility }
        view.showOrInvisible(false).also { states += view.visibility }
        view.show(true).also { states += view.visibility }
        assertEquals(listOf(View.GONE, View.INVISIBLE, View.VISIBLE), states)
        val checked = mutableListOf<Boolean>()
        view.setOnCheckedChangeListener { _, isChecked -> checked += isChecked }
        // Each click flips the checked state, so two clicks report true, then false.
        repeat(2) { view.performClick() }
        assertEquals(listOf(true, false), checked)
    }

    // left, top, right and bottom of positions 0 to 4 in a 4-column grid with spacing 16
    private fun offsets(includeEdge: Boolean, headerNum: Int): String {
        val list = object : RecyclerView(context) {
            // The views are never attached, so the adapter position comes from the tag.
            override fun getChildAdapterPosition(child: View) = child.tag as Int
        }
        val decoration = MainActivity.GridSpacingItemDecoration(4, 16, includeEdge, headerNum)
        return (0..4).joinToString(" ") { position ->
            Rect().also { decoration.getItemOffsets(it, View(context).apply { tag = position }, list, RecyclerView.State()) }
                .run { "$left,$top,$right,$bottom" }
        }
    }

    @Test
    fun gridSpacing() {
        // With edges, column c gets left 16 - c*16/4 and right (c+1)*16/4, giving 16/4, 12/8, 8/12
        // and 4/16. Only the first row gets a top of 16, and every item gets a bottom of 16.
        assertEquals("16,16,4,16 12,16,8,16 8,16,12,16 4,16,16,16 16,0,4,16", offsets(true, 0))
        // Without edges, left is c*16/4 and right is 16 - (c+1)*16/4. Only rows after the first
        // get a top of 16, so position 4 gets 0,16,12,0.
        assertEquals("0,0,12,0 4,0,8,0 8,0,4,0 12,0,0,0 0,16,12,0", offsets(false, 0))
        // One header item gets no offset, and each later position is laid out as position minus
        // one.
        assertEquals("0,0,0,0 16,16,4,16 12,16,8,16 8,16,12,16 4,16,16,16", offsets(true, 1))
    }
}
