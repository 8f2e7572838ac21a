/*
 * Exercises history storage and the history screen together: records are saved through
 * HistoryManager with their own photo files, the screen is opened from MainActivity's history
 * button, and the RecyclerView's rows are read back as text. Tests cover grouping by day newest
 * first, opening a record, deleting one or all records along with their photos, replacing a record
 * with the same time and name, the cap of 100 records, and a deletion that matches nothing leaving
 * the storage file untouched.
 */
package com.lorvetix.myapplication

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvetix.myapplication.model.HistoryRecord
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.util.HistoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The tall screen lets the RecyclerView lay out every row of these short lists, since rows() and
 * row() only see laid-out children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp")
class HistoryTest {

    private val application = RuntimeEnvironment.getApplication()
    private val historyManager = HistoryManager.getInstance()
    /**
     * Minute precision means two saves with the same time text get the same timestamp, which the
     * replacement test relies on.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /** Saves a recognition of the stand-in's product, with its own photo, as MainActivity does. */
    private fun save(name: String, time: String): HistoryRecord {
        // Each record gets its own photo under filesDir, so the delete tests can check that only
        // the deleted records' photos go.
        val photo = File(application.filesDir, "$name.jpg").apply { writeText("photo") }
        val product = stubProduct(photo.path).copy(name = name)
        // The time is passed in explicitly, so the tests control the ordering and the day headers.
        val record = HistoryRecord.fromProductInfo(product, format.parse(time)!!)
        assertTrue(historyManager.saveHistoryRecord(application, record))
        return record
    }

    /** Opens the history screen from MainActivity's history button. */
    private fun openHistory(): HistoryActivity {
        val main = launchMainActivity()
        // Clearing first leaves the history intent as the next started activity rather than
        // anything the launch started.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<ImageButton>(R.id.btnHistory).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, intent.component!!.className)
        // Robolectric only records the start, so the screen is built from the captured intent.
        return Robolectric.buildActivity(HistoryActivity::class.java, intent).setup().get()
    }

    /** The list's rows: date headers and record names, top to bottom. */
    private fun HistoryActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerViewHistory)
        return (0 until list.childCount).map { index ->
            val row = list.getChildAt(index)
            (row.findViewById<TextView>(R.id.textDateHeader) ?: row.findViewById(R.id.textCropName)).text.toString()
        }
    }

    private fun HistoryActivity.row(name: String): View {
        val list = findViewById<RecyclerView>(R.id.recyclerViewHistory)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textCropName)?.text == name }
    }

    private fun confirmDialog() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs work the confirm button posted, such as refreshing the list,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theListShowsEachDayNewestFirstAndATapOpensTheRecord() {
        save("白菜", "2024-12-01 09:00")
        save("玉米", "2024-12-02 10:00")
        save("小麦", "2024-12-02 08:00")
        val history = openHistory()

        // Days come newest first, and within 2 December the 10:00 record comes before the 08:00
        // one, with a header each time the date changes.
        assertEquals(listOf("2024年12月2日", "玉米", "小麦", "2024年12月1日", "白菜"), history.rows())

        history.row("白菜").performClick()
        val intent = shadowOf(history).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        // The opened record rebuilds the full ProductInfo, including both breeds.
        val product = intent.getSerializableExtra(DetailActivity.EXTRA_PRODUCT_INFO, ProductInfo::class.java)!!
        assertEquals("白菜", product.name)
        assertEquals(listOf("黄心白菜", "娃娃菜"), product.breedOptions.map { it.breedName })
    }

    @Test
    fun deletingARowThroughItsDialogRemovesTheRecordAndItsPhoto() {
        val kept = save("白菜", "2024-12-01 09:00")
        val deleted = save("玉米", "2024-12-02 10:00")
        val history = openHistory()

        history.row("玉米").findViewById<View>(R.id.buttonDelete).performClick()
        confirmDialog()

        // Only the kept record remains, its photo stays while the deleted one's is removed, and
        // the list redraws as one day with one record.
        assertEquals(listOf(kept.id), historyManager.getAllHistoryRecords(application).map { it.id })
        assertFalse(File(deleted.photoPath!!).exists())
        assertTrue(File(kept.photoPath!!).exists())
        assertEquals(listOf("2024年12月1日", "白菜"), history.rows())
    }

    @Test
    fun batchModeWithSelectAllRemovesEveryRecord() {
        val records = listOf(save("白菜", "2024-12-01 09:00"), save("玉米", "2024-12-02 10:00"))
        val history = openHistory()

        history.findViewById<View>(R.id.btnBatchDelete).performClick()
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.layoutBatchActions).visibility)
        val selectAll = history.findViewById<CheckBox>(R.id.checkBoxSelectAll)
        val count = history.findViewById<TextView>(R.id.textSelectedCount)
        selectAll.performClick()
        // Select-all ticks both records, so the count reads 2.
        assertEquals("已选择 2 项", count.text.toString())
        // Deselecting one record unticks select-all but keeps the other record selected.
        history.row("白菜").performClick()
        assertEquals("已选择 1 项", count.text.toString())
        assertFalse(selectAll.isChecked)
        history.row("白菜").performClick()
        assertEquals("已选择 2 项", count.text.toString())
        assertTrue(selectAll.isChecked)
        history.findViewById<View>(R.id.btnConfirmDelete).performClick()
        confirmDialog()

        assertTrue(historyManager.getAllHistoryRecords(application).isEmpty())
        assertTrue(records.none { File(it.photoPath!!).exists() })
        // With every record gone, the empty state shows and batch mode ends.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.layoutEmptyState).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.layoutBatchActions).visibility)
    }

    @Test
    fun aRecordWithTheSameTimeAndNameReplacesTheOldOne() {
        val first = save("白菜", "2024-12-01 09:00")
        // Same name and same minute: the second save replaces the first, though each gets its own
        // id.
        val second = save("白菜", "2024-12-01 09:00")

        assertEquals(listOf(second.id), historyManager.getAllHistoryRecords(application).map { it.id })
        assertTrue(first.id != second.id)
    }

    @Test
    fun theHistoryKeepsAtMostAHundredDroppingTheOldest() {
        val start = format.parse("2024-01-01 00:00")!!.time
        // 101 records one minute apart: the cap keeps 100, dropping the earliest, 作物0, and the
        // newest, 作物100, comes first.
        repeat(101) { minute ->
            val product = stubProduct().copy(name = "作物$minute")
            historyManager.saveHistoryRecord(application, HistoryRecord.fromProductInfo(product, Date(start + minute * 60_000L)))
        }

        val names = historyManager.getAllHistoryRecords(application).map { it.cropName }
        assertEquals(100, names.size)
        assertEquals("作物100", names.first())
        assertFalse("作物0" in names)
    }

    @Test
    fun deletingIdsThatMatchNothingWritesNothing() {
        val record = save("白菜", "2024-12-01 09:00")
        val file = File(application.filesDir, "crop_history.dat")
        val before = file.readBytes()
        // A modification time of 0 makes any rewrite show up even if the bytes came out the same.
        file.setLastModified(0)

        // false means nothing matched; the file's bytes and time and the record's photo stay as
        // they were.
        assertFalse(historyManager.deleteMultipleHistoryRecords(application, listOf("no-such-id")))
        assertEquals(0, file.lastModified())
        assertTrue(before.contentEquals(file.readBytes()))
        assertTrue(File(record.photoPath!!).exists())
    }
}
