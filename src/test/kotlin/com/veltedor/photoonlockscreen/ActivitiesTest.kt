/*
 * Robolectric tests drive MainActivity through picking, preview, lock-screen display,
 * notifications, the icon dialog and sharing. PhotoProvider is registered for both authorities
 * before each launch, so picked and captured uris resolve to one asset file. The tests inspect
 * results through shadows: started activities, posted notifications, dialogs and the log.
 */
package com.veltedor.photoonlockscreen

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Serves every uri as one photo named beach.jpg, as a gallery or camera app would. */
class PhotoProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the projection and selection, and always answers with a single display-name row.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("beach.jpg")) }
    /**
     * The path is relative, so it resolves against the test's working directory.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File("src/main/assets/mainBackground.jpg"), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Serves camera captures. The media store insert returns a uri under the "media" authority,
     * which this provider also serves.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "1")
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // Must run before the activity launches, or the first image load would find no provider.
        listOf("photos", "media").forEach { Robolectric.setupContentProvider(PhotoProvider::class.java, it) }
        val launcher = Robolectric.buildActivity(Activity::class.java).get().packageManager
            .getLaunchIntentForPackage("com.veltedor.photoonlockscreen")
        // setup drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
    }

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)
    private fun click(id: Int) = view<View>(id).performClick()

    // Waits for Glide to put an image into the view.
    private fun ImageView.awaitImage() = (1..1000).firstNotNullOfOrNull {
        // Runs pending main-looper work, such as Glide's delivery of the drawable.
        ShadowLooper.idleMainLooper()
        // Sleeps 10 ms and yields null until a drawable exists. After 1000 tries, about 10 s, the
        // whole call returns null.
        drawable ?: null.also { Thread.sleep(10) }
    }

    // Clicks a card and answers the request that it starts.
    private fun pick(card: Int, resultCode: Int = Activity.RESULT_OK, data: Intent? = Intent().setData(Uri.parse("content://photos/7"))): Intent {
        click(card)
        // Takes the intent the click started for a result and feeds the given answer back to the
        // activity. The default data points at PhotoProvider.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, resultCode, data)
        return request
    }

    private fun notifications(): List<Notification> =
        shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications

    private fun assertPreview() {
        assertNotNull(view<ImageView>(R.id.ivContainer).awaitImage())
        assertEquals(View.GONE, view<View>(R.id.placeholder).visibility)
        assertTrue(view<View>(R.id.fixOnLockScreen).isEnabled && view<View>(R.id.sendToNotification).isEnabled)
        // The hint shows the display name that PhotoProvider reports.
        assertEquals("beach.jpg", view<EditText>(R.id.edFileName).hint)
        assertTrue(view<View>(R.id.edFileName).isShown && view<View>(R.id.ivIcon).isShown)
    }

    @Test
    fun launchShowsBackgroundAndWaitsForAPhoto() {
        assertNotNull(view<ImageView>(R.id.mainBackground).awaitImage())
        assertFalse(view<View>(R.id.fixOnLockScreen).isEnabled || view<View>(R.id.sendToNotification).isEnabled)
        assertTrue(view<View>(R.id.edFileName).visibility == View.INVISIBLE && view<View>(R.id.ivIcon).visibility == View.INVISIBLE)
    }

    @Test
    fun galleryPickShowsPreviewAndLogsEvents() {
        // A cancelled pick with no data leaves the send button disabled.
        pick(R.id.cardViewGallery, Activity.RESULT_CANCELED, null)
        assertFalse(view<View>(R.id.sendToNotification).isEnabled)
        pick(R.id.cardViewGallery)
        assertPreview()
        // logEvent writes each event name to the log under this tag.
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(events.containsAll(listOf("click__button_gallery", "show__preview")))
    }

    @Test
    fun cameraCaptureShowsPreview() {
        // With null data, the preview must come from the uri inserted for the capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick(R.id.cardViewCamera, data = null).action)
        assertPreview()
    }

    @Test
    fun fixOnLockScreenShowsPhotoWhenLocked() {
        pick(R.id.cardViewGallery)
        click(R.id.fixOnLockScreen)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LockScreenActivity::class.java.name, started.component!!.className)
        val lockScreen = Robolectric.buildActivity(LockScreenActivity::class.java, started).setup().get()
        // Checks the bit on the window that LockScreenActivity actually created.
        assertTrue(lockScreen.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)
        // The ImageView is the only child that setContentView put under the content frame.
        assertNotNull((lockScreen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView).awaitImage())
    }

    @Test
    fun sendToNotificationUsesTypedNameElseFileName() {
        pick(R.id.cardViewGallery)
        view<EditText>(R.id.edFileName).setText("Sunset")
        click(R.id.sendToNotification)
        // An empty name must fall back to the provider's file name.
        view<EditText>(R.id.edFileName).setText("")
        click(R.id.sendToNotification)
        val posted = notifications()
        // Compared as a set, because the list's order is not asserted.
        assertEquals(setOf("Sunset", "beach.jpg"), posted.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet())
        // Both posts used the default icon, so checking either one is enough.
        assertEquals(NotificationIcons.default(), posted[0].smallIcon.resId)
        assertNotNull(posted[0].extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun iconDialogAppliesTappedIconAndCloses() {
        pick(R.id.cardViewGallery)
        click(R.id.ivIcon)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = dialog.getRecyclerView()
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
        // Binds a view holder of type 0 to position 3 and clicks it, as a tap on the fourth icon
        // would.
        list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, 3) }.itemView.performClick()
        assertFalse(dialog.isShowing)
        val chosen = NotificationIcons.all()[3]
        assertEquals(chosen, shadowOf(view<ImageView>(R.id.ivIcon).drawable).createdFromResId)
        click(R.id.sendToNotification)
        // This test posts only once, so exactly one notification is expected.
        assertEquals(chosen, notifications().single().smallIcon.resId)
    }

    // Starts the activity that the manifest picks for the share; it finishes at once.
    private fun share(intent: Intent): List<Notification> {
        // Confirms that the manifest routes this intent and type to ShareNotificationActivity.
        assertEquals(ShareNotificationActivity::class.java.name, activity.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        assertTrue(Robolectric.buildActivity(ShareNotificationActivity::class.java, intent).setup().get().isFinishing)
        return notifications()
    }

    @Test
    fun shareWithStreamPostsNotificationWithDefaults() {
        val posted = share(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://photos/7")))
        assertEquals("beach.jpg", posted.single().extras.getString(Notification.EXTRA_TITLE))
        assertEquals(NotificationIcons.default(), posted.single().smallIcon.resId)
    }

    @Test
    fun shareWithoutStreamPostsNothing() {
        // Without EXTRA_STREAM, the share must post nothing and still finish.
        assertTrue(share(Intent(Intent.ACTION_SEND).setType("image/png")).isEmpty())
    }
}
