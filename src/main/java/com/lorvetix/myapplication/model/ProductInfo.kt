/*
 * Serializable product record pairing display fields with an optional local photo path, raw
 * recognition response, breed options and selected breed IDs.
 */
package com.lorvetix.myapplication.model

import com.lorvetix.myapplication.network.BreedData
import com.lorvetix.myapplication.network.NewCropRecognitionResponse
import java.io.Serializable

/**
 * Java serialization of this class fails at runtime if any non-null property holds an object that
 * is not itself Serializable.
 */
data class ProductInfo(
    val id: String,
    val name: String,
    val price: Double,
    val description: String,
    val cropDescription: String? = null,
    val imageUrl: String,
    val photoPath: String? = null, // 本地照片路径
    val rawResponse: NewCropRecognitionResponse? = null, // 保存原始识别响应
    val breedOptions: List<BreedData> = emptyList(), // 存储所有可选的品种选项
    val selectedBreedIds: Set<String> = emptySet()   // 存储已选择的品种ID
): Serializable
