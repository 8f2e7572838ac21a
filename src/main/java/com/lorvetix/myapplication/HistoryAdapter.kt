/*
 * Shows history records in a RecyclerView under date headings, with an optional batch mode for
 * picking several records at once. The grouped map is flattened into one list that mixes date-key
 * strings and records, and the runtime type of each entry picks the view type, the holder and the
 * bind path. Selected record ids live in one set, shared by the adapter's select methods and every
 * row's checkbox listener. Changes made from rows or by selectAll are reported through
 * onSelectionChanged, and row clicks and delete taps pass the row's bound record to the
 * constructor callbacks.
 */
package com.lorvetix.myapplication

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvetix.myapplication.model.HistoryRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryAdapter(
    private var groupedRecords: Map<String, List<HistoryRecord>>,
    private val onItemClickListener: (HistoryRecord) -> Unit,
    private val onDeleteClickListener: (HistoryRecord) -> Unit,
    private val onSelectionChanged: (List<String>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_DATE_HEADER = 0
        private const val TYPE_RECORD_ITEM = 1
    }
    
    /**
     * When true, rows show a selection checkbox instead of the delete button; changing it redraws
     * every row.
     */
    private var isBatchMode = false
    /**
     * A set, so adding an id twice keeps one copy, and toList reports ids in the order they were
     * first added.
     */
    private val selectedRecordIds = mutableSetOf<String>()
    
    // 用于存储所有数据的扁平列表（包括日期头部和记录）
    private val flattenedData = mutableListOf<Any>()

    init {
        updateFlattenedData()
    }

    /**
     * A String entry is a date header and a HistoryRecord entry is a row; anything else cannot be
     * shown and throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (flattenedData[position]) {
            is String -> TYPE_DATE_HEADER
            is HistoryRecord -> TYPE_RECORD_ITEM
            else -> throw IllegalArgumentException("Unknown item type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DATE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_date_header, parent, false)
                DateHeaderViewHolder(view)
            }
            TYPE_RECORD_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_history_record, parent, false)
                RecordViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    /**
     * The cast is safe only because getItemViewType and onCreateViewHolder derive the holder type
     * from the same entry type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = flattenedData[position]) {
            is String -> (holder as DateHeaderViewHolder).bind(item)
            is HistoryRecord -> (holder as RecordViewHolder).bind(item)
        }
    }

    override fun getItemCount(): Int = flattenedData.size

    /**
     * Rebuilds the flat list before notifying, because getItemCount and binding read only
     * flattenedData and never the map.
     */
    fun updateData(newGroupedRecords: Map<String, List<HistoryRecord>>) {
        groupedRecords = newGroupedRecords
        updateFlattenedData()
        notifyDataSetChanged()
    }
    
    fun setBatchMode(batchMode: Boolean) {
        isBatchMode = batchMode
        notifyDataSetChanged()
    }
    
    /**
     * Selecting all takes its ids from the flat list, so it covers exactly the records currently
     * shown; both branches then redraw and report the new selection.
     */
    fun selectAll(select: Boolean) {
        if (select) {
            selectedRecordIds.clear()
            // 获取所有记录项（不包括日期头部）
            flattenedData.filterIsInstance<HistoryRecord>()
                .forEach { record ->
                    selectedRecordIds.add(record.id)
                }
        } else {
            selectedRecordIds.clear()
        }
        notifyDataSetChanged()
        notifySelectionChanged()
    }
    
    /**
     * Replaces the selection and redraws the rows but does not call onSelectionChanged.
     */
    fun updateSelection(selectedIds: List<String>) {
        selectedRecordIds.clear()
        selectedRecordIds.addAll(selectedIds)
        notifyDataSetChanged()
    }
    
    /**
     * An empty list returns false, so with no records nothing counts as all selected.
     */
    fun isAllSelected(): Boolean {
        val allRecords = flattenedData.filterIsInstance<HistoryRecord>()
        return allRecords.isNotEmpty() && allRecords.all { selectedRecordIds.contains(it.id) }
    }
    
    private fun updateFlattenedData() {
        flattenedData.clear()
        // Keys are sorted as plain strings in descending order, so yyyy-MM-dd keys put the newest
        // day first. Each header is followed directly by that day's records in the order the map's
        // list gives them.
        groupedRecords.keys.sortedDescending().forEach { date ->
            groupedRecords[date]?.let { records ->
                flattenedData.add(date) // 添加日期头部
                flattenedData.addAll(records) // 添加该日期下的所有记录
            }
        }
    }
    
    private fun notifySelectionChanged() {
        onSelectionChanged(selectedRecordIds.toList())
    }

    // 日期头部ViewHolder
    inner class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textDateHeader: TextView = itemView.findViewById(R.id.textDateHeader)

        fun bind(dateString: String) {
            // 格式化日期显示
            val formattedDate = formatDateDisplay(dateString)
            textDateHeader.text = formattedDate
        }

        /**
         * If the input is "2024-01-05", this returns "2024年1月5日". If the text cannot be parsed,
         * the raw key is shown instead.
         */
        private fun formatDateDisplay(dateString: String): String {
            return try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val outputFormat = SimpleDateFormat("yyyy年M月d日", Locale.getDefault())
                // A parse result of null falls back to the current date instead of the key.
                val date = inputFormat.parse(dateString) ?: Date()
                outputFormat.format(date)
            } catch (e: Exception) {
                dateString
            }
        }
    }

    // 记录项ViewHolder
    inner class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val checkBoxSelect: CheckBox = itemView.findViewById(R.id.checkBoxSelect)
        private val textCropName: TextView = itemView.findViewById(R.id.textCropName)
        private val textRecognitionTime: TextView = itemView.findViewById(R.id.textRecognitionTime)
        private val textPricePreview: TextView = itemView.findViewById(R.id.textPricePreview)
        private val buttonDelete: ImageButton = itemView.findViewById(R.id.buttonDelete)
        /**
         * Stays null until the first bind, so a click on a row that was never bound does nothing.
         */
        private var currentRecord: HistoryRecord? = null
        
        init {
            itemView.setOnClickListener {
                currentRecord?.let { record ->
                    onItemClickListener(record)
                }
            }

            buttonDelete.setOnClickListener {
                currentRecord?.let { record ->
                    onDeleteClickListener(record)
                }
            }
            
            // Adds or removes the bound record's id and reports the whole selection after each
            // toggle.
            checkBoxSelect.setOnCheckedChangeListener { _, isChecked ->
                currentRecord?.let { record ->
                    if (isChecked) {
                        selectedRecordIds.add(record.id)
                    } else {
                        selectedRecordIds.remove(record.id)
                    }
                    notifySelectionChanged()
                }
            }
        }

        fun bind(record: HistoryRecord) {
            currentRecord = record
            textCropName.text = record.cropName
            textRecognitionTime.text = record.formattedTime
            textPricePreview.text = getPricePreview(record.priceDescription)
            
            // 批量模式UI调整
            if (isBatchMode) {
                checkBoxSelect.visibility = View.VISIBLE
                // The listener is detached before isChecked is set from the selection set.
                // Otherwise a recycled row would fire it and change the selection, and trigger a
                // report, just from being redrawn.
                checkBoxSelect.setOnCheckedChangeListener(null)
                checkBoxSelect.isChecked = selectedRecordIds.contains(record.id)
                checkBoxSelect.setOnCheckedChangeListener { _, isChecked ->
                    currentRecord?.let { r ->
                        if (isChecked) {
                            selectedRecordIds.add(r.id)
                        } else {
                            selectedRecordIds.remove(r.id)
                        }
                        notifySelectionChanged()
                    }
                }
                buttonDelete.visibility = View.GONE // 批量模式下隐藏单条删除按钮
            } else {
                checkBoxSelect.visibility = View.GONE
                buttonDelete.visibility = View.VISIBLE
            }
        }

        /**
         * If the text contains the date marker "日期:", the preview is the trimmed line right after
         * the first line that starts with "---". For example, the lines "日期: …", "---" and " 价格 5
         * " give "价格 5".
         */
        private fun getPricePreview(priceDescription: String): String {
            // 如果价格描述包含日期，取第一个分隔线后的一行作为预览
            return if (priceDescription.contains("日期:")) {
                val lines = priceDescription.lines()
                val firstSeparatorIndex = lines.indexOfFirst { it.startsWith("---") }
                // The fallback text is shown when no separator line exists or when the separator
                // is the last line.
                if (firstSeparatorIndex >= 0 && firstSeparatorIndex + 1 < lines.size) {
                    lines[firstSeparatorIndex + 1].trim()
                } else {
                    "暂无价格信息"
                }
            } else {
                // 截取前50个字符作为预览
                val maxLength = 50
                // Text longer than 50 characters is cut to 50 and gets "...", so a 60-character
                // description becomes 53 characters.
                if (priceDescription.length <= maxLength) {
                    priceDescription
                } else {
                    priceDescription.take(maxLength) + "..."
                }
            }
        }
    }
}
