/*
 * Stores HistoryRecord objects as one Java-serialized list in a single file in the app's private
 * files directory, through one shared instance. Every public method first loads the whole list
 * with getAllHistoryRecords and keeps no copy between calls. Saving and single or batch deletion
 * change that list in memory and write all of it back with saveAllRecords. Deletions also remove
 * the photo files named by photoPath. A failed or missing read gives an empty list, so callers see
 * it as no history.
 */
package com.lorvetix.myapplication.util

import android.content.Context
import android.util.Log
import com.lorvetix.myapplication.model.HistoryRecord
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 历史记录管理器
 * 提供历史记录的保存、读取、删除等功能
 */
class HistoryManager private constructor() {
    
    companion object {
        private const val TAG = "HistoryManager"
        private const val HISTORY_FILE_NAME = "crop_history.dat"
        /**
         * When adding a record pushes the size past this cap, one trailing element is dropped;
         * because loading sorts newest first, that is the oldest stored record.
         */
        private const val MAX_HISTORY_COUNT = 100 // 最大历史记录数量
        
        /**
         * Volatile makes an instance written by one thread visible to others reading the field
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: HistoryManager? = null
        
        fun getInstance(): HistoryManager {
            // The second null check inside synchronized stops two threads that both saw null from
            // each creating an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: HistoryManager().also { INSTANCE = it }
            }
        }
    }
    
    /**
     * 保存识别记录到历史
     */
    fun saveHistoryRecord(context: Context, record: HistoryRecord): Boolean {
        return try {
            val records = getAllHistoryRecords(context).toMutableList()
            
            // 检查是否已存在相同识别记录（基于时间戳和作物名称）
            val existingIndex = records.indexOfFirst { 
                // Matching uses the exact millisecond timestamp plus crop name, not id, so saving
                // the same recognition again replaces it instead of adding a duplicate.
                it.recognitionDate.time == record.recognitionDate.time && 
                it.cropName == record.cropName 
            }
            
            if (existingIndex >= 0) {
                // 更新现有记录
                records[existingIndex] = record
            } else {
                // 添加新记录到开头
                records.add(0, record)
                
                // 限制历史记录数量
                if (records.size > MAX_HISTORY_COUNT) {
                    // At most one record is added per call, so removing one element is enough to
                    // get back to the cap, for example 101 down to 100.
                    records.removeAt(records.size - 1)
                }
            }
            
            // 保存到文件
            if (!saveAllRecords(context, records)) return false
            // Reached only after the file write reported success.
            Log.d(TAG, "历史记录保存成功: ${record.cropName} at ${record.fullDateTime}")
            true
        } catch (e: Exception) {
            Log.e(TAG, "保存历史记录失败", e)
            false
        }
    }
    
    /**
     * 获取所有历史记录（按时间倒序）
     */
    fun getAllHistoryRecords(context: Context): List<HistoryRecord> {
        return try {
            val file = File(context.filesDir, HISTORY_FILE_NAME)
            if (!file.exists()) {
                return emptyList()
            }
            
            // use closes the file stream even if deserialization throws; the object stream only
            // wraps it.
            val records = FileInputStream(file).use { fileInputStream ->
                val objectInputStream = ObjectInputStream(fileInputStream)
                // Only the List type is checked at runtime; if the file holds anything else, the
                // cast throws and the catch returns an empty list.
                @Suppress("UNCHECKED_CAST")
                objectInputStream.readObject() as List<HistoryRecord>
            }
            // Newest first by recognitionDate, whatever order the file held.
            records.sortedByDescending { it.recognitionDate }
        } catch (e: Exception) {
            Log.e(TAG, "读取历史记录失败", e)
            emptyList()
        }
    }
    
    /**
     * 获取按日期分组的历史记录
     */
    fun getHistoryRecordsGroupedByDate(context: Context): Map<String, List<HistoryRecord>> {
        val allRecords = getAllHistoryRecords(context)
        // groupBy keeps first-seen key order, so date groups and the records within them stay
        // newest first.
        return allRecords.groupBy { it.getFormattedDate() }
    }
    
    /**
     * 删除指定的历史记录
     */
    fun deleteHistoryRecord(context: Context, recordId: String): Boolean {
        return try {
            val records = getAllHistoryRecords(context).toMutableList()
            val recordToDelete = records.find { it.id == recordId }
            // The path is captured first because the record is gone from the list after removal.
            val photoPath = recordToDelete?.photoPath
            
            val removed = records.removeIf { it.id == recordId }
            if (removed) {
                // The method returns true whenever an id matched, regardless of this write's
                // result.
                saveAllRecords(context, records)
                // 删除对应的图片文件
                photoPath?.let { deletePhotoFile(it) }
                Log.d(TAG, "历史记录删除成功: $recordId")
            }
            removed
        } catch (e: Exception) {
            Log.e(TAG, "删除历史记录失败", e)
            false
        }
    }
    
    /**
     * 批量删除历史记录
     */
    fun deleteMultipleHistoryRecords(context: Context, recordIds: List<String>): Boolean {
        val records = getAllHistoryRecords(context).toMutableList()
        
        // 获取要删除的记录，用于删除图片文件
        val recordsToDelete = records.filter { it.id in recordIds }
        
        // 删除对应的图片文件
        recordsToDelete.forEach { record ->
            record.photoPath?.let { deletePhotoFile(it) }
        }
        
        val originalSize = records.size
        records.removeAll { it.id in recordIds }
        
        // Counted by size difference, so ids with no stored record are ignored; for example 10
        // records and 3 matching ids leave 7, giving 3.
        val deletedCount = originalSize - records.size
        val isRemoved = deletedCount > 0
        if (isRemoved) {
            saveAllRecords(context, records)
            Log.d(TAG, "批量删除历史记录成功: $deletedCount 条")
        }
        return isRemoved
    }
    
    /**
     * 清空所有历史记录
     */
    fun deleteAllHistoryRecords(context: Context): Boolean {
        return try {
            // 先删除所有记录对应的图片文件
            val records = getAllHistoryRecords(context)
            records.forEach { record ->
                record.photoPath?.let { deletePhotoFile(it) }
            }
            
            val file = File(context.filesDir, HISTORY_FILE_NAME)
            // Removing the file is the whole reset, since getAllHistoryRecords treats a missing
            // file as empty; an already absent file makes this return false.
            val success = file.delete()
            if (success) {
                Log.d(TAG, "所有历史记录删除成功")
            }
            success
        } catch (e: Exception) {
            Log.e(TAG, "删除所有历史记录失败", e)
            false
        }
    }
    
    /**
     * 获取历史记录数量
     */
    fun getHistoryCount(context: Context): Int {
        // Loads and deserializes the entire file just to count it.
        return getAllHistoryRecords(context).size
    }
    
    /**
     * 根据ID查找历史记录
     */
    fun findHistoryRecordById(context: Context, recordId: String): HistoryRecord? {
        return getAllHistoryRecords(context).find { it.id == recordId }
    }
    
    /**
     * 保存所有记录到文件
     */
    private fun saveAllRecords(context: Context, records: List<HistoryRecord>): Boolean {
        return try {
            val file = File(context.filesDir, HISTORY_FILE_NAME)
            // Opening without append truncates the file, so the written list fully replaces the
            // old contents.
            val fileOutputStream = FileOutputStream(file)
            val objectOutputStream = ObjectOutputStream(fileOutputStream)
            objectOutputStream.writeObject(records)
            objectOutputStream.close()
            fileOutputStream.close()
            true
        } catch (e: Exception) {
            Log.e(TAG, "保存记录到文件失败", e)
            false
        }
    }
    
    /**
     * 删除图片文件
     */
    private fun deletePhotoFile(photoPath: String): Boolean {
        return try {
            val file = File(photoPath)
            if (file.exists()) {
                val result = file.delete()
                if (result) {
                    Log.d(TAG, "图片文件删除成功: $photoPath")
                }
                result
            } else {
                // A missing photo returns false without logging.
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "删除图片文件失败: $photoPath", e)
            false
        }
    }
}
