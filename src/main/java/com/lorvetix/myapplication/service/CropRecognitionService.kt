/*
 * Sends a crop photo to the image recognition API, turns the HTTP outcome into a
 * NewCropRecognitionResult, and renders the returned CropData as text. recognizeCrop compresses
 * the bitmap to JPEG, wraps it as a multipart part through ImageRecognitionNetworkClient, and maps
 * a successful body, an empty body, an HTTP error and thrown exceptions to distinct result shapes
 * with error codes. The CropData it returns is what extractAveragePrice and formatPriceTable read.
 * Neither of those keeps state of its own.
 */
package com.lorvetix.myapplication.service

import android.graphics.Bitmap
import com.lorvetix.myapplication.network.CropData
import com.lorvetix.myapplication.network.ImageRecognitionNetworkClient
import com.lorvetix.myapplication.network.NewCropRecognitionResult
import java.io.ByteArrayOutputStream
import kotlin.coroutines.cancellation.CancellationException

/**
 * 农产品识别服务类
 * 用于调用服务器的图片识别API接口
 */
class CropRecognitionService {
    
    /**
     * 识别农产品图片（使用新API）
     * @param bitmap 要识别的图片
     * @return 识别结果，包含新的API响应格式
     */
    suspend fun recognizeCrop(bitmap: Bitmap): NewCropRecognitionResult {
        // Exceptions other than cancellation come back as a result with success = false rather
        // than being thrown to the caller.
        return try {
            println("CropRecognitionService: 开始识别农作物")
            
            // 将Bitmap转换为字节数组
            val outputStream = ByteArrayOutputStream()
            // The image is encoded as JPEG at quality 80 of 100, and the whole encoded image is
            // buffered in memory before upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
            val imageBytes = outputStream.toByteArray()
            println("CropRecognitionService: 图片大小: ${imageBytes.size} bytes")
            
            // 创建MultipartBody.Part
            val imagePart = ImageRecognitionNetworkClient.createImagePart(imageBytes)
            
            println("CropRecognitionService: 发送网络请求...")
            // 调用新的API接口
            val response = ImageRecognitionNetworkClient.apiService.recognizeCropImage(imagePart)
            
            println("CropRecognitionService: 收到响应，code=${response.code()}, success=${response.isSuccessful}")
            
            if (response.isSuccessful) {
                val result = response.body()
                // A 2xx response can still carry a null body, which is reported as EMPTY_RESPONSE
                // instead of success.
                if (result != null) {
                    println("CropRecognitionService: 收到服务器响应")
                    println("CropRecognitionService: description: ${result.description}")
                    println("CropRecognitionService: dynamicCropData keys: ${result.dynamicCropData.keys}")
                    println("CropRecognitionService: cropData: ${result.cropData}")
                    println("CropRecognitionService: cropName: ${result.cropName}")
                    
                    // 打印详细的cropData信息
                    result.cropData?.let { cropData ->
                        println("CropRecognitionService: breeds数量: ${cropData.breeds.size}")
                        println("CropRecognitionService: originPrice数量: ${cropData.originPrice.size}")
                        println("CropRecognitionService: averagePrice数量: ${cropData.averagePrice.size}")
                    } ?: println("CropRecognitionService: 警告 - cropData为空")
                    
                    // Success is reported even when cropData is null; formatPriceTable then falls
                    // back to its no-price text.
                    NewCropRecognitionResult(
                        success = true,
                        description = result.description,
                        cropData = result.cropData,
                        rawResponse = result
                    )
                } else {
                    println("CropRecognitionService: 错误 - 服务器返回空响应")
                    NewCropRecognitionResult(
                        success = false,
                        errorCode = "EMPTY_RESPONSE",
                        errorMessage = "服务器返回空响应"
                    )
                }
            } else {
                println("CropRecognitionService: 错误 - HTTP ${response.code()}: ${response.message()}")
                // The error body is read only for logging and is not put into the result, whose
                // errorCode embeds the status, e.g. 404 gives HTTP_ERROR_404.
                val errorBody = response.errorBody()?.string()
                println("CropRecognitionService: 错误详情: $errorBody")
                
                NewCropRecognitionResult(
                    success = false,
                    errorCode = "HTTP_ERROR_${response.code()}",
                    errorMessage = "HTTP错误: ${response.message()}"
                )
            }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so without this rethrow the generic
            // catch below would swallow coroutine cancellation as a NETWORK_ERROR.
            throw e
        } catch (e: Exception) {
            println("CropRecognitionService: 异常 - ${e.javaClass.simpleName}: ${e.message}")
            e.printStackTrace()
            // Any other exception in the try, including failures while encoding or building the
            // multipart part, is reported under NETWORK_ERROR with its message.
            NewCropRecognitionResult(
                success = false,
                errorCode = "NETWORK_ERROR",
                errorMessage = "网络请求失败: ${e.message}"
            )
        }
    }

    
    /**
     * 根据CropData提取平均价格
     */
    fun extractAveragePrice(cropData: CropData?): Double? {
        return try {
            // Returns the first value in averagePrice's iteration order, or null when cropData is
            // null or the map is empty.
            cropData?.averagePrice?.takeIf { it.isNotEmpty() }?.values?.firstOrNull()
        } catch (e: Exception) {
            println("提取平均价格失败: ${e.message}")
            null
        }
    }
    
    /**
     * 根据CropData构建完整的价格信息表格
     * 
     * 表格格式：
     * ```
     * 市场分析: [summary内容]
     * 
     * === 平均价格趋势 ===
     * [key]: ¥xx.xx
     * 
     * === 各品种价格 ===
     * 品种: [breedName] (ID: [breedId])
     *   [key]: ¥xx.xx
     * 
     * === 产地价格 ===
     * [breedName] 产地价格:
     *   [location]: [price]元/斤
     * 
     * 其他产地价格:
     *   [name] - [location]: [price]元/斤
     * ```
     * 
     * @param cropData 农作物数据
     * @return 格式化的完整价格表格字符串
     */
    fun formatPriceTable(cropData: CropData?): String {
        cropData ?: return "暂无价格信息"
        
        val builder = StringBuilder()
        
        // 1. 市场分析摘要
        if (cropData.summary.isNotEmpty()) {
            builder.append("市场分析: ${cropData.summary}\n\n")
        }
        
        // 2. 平均价格趋势
        if (cropData.averagePrice.isNotEmpty()) {
            builder.append("=== 平均价格趋势 ===\n")
            // Each value is rounded to two decimals using the default locale, e.g. 3.456 becomes
            // ¥3.46.
            cropData.averagePrice.forEach { (key, value) ->
                builder.append("$key: ¥${String.format("%.2f", value)}\n")
            }
            builder.append("\n")
        }
        
        // 3. 各品种详细价格
        if (cropData.breeds.isNotEmpty()) {
            builder.append("=== 各品种价格 ===\n")
            // Every breed gets a header line and a trailing blank line even when its own
            // averagePrice map is empty.
            cropData.breeds.forEach { breed ->
                builder.append("品种: ${breed.breedName} (ID: ${breed.breedId})\n")
                if (breed.averagePrice.isNotEmpty()) {
                    breed.averagePrice.forEach { (key, value) ->
                        builder.append("  $key: ¥${String.format("%.2f", value)}\n")
                    }
                }
                builder.append("\n")
            }
        }
        
        // 4. 产地价格
        if (cropData.originPrice.isNotEmpty()) {
            builder.append("=== 产地价格 ===\n")
            // Grouping by breedId lets each breed fetch its origin prices in one lookup; each
            // group keeps the order of originPrice.
            val groupByBreedId = cropData.originPrice.groupBy { it.breedId }
            
            // 先按品种分组显示
            cropData.breeds.forEach { breed ->
                val prices = groupByBreedId[breed.breedId]
                // Breeds without matching origin prices get no sub-heading, and a breed listed
                // twice in breeds prints its prices twice.
                if (!prices.isNullOrEmpty()) {
                    builder.append("\n${breed.breedName} 产地价格:\n")
                    prices.forEach { price ->
                        builder.append("  ${price.location}: ${price.price}元/斤\n")
                    }
                }
            }
            
            // 再显示其他品种的产地价格（如果有）
            val otherBreedPrices = cropData.originPrice.filter { price ->
                cropData.breeds.none { it.breedId == price.breedId }
            }
            // These are origin prices whose breedId matches no breed, e.g. breed 7 when breeds
            // lists only 3 and 5, so each line shows its own name field instead.
            if (otherBreedPrices.isNotEmpty()) {
                builder.append("\n其他产地价格:\n")
                otherBreedPrices.forEach { price ->
                    builder.append("  ${price.name} - ${price.location}: ${price.price}元/斤\n")
                }
            }
        }
        
        // An empty builder, e.g. blank summary with empty maps and lists, yields the same fallback
        // text as null input.
        return builder.toString().ifEmpty { "暂无价格信息" }
    }
}
