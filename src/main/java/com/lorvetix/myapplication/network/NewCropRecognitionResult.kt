package com.lorvetix.myapplication.network

import java.io.Serializable

/**
 * 处理后的识别结果
 */
data class NewCropRecognitionResult(
    val success: Boolean,
    val description: String? = null,
    val cropData: CropData? = null,
    val rawResponse: NewCropRecognitionResponse? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null
) : Serializable
