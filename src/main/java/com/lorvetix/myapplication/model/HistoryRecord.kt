/*
 * A serializable snapshot of one crop recognition, with conversions to and from ProductInfo and
 * three formatters over recognitionDate. fromProductInfo assigns a fresh random id and uses the
 * caller's time or the current time. It also sets cropId to "unknown" and leaves provinceCode
 * null. toProductInfo prefixes the id with "history_" and fills price and imageUrl with defaults,
 * so a round trip loses the original price and image URL.
 */
package com.lorvetix.myapplication.model

import com.lorvetix.myapplication.network.BreedData
import com.lorvetix.myapplication.network.NewCropRecognitionResponse

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

data class HistoryRecord(
    val id: String,
    val cropName: String,
    val cropId: String?,
    val recognitionDate: Date,
    val photoPath: String?,
    val priceDescription: String,
    val cropDescription: String?,
    val provinceCode: String?,
    val rawResponse: NewCropRecognitionResponse?,
    val breedOptions: List<BreedData> = emptyList(),
    val selectedBreedIds: Set<String> = emptySet()
) : Serializable {
    
    companion object {
        /**
         * A fixed serialVersionUID keeps stored records readable across builds, as long as field
         * changes stay serialization-compatible.
         */
        private const val serialVersionUID = 1L
        
        /**
         * 从 ProductInfo 创建 HistoryRecord
         */
        fun fromProductInfo(
            productInfo: ProductInfo,
            recognitionTime: Date = Date()
        ): HistoryRecord {
            return HistoryRecord(
                id = UUID.randomUUID().toString(),
                cropName = productInfo.name,
                cropId = "unknown",
                recognitionDate = recognitionTime,
                photoPath = productInfo.photoPath,
                priceDescription = productInfo.description,
                cropDescription = productInfo.cropDescription,
                provinceCode = null,
                rawResponse = productInfo.rawResponse,
                breedOptions = productInfo.breedOptions,
                selectedBreedIds = productInfo.selectedBreedIds
            )
        }
    }
    
    /**
     * 转换为 ProductInfo 用于显示
     */
    fun toProductInfo(): ProductInfo {
        return ProductInfo(
            id = "history_${id}",
            name = cropName,
            price = 0.0, // HistoryRecord没有price字段，使用默认值
            description = priceDescription,
            cropDescription = cropDescription,
            imageUrl = "", // HistoryRecord没有imageUrl字段，使用默认值
            photoPath = photoPath,
            rawResponse = rawResponse,
            breedOptions = breedOptions,
            selectedBreedIds = selectedBreedIds
        )
    }
    
    /**
     * 格式化识别日期
     */
    fun getFormattedDate(): String {
        // Each call builds a new formatter using the default locale and time zone, so the output
        // follows the device settings at call time.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return formatter.format(recognitionDate)
    }
    
    /**
     * 格式化识别时间（包含时分秒）
     */
    val formattedTime: String
        get() {
            // These getters have no backing field, so they are recomputed on every access and are
            // neither serialized nor part of equals.
            val formatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            return formatter.format(recognitionDate)
        }
    
    /**
     * 获取完整的日期时间字符串
     */
    val fullDateTime: String
        get() {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return formatter.format(recognitionDate)
        }
}
