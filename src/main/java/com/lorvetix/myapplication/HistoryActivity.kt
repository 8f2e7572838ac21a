/*
 * Shows the saved history records grouped by date and lets the user open a record, delete one
 * record, or select several for batch deletion. onCreate must set up the views and adapter before
 * loadHistoryData runs, because that method uses the adapter and the lateinit views. Batch state
 * lives in isBatchMode, and the chosen ids live in selectedRecords. Both the adapter's selection
 * callback and the item-click handler rewrite selectedRecords, and after each change the count
 * label, confirm button and select-all box are refreshed from it. Every successful delete reloads
 * the whole list from HistoryManager.
 */
package com.lorvetix.myapplication

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvetix.myapplication.model.HistoryRecord
import com.lorvetix.myapplication.util.HistoryManager

class HistoryActivity : AppCompatActivity() {

    private lateinit var historyManager: HistoryManager
    private lateinit var adapter: HistoryAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutEmptyState: View
    private lateinit var layoutBatchActions: View
    private lateinit var checkBoxSelectAll: CheckBox
    private lateinit var textSelectedCount: TextView
    private lateinit var btnConfirmDelete: View
    /**
     * When true, item clicks toggle selection instead of opening details, and Back leaves batch
     * mode instead of closing the screen.
     */
    private var isBatchMode = false
    /**
     * Holds record ids that mirror the adapter's selection; it supplies the shown count, the
     * confirm button's enabled state and the ids sent for deletion.
     */
    private val selectedRecords = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)

        setFullScreen()

        // Order matters: the manager and views must exist before loadHistoryData hands data to the
        // adapter.
        initializeComponents()
        setupViews()
        loadHistoryData()
    }

    private fun setFullScreen() {
        // Immersive sticky together with the hide flags removes both system bars and lets a swipe
        // show them briefly; the LAYOUT_ flags lay content out as if the bars were absent, so it
        // does not shift when they appear.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LOW_PROFILE
        )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // The transparent bar colours set above only take effect when the window draws the system
        // bar backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    private fun initializeComponents() {
        historyManager = HistoryManager.getInstance()
    }

    private fun setupViews() {
        // A Back press in batch mode only leaves batch mode; a second press then closes the
        // activity.
        findViewById<View>(R.id.btnBack).setOnClickListener {
            if (isBatchMode) {
                exitBatchMode()
            } else {
                finish()
            }
        }

        findViewById<View>(R.id.btnBatchDelete).setOnClickListener {
            toggleBatchMode()
        }

        // These lateinit fields are assigned here, before loadHistoryData or any listener reads
        // them.
        layoutEmptyState = findViewById(R.id.layoutEmptyState)
        layoutBatchActions = findViewById(R.id.layoutBatchActions)
        checkBoxSelectAll = findViewById(R.id.checkBoxSelectAll)
        textSelectedCount = findViewById(R.id.textSelectedCount)
        btnConfirmDelete = findViewById(R.id.btnConfirmDelete)

        // Setting isChecked from code also fires this listener whenever the state actually
        // changes. It acts only when the box disagrees with the adapter, so exitBatchMode clears a
        // full selection but updateSelectAllCheckBox never clears a partial one.
        checkBoxSelectAll.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked == adapter.isAllSelected()) return@setOnCheckedChangeListener
            adapter.selectAll(isChecked)
            updateSelectedCount()
        }

        btnConfirmDelete.setOnClickListener {
            confirmBatchDelete()
        }

        recyclerView = findViewById(R.id.recyclerViewHistory)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Starts with an empty map; the real grouped data arrives through updateData in
        // loadHistoryData. Whenever the adapter reports a selection, selectedRecords is replaced
        // wholesale with the adapter's ids, so the two sets stay equal.
        adapter = HistoryAdapter(
            emptyMap(),
            onItemClickListener = { record ->
                showHistoryDetail(record)
            },
            onDeleteClickListener = { record ->
                confirmDeleteSingle(record)
            },
            onSelectionChanged = { selectedIds ->
                selectedRecords.clear()
                selectedRecords.addAll(selectedIds)
                updateSelectedCount()
                updateBatchDeleteButton()
                updateSelectAllCheckBox()
            }
        )
        recyclerView.adapter = adapter
    }

    private fun loadHistoryData() {
        val historyData = historyManager.getHistoryRecordsGroupedByDate(this)
        // Counts records across all date groups; for example, groups holding 2 and 3 records give
        // 5, while 0 switches to the empty state.
        val totalRecords = historyData.values.flatten().size

        if (totalRecords == 0) {
            showEmptyState()
        } else {
            hideEmptyState()
            adapter.updateData(historyData)
            // The batch delete button is visible only while at least one record exists;
            // showEmptyState hides it.
            showBatchDeleteButton()
        }
    }

    private fun showEmptyState() {
        layoutEmptyState.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        hideBatchDeleteButton()
    }

    private fun hideEmptyState() {
        layoutEmptyState.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun showBatchDeleteButton() {
        findViewById<View>(R.id.btnBatchDelete).visibility = View.VISIBLE
    }

    private fun hideBatchDeleteButton() {
        findViewById<View>(R.id.btnBatchDelete).visibility = View.GONE
    }

    /**
     * The count and confirm-button refresh read selectedRecords, which exitBatchMode empties, so
     * entering batch mode normally starts at 0 items with the confirm button disabled.
     */
    private fun enterBatchMode() {
        isBatchMode = true
        adapter.setBatchMode(true)
        layoutBatchActions.visibility = View.VISIBLE
        updateSelectedCount()
        updateBatchDeleteButton()

        // The safe cast skips the label change if the view is not a Button.
        val btnBatchDelete = findViewById<View>(R.id.btnBatchDelete) as? Button
        btnBatchDelete?.text = "退出批量"
    }

    private fun exitBatchMode() {
        isBatchMode = false
        adapter.setBatchMode(false)
        layoutBatchActions.visibility = View.GONE
        selectedRecords.clear()
        checkBoxSelectAll.isChecked = false

        val btnBatchDelete = findViewById<View>(R.id.btnBatchDelete) as? Button
        btnBatchDelete?.text = "批量删除"
    }

    private fun updateSelectedCount() {
        val count = selectedRecords.size
        textSelectedCount.text = "已选择 $count 项"
    }

    private fun updateBatchDeleteButton() {
        // The confirm button is enabled only while at least one id is selected.
        btnConfirmDelete.isEnabled = selectedRecords.isNotEmpty()
    }

    private fun updateSelectAllCheckBox() {
        checkBoxSelectAll.isChecked = adapter.isAllSelected()
    }

    /**
     * In batch mode, a click toggles the record's id, pushes the full set back to the adapter and
     * refreshes the label, button and select-all box. Otherwise, the record is converted and
     * opened in DetailActivity.
     */
    private fun showHistoryDetail(record: HistoryRecord) {
        if (isBatchMode) {
            if (selectedRecords.contains(record.id)) {
                selectedRecords.remove(record.id)
            } else {
                selectedRecords.add(record.id)
            }
            adapter.updateSelection(selectedRecords.toList())
            updateSelectedCount()
            updateBatchDeleteButton()
            updateSelectAllCheckBox()
        } else {
            val productInfo = record.toProductInfo()
            val intent = Intent(this, DetailActivity::class.java)
            intent.putExtra(DetailActivity.EXTRA_PRODUCT_INFO, productInfo)
            startActivity(intent)
        }
    }

    private fun confirmDeleteSingle(record: HistoryRecord) {
        AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定要删除这条历史记录吗？\n${record.cropName} (${record.fullDateTime})")
            .setPositiveButton("确定") { _, _ ->
                if (historyManager.deleteHistoryRecord(this, record.id)) {
                    Toast.makeText(this, "记录删除成功", Toast.LENGTH_SHORT).show()
                    loadHistoryData()
                } else {
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun confirmBatchDelete() {
        // With nothing selected, the dialog offers to delete every history record instead of doing
        // nothing.
        if (selectedRecords.isEmpty()) {
            AlertDialog.Builder(this)
                .setTitle("确认操作")
                .setMessage("您没有选择任何记录，是否要删除所有历史记录？")
                .setPositiveButton("确定") { _, _ ->
                    deleteAllRecords()
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除选中的 ${selectedRecords.size} 条记录吗？")
                .setPositiveButton("确定") { _, _ ->
                    deleteSelectedRecords()
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    private fun deleteSelectedRecords() {
        // The size is read before deleting, so the toast reports the number of ids that were
        // requested.
        val deletedCount = selectedRecords.size
        if (historyManager.deleteMultipleHistoryRecords(this, selectedRecords.toList())) {
            Toast.makeText(this, "成功删除 ${deletedCount} 条记录", Toast.LENGTH_SHORT).show()
            // Batch mode is left before reloading, so the refreshed list appears in normal mode
            // with an empty selection.
            exitBatchMode()
            loadHistoryData()
        } else {
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteAllRecords() {
        // Uses the same success path as batch deletion: exit batch mode, then reload, which ends
        // in the empty state once no records remain.
        if (historyManager.deleteAllHistoryRecords(this)) {
            Toast.makeText(this, "所有记录已删除", Toast.LENGTH_SHORT).show()
            exitBatchMode()
            loadHistoryData()
        } else {
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Bound to the header batch button, which switches between the two modes.
     */
    private fun toggleBatchMode() {
        if (isBatchMode) {
            exitBatchMode()
        } else {
            enterBatchMode()
        }
    }

    override fun onResume() {
        super.onResume()
        // The full-screen setup is applied again on every return to the foreground, because the
        // flags set in onCreate can be cleared while the activity is away.
        setFullScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
