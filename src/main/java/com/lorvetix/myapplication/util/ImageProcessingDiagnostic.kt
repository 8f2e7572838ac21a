/*
 * Checks whether an image file on disk can be loaded into a Bitmap and whether a server answers
 * over HTTP, reporting both through mutable result objects instead of throwing. The image check
 * runs a fixed chain of guards (path, existence, size, readability, header bounds, full decode)
 * and returns at the first one that fails, with a message and a log line. The network check opens
 * one connection, reads only the status code and disconnects. Both are stateless companion
 * functions.
 */
package com.lorvetix.myapplication.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 图片处理诊断工具
 * 用于定位图片处理问题的具体原因
 */
class ImageProcessingDiagnostic {
    
    companion object {
        private const val TAG = "ImageDiagnostic"
        
        /**
         * 诊断图片文件处理问题
         */
        fun diagnoseImageFile(filePath: String?): ImageDiagnosisResult {
            // The result starts with isSuccess false, so each early return only sets the message;
            // only a non-null full decode sets it to true.
            val result = ImageDiagnosisResult()
            
            // 0. 检查文件路径
            if (filePath.isNullOrEmpty()) {
                result.isSuccess = false
                result.errorMessage = "文件路径为空"
                Log.e(TAG, "诊断失败: 文件路径为空")
                return result
            }
            
            try {
                // 1. 检查文件是否存在
                val file = File(filePath)
                if (!file.exists()) {
                    result.isSuccess = false
                    result.errorMessage = "图片文件不存在: $filePath"
                    Log.e(TAG, "诊断失败: 文件不存在 - $filePath")
                    return result
                }
                
                // 2. 检查文件大小
                result.fileSize = file.length()
                Log.d(TAG, "文件大小: ${result.fileSize} bytes")
                
                // The size is checked before readability, so an empty file that is also unreadable
                // is reported as empty.
                if (result.fileSize == 0L) {
                    result.isSuccess = false
                    result.errorMessage = "图片文件为空"
                    Log.e(TAG, "诊断失败: 文件大小为0")
                    return result
                }
                
                // 3. 检查文件是否可读
                if (!file.canRead()) {
                    result.isSuccess = false
                    result.errorMessage = "图片文件不可读"
                    Log.e(TAG, "诊断失败: 文件不可读")
                    return result
                }
                
                // 4. 尝试解码图片
                val options = BitmapFactory.Options().apply {
                    // The bounds-only pass fills outWidth, outHeight and outMimeType from the
                    // header without allocating pixels; decodeFile returns null in this mode, so
                    // its return value is ignored.
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(filePath, options)
                
                result.imageWidth = options.outWidth
                result.imageHeight = options.outHeight
                result.imageMimeType = options.outMimeType
                
                Log.d(TAG, "图片信息 - 宽度: ${result.imageWidth}, 高度: ${result.imageHeight}, MIME类型: ${result.imageMimeType}")
                
                // BitmapFactory sets outWidth to -1 when the header can't be parsed, so a
                // non-image file stops here with a message such as "-1x-1".
                if (result.imageWidth <= 0 || result.imageHeight <= 0) {
                    result.isSuccess = false
                    result.errorMessage = "图片尺寸无效: ${result.imageWidth}x${result.imageHeight}"
                    Log.e(TAG, "诊断失败: 图片尺寸无效")
                    return result
                }
                
                // 5. 尝试完整加载图片
                options.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeFile(filePath, options)
                
                if (bitmap == null) {
                    result.isSuccess = false
                    result.errorMessage = "图片解码失败"
                    Log.e(TAG, "诊断失败: 图片解码返回null")
                    return result
                }
                
                // The caller receives the decoded bitmap through the result and owns it from here
                // on.
                result.bitmap = bitmap
                result.isSuccess = true
                Log.d(TAG, "诊断成功: 图片加载完成")
                
            } catch (e: Exception) {
                result.isSuccess = false
                result.errorMessage = "图片处理异常: ${e.message}"
                Log.e(TAG, "诊断异常: ${e.message}", e)
            }
            
            return result
        }
        
        /**
         * 诊断网络连接问题
         */
        fun diagnoseNetworkConnectivity(): NetworkDiagnosisResult {
            // Called on Android's main thread, the request throws NetworkOnMainThreadException,
            // which the catch reports as a failure.
            val result = NetworkDiagnosisResult()
            var connection: HttpURLConnection? = null
            
            try {
                // The system property app.server.url points the check at another server.
                val url = URL(System.getProperty("app.server.url", "https://www.app-server.example"))
                // The cast assumes an http or https URL; any other scheme throws a
                // ClassCastException, which is caught below.
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                
                // Reading responseCode performs the connect and request, bounded by two 5000 ms
                // timeouts; on an exception the recorded code stays 0.
                val responseCode = connection.responseCode
                result.responseCode = responseCode
                // For example, 301 counts as reachable, while 404 fails but its code is still
                // recorded.
                result.isSuccess = responseCode in 200..399
                
                Log.d(TAG, "网络诊断 - 响应码: $responseCode")
                
            } catch (e: Exception) {
                result.isSuccess = false
                result.errorMessage = "网络连接异常: ${e.message}"
                Log.e(TAG, "网络诊断异常: ${e.message}", e)
            } finally {
                // connection is still null when URL parsing or openConnection threw, so disconnect
                // only runs for a connection that was opened.
                connection?.disconnect()
            }
            
            return result
        }
    }
    
    /**
     * 图片诊断结果
     */
    data class ImageDiagnosisResult(
        var isSuccess: Boolean = false,
        var errorMessage: String? = null,
        var fileSize: Long = 0,
        var imageWidth: Int = 0,
        var imageHeight: Int = 0,
        var imageMimeType: String? = null,
        var bitmap: Bitmap? = null
    )
    
    /**
     * 网络诊断结果
     */
    data class NetworkDiagnosisResult(
        var isSuccess: Boolean = false,
        var errorMessage: String? = null,
        var responseCode: Int = 0
    )
}
