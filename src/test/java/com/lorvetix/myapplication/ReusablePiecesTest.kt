/*
 * Checks three reusable pieces inside a running MainActivity: MessageAdapter rows in a
 * RecyclerView, the pixels that SmartBackgroundDrawable paints, and how SnackbarUtil shows and
 * dismisses messages. Each test starts the app through launchMainActivity from the test support
 * code. Robolectric's main looper is advanced by hand, so layout, binding and timed UI changes
 * happen only where a test idles it.
 */
package com.lorvetix.myapplication

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvetix.myapplication.adapter.MessageAdapter
import com.lorvetix.myapplication.drawable.SmartBackgroundDrawable
import com.lorvetix.myapplication.model.MessageItem
import com.lorvetix.myapplication.model.MessageType
import com.lorvetix.myapplication.util.SnackbarUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class ReusablePiecesTest {

    @Test
    fun messageAdapterShowsEachTypeWithItsIconColourAndTime() {
        val main = launchMainActivity()
        val adapter = MessageAdapter()
        val list = RecyclerView(main).apply {
            layoutManager = LinearLayoutManager(main)
            this.adapter = adapter
        }
        // The list must be the content view so that it gets laid out; without a layout pass it
        // creates no child rows to inspect.
        main.setContentView(list)
        // The expected time comes from the same pattern and default locale, so the check holds in
        // any time zone.
        val time = 1_700_000_000_000L
        adapter.addMessage(MessageItem(1, time, "开始上传", MessageType.UPLOAD_START))
        adapter.addMessages(
            listOf(
                MessageItem(2, time, "提示", MessageType.INFO),
                MessageItem(3, time, "成功", MessageType.SUCCESS),
                MessageItem(4, time, "失败", MessageType.ERROR),
                MessageItem(5, time, "上传完成", MessageType.UPLOAD_COMPLETE)
            )
        )
        // Idling the main looper runs the pending layout, which binds all five rows.
        shadowOf(Looper.getMainLooper()).idle()

        // Rows keep insertion order: the single addMessage row comes first, then the four from
        // addMessages.
        val expected = listOf(
            R.drawable.ic_upload to android.R.color.holo_orange_dark,
            R.drawable.ic_info to android.R.color.holo_blue_dark,
            R.drawable.ic_success to android.R.color.holo_green_dark,
            R.drawable.ic_error to android.R.color.holo_red_dark,
            R.drawable.ic_check to android.R.color.holo_green_dark
        )
        val shownTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(time))
        assertEquals(5, list.childCount)
        expected.forEachIndexed { index, (icon, colour) ->
            val row = list.getChildAt(index)
            val image = row.findViewById<ImageView>(R.id.imageMessageType).drawable
            // Robolectric's drawable shadow records the resource id the drawable was loaded from,
            // so the icon is compared by id rather than by pixels.
            assertEquals(icon, shadowOf(image).createdFromResId)
            assertEquals(main.getColor(colour), row.findViewById<TextView>(R.id.textMessageContent).currentTextColor)
            assertEquals(shownTime, row.findViewById<TextView>(R.id.textMessageTime).text.toString())
        }

        // After clearing, a second idle is needed before the removed rows leave the RecyclerView.
        adapter.clearMessages()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, adapter.itemCount)
        assertEquals(0, list.childCount)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun smartBackgroundDrawsTheScaledPlaceholder() {
        val main = launchMainActivity()
        val drawable = SmartBackgroundDrawable(main.resources, 200, 100).apply { setBounds(0, 0, 200, 100) }
        val drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(drawn))

        val blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        assertFalse(drawn.sameAs(blank))
        // Shifting the ARGB int right by 24 leaves its alpha byte, so 255 means the centre pixel
        // is fully opaque.
        assertEquals(255, drawn.getPixel(100, 50) ushr 24)
        // A redraw gives the same picture; the white wash does not fade the photo.
        val redrawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(redrawn))
        assertTrue(redrawn.sameAs(drawn))
    }

    @Test
    fun snackbarUtilShowsOneCentredMessageAtATime() {
        val main = launchMainActivity()
        val root = main.findViewById<ViewGroup>(android.R.id.content)
        val mainLooper = shadowOf(Looper.getMainLooper())

        SnackbarUtil.show(root, "第一条")
        // Advancing the looper clock by a second lets the first snackbar's timed steps run before
        // the second is shown.
        mainLooper.idleFor(Duration.ofSeconds(1))
        SnackbarUtil.show(root, "第二条")
        mainLooper.idleFor(Duration.ofSeconds(1))

        // Each child of the content root is searched for the snackbar text view, and mapNotNull
        // drops children that have none.
        fun messages() = (0 until root.childCount)
            .mapNotNull { root.getChildAt(it).findViewById<TextView>(MaterialR.id.snackbar_text) }
        // Only the second text remains, so showing a new message replaced the first.
        assertEquals(listOf("第二条"), messages().map { it.text.toString() })
        assertEquals(View.TEXT_ALIGNMENT_CENTER, messages().single().textAlignment)

        SnackbarUtil.dismiss()
        // The idle lets the dismissal run to its end, when the snackbar view is removed from the
        // root.
        mainLooper.idleFor(Duration.ofSeconds(1))
        assertTrue(messages().isEmpty())
    }
}
