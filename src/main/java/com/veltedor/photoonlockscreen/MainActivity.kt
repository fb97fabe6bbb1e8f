/*
 * Lets the user pick one photo with the camera or the gallery, shows a preview, and passes its URI
 * either to LockScreenActivity or to the notification manager, along with an optional custom name
 * and the chosen icon. The picker reports back through onActivityResult to handleResult.
 * handleResult stores the image, enables both action buttons and shows the name field and the icon
 * view. The click listeners share three pieces of state: selectedImage, selectedIcon and
 * textChanged. Tapping the icon opens a dialog with a grid of IconAdapter items, and picking one
 * goes through updateIcon.
 */
package com.veltedor.photoonlockscreen

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.getRecyclerView
import com.bumptech.glide.Glide
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.model.Image
import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : AppCompatActivity() {
    /**
     * Stays null until the picker returns an image, and both action listeners check it, so a click
     * made before then does nothing.
     */
    private var selectedImage: Image? = null

    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }
    private val imageNotificationManager by lazy { ImageNotificationManager.get(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Glide.with(this)
            .load(Uri.parse("file:///android_asset/mainBackground.jpg"))
            .into(findViewById<ImageView>(R.id.mainBackground))

        findViewById<CardView>(R.id.cardViewCamera).setOnClickListener {
            firebaseAnalytics.logEvent("click__button_camera", null)
            // Neither picker returns its result here, because both report back through
            // onActivityResult.
            ImagePicker.cameraOnly().start(this)
        }

        findViewById<CardView>(R.id.cardViewGallery).setOnClickListener {
            firebaseAnalytics.logEvent("click__button_gallery", null)
            // Limited to a single still image, so getFirstImageOrNull later gets at most one.
            ImagePicker.create(this)
                .returnMode(ReturnMode.GALLERY_ONLY)
                .showCamera(false)
                .includeVideo(false)
                .single()
                .start()
        }

        // Both buttons stay disabled until handleResult enables them after a pick.
        findViewById<Button>(R.id.fixOnLockScreen).isEnabled = false
        findViewById<Button>(R.id.sendToNotification).isEnabled = false

        findViewById<Button>(R.id.fixOnLockScreen).setOnClickListener {
            firebaseAnalytics.logEvent("click__button_send_to_lockscreen", null)
            selectedImage?.let { LockScreenActivity.start(this, it.uri.toString()) }
        }

        findViewById<Button>(R.id.sendToNotification).setOnClickListener {
            firebaseAnalytics.logEvent("click__button_send_to_notification", null)
            selectedImage?.let {

                // A blank field gives null rather than an empty string, so only a name the user
                // typed is passed on.
                val customName =
                    if (findViewById<AppCompatEditText>(R.id.edFileName).text.isNullOrEmpty()) null
                    else findViewById<AppCompatEditText>(R.id.edFileName).text.toString()
                imageNotificationManager.sendToNotification(it.uri, customName, selectedIcon)
            }
        }

        // Shows the default icon in ivIcon at startup, since selectedIcon already holds the same
        // value from its initializer.
        updateIcon(NotificationIcons.default())

        findViewById<ImageView>(R.id.ivIcon).setOnClickListener {
            firebaseAnalytics.logEvent("click__button_change_icon", null)
            showIconSelector()
        }

        // Both views stay hidden until handleResult shows them together with the preview.
        findViewById<ImageView>(R.id.ivIcon).invisible()
        findViewById<AppCompatEditText>(R.id.edFileName).invisible()

        findViewById<AppCompatEditText>(R.id.edFileName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Logs the rename event at most once per picked image: textChanged blocks later
                // edits, and handleResult clears it. Empty text never counts.
                if(!textChanged && s?.isNotEmpty() == true) {
                    textChanged = true
                    changeNameNotification()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  }

        })
    }

    private var textChanged = false

    private fun changeNameNotification() {
        firebaseAnalytics.logEvent("change__ntf_name", null)
    }

    /**
     * Holds the drawable resource id passed to sendToNotification, and starts at the default so it
     * is a valid entry before the user chooses one.
     */
    private var selectedIcon: Int = NotificationIcons.default()

    /**
     * Called both from the picker dialog and from onCreate, so the startup call also logs the
     * change event.
     */
    fun updateIcon(icon: Int) {
        firebaseAnalytics.logEvent("change__icon", null)
        selectedIcon = icon
        findViewById<ImageView>(R.id.ivIcon).setImageResource(selectedIcon)
    }

    private fun showIconSelector() {
        val dialog = MaterialDialog(this)
        // Tapping an icon stores it through updateIcon and closes the dialog, so each opening
        // applies at most one pick.
        dialog.customListAdapter(IconAdapter(NotificationIcons.all()) {
            updateIcon(it)
            dialog.dismiss()
        })
        dialog.getRecyclerView().apply {
            val spanCount = 4
            val spacing = resources.getDimensionPixelSize(R.dimen.grid_layout_margin)
            val includeEdge = true

            // The dialog's list becomes a four-column grid, and the decoration gets the same
            // spanCount so its column math matches. A headerNum of 0 gives every item offsets.
            layoutManager = GridLayoutManager(this@MainActivity, spanCount)
            addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0))
        }
        dialog.show()
    }

    class IconAdapter(private val items: List<Int>, private val onClick: (Int) -> Unit) : RecyclerView.Adapter<IconViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): IconViewHolder = IconViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.icon_item, viewGroup, false)
        )
        override fun getItemCount(): Int = items.size
        /**
         * The holder's click reports the drawable id bound at this position.
         */
        override fun onBindViewHolder(viewHolder: IconViewHolder, position: Int) = viewHolder.bind(items[position], onClick)
    }

    class IconViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.ivIcon)

        fun bind(icon: Int, onClick: (Int) -> Unit) {
            this.icon.setImageResource(icon)
            // The listener is replaced on each bind, so a recycled view reports only its current
            // icon.
            view.setOnClickListener { onClick(icon) }
        }
    }

    // Spreads the given spacing evenly across the columns of a grid; items before headerNum get no offsets
    class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean, private val headerNum: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view) - headerNum

            if (position >= 0) {
                // The column is the position within its row: with spanCount 4, position 5 is
                // column 1.
                val column = position % spanCount

                if (includeEdge) {
                    // Each item's right offset plus the next item's left offset equals spacing,
                    // and the outer edges get the full spacing. With spacing 16 and span 4, column
                    // 0 gets left 16 and right 4, column 1 gets left 12 and right 8, and column 3
                    // gets left 4 and right 16.
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount

                    // Only the first row gets a top offset, and every item's bottom offset makes
                    // the gap between rows.
                    if (position < spanCount) {
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing
                } else {
                    // Outer sides get 0 and each gap between columns is split: with spacing 16 and
                    // span 4, column 0 gets left 0 and right 12, and column 1 gets left 4 and
                    // right 8.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    if (position >= spanCount) {
                        outRect.top = spacing
                    }
                }
            } else {
                // Header items, and views whose adapter position is NO_POSITION (-1), get no
                // offsets.
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }

    /**
     * Applies a newly picked image and uses its file name as the hint for the name field.
     */
    private fun handleResult(result: Image) {
        firebaseAnalytics.logEvent("show__preview", null)
        findViewById<Button>(R.id.fixOnLockScreen).isEnabled = true
        findViewById<Button>(R.id.sendToNotification).isEnabled = true
        findViewById<FrameLayout>(R.id.placeholder).visibility = View.GONE
        selectedImage = result
        Glide.with(this)
            .load(result.uri)
            .into(findViewById<ImageView>(R.id.ivContainer))
        findViewById<AppCompatEditText>(R.id.edFileName).hint = result.uri.fileName(this)
        findViewById<AppCompatEditText>(R.id.edFileName).isEnabled = true
        findViewById<AppCompatEditText>(R.id.edFileName).visible()
        findViewById<ImageView>(R.id.ivIcon).visible()
        // The empty text does not trigger the rename log, and the reset after it lets the next
        // typed name log again.
        findViewById<AppCompatEditText>(R.id.edFileName).setText("")
        textChanged = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results of other requests are passed over, and a missing image leaves the current
        // selection as it was.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            ImagePicker.getFirstImageOrNull(data)?.let { handleResult(it) }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
