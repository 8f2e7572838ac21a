/*
 * Turns a caught Throwable into an ErrorHandlingResult with a category, a user-facing message, a
 * developer message and suggested actions, and writes it to the error log.
 * handleImageProcessingError starts from a default result, fills it by matching the error's type,
 * logs three lines and returns it. logWarning and logInfo only format a message and log it.
 * Nothing is kept between calls, so the methods can be called in any order.
 */
package com.lorvetix.myapplication.util

import android.util.Log
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 图片处理错误处理器
 * 统一处理图片处理过程中的各种错误
 */
class ImageProcessingErrorHandler {
    
    /**
     * TAG is shared by all three logging methods, so their output can be filtered under one tag.
     */
    companion object {
        private const val TAG = "ImageErrorHandler"
        
        /**
         * 处理图片处理异常
         * @param error 异常对象
         * @param context 上下文信息
         * @return 错误处理结果
         */
        fun handleImageProcessingError(error: Throwable, context: String = ""): ErrorHandlingResult {
            // The result starts at the data class defaults (UNKNOWN and empty strings), and every
            // branch below overwrites the type, both messages and the action list.
            val result = ErrorHandlingResult()
            result.originalError = error
            // The context is stored exactly as passed; with the empty default, the log line reads
            // "[]".
            result.context = context
            
            // Branches are checked top to bottom and the first match wins; subclasses of a listed
            // type land in its branch, so a NumberFormatException, being an
            // IllegalArgumentException, is reported as an unsupported image format.
            when (error) {
                is FileNotFoundException -> {
                    // 文件未找到错误
                    result.errorType = ErrorType.FILE_NOT_FOUND
                    result.userMessage = "找不到图片文件，请重新拍摄"
                    result.developerMessage = "文件路径无效或文件已被删除"
                    result.suggestedActions = listOf(
                        "检查文件路径是否正确",
                        "确认文件权限是否足够",
                        "重新拍摄照片"
                    )
                }
                
                is OutOfMemoryError -> {
                    // 内存不足错误
                    result.errorType = ErrorType.OUT_OF_MEMORY
                    result.userMessage = "图片太大，内存不足"
                    result.developerMessage = "Bitmap解码导致内存溢出"
                    result.suggestedActions = listOf(
                        "降低图片质量",
                        "压缩图片尺寸",
                        "清理应用缓存"
                    )
                }
                
                is IllegalArgumentException -> {
                    // 无效参数错误
                    result.errorType = ErrorType.INVALID_ARGUMENT
                    result.userMessage = "图片格式不支持"
                    result.developerMessage = "BitmapFactory无法解码该格式"
                    result.suggestedActions = listOf(
                        "使用标准JPEG格式",
                        "检查图片是否损坏",
                        "重新拍摄照片"
                    )
                }
                
                is SocketTimeoutException -> {
                    // 网络超时错误
                    result.errorType = ErrorType.NETWORK_TIMEOUT
                    result.userMessage = "网络连接超时，请检查网络"
                    result.developerMessage = "API请求超时"
                    result.suggestedActions = listOf(
                        "检查网络连接",
                        "稍后重试",
                        "联系技术支持"
                    )
                }
                
                is UnknownHostException -> {
                    // 主机不可达错误
                    result.errorType = ErrorType.HOST_UNREACHABLE
                    result.userMessage = "无法连接到服务器"
                    result.developerMessage = "DNS解析失败或服务器不可达"
                    result.suggestedActions = listOf(
                        "检查网络连接",
                        "确认服务器地址",
                        "稍后重试"
                    )
                }
                
                else -> {
                    // 未知错误
                    result.errorType = ErrorType.UNKNOWN
                    result.userMessage = "处理图片时发生未知错误"
                    // This is the only branch that uses the error's own message; when that message
                    // is null, a fixed text is used instead.
                    result.developerMessage = error.message ?: "未知异常"
                    result.suggestedActions = listOf(
                        "重启应用",
                        "检查存储空间",
                        "联系技术支持"
                    )
                }
            }
            
            // 记录错误日志
            Log.e(TAG, "图片处理错误 [$context]: ${result.developerMessage}")
            // All three log lines are written on every path, including the fallback branch,
            // because the logging comes after the when.
            Log.e(TAG, "错误类型: ${result.errorType}")
            // The actions are joined into one line, so the list ["a", "b", "c"] is logged as "a,
            // b, c".
            Log.e(TAG, "建议操作: ${result.suggestedActions.joinToString(", ")}")
            
            // The returned object is mutable, so a caller can change any field after the log lines
            // have already been written.
            return result
        }
        
        /**
         * 记录警告日志
         */
        fun logWarning(message: String, context: String = "") {
            // As in the error path, an empty context shows up as "[]" in the message.
            Log.w(TAG, "警告 [$context]: $message")
        }
        
        /**
         * 记录信息日志
         */
        fun logInfo(message: String, context: String = "") {
            // Info messages use the same "[context]" format as warnings, at Log.i level.
            Log.i(TAG, "信息 [$context]: $message")
        }
    }
    
    /**
     * 错误处理结果
     */
    data class ErrorHandlingResult(
        var errorType: ErrorType = ErrorType.UNKNOWN,
        var userMessage: String = "",
        var developerMessage: String = "",
        var suggestedActions: List<String> = emptyList(),
        var originalError: Throwable? = null,
        var context: String = ""
    )
    
    /**
     * 错误类型枚举
     */
    enum class ErrorType {
        /**
         * The constants match the when branches one to one; UNKNOWN is both the fallback branch
         * and the data class default.
         */
        FILE_NOT_FOUND,      // 文件未找到
        OUT_OF_MEMORY,       // 内存不足
        INVALID_ARGUMENT,    // 无效参数
        NETWORK_TIMEOUT,     // 网络超时
        HOST_UNREACHABLE,    // 主机不可达
        UNKNOWN              // 未知错误
    }
}
