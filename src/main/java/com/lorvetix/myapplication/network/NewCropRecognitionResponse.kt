/*
 * Models a recognition reply whose crop categories arrive as arbitrary top-level JSON keys beside
 * a description, and gathers them into one map. Gson calls the nested deserializer once the type
 * is registered with it, as the network client does. The deserializer keeps every object-valued
 * key other than description, and the cropData and cropName getters read the first entry of that
 * map.
 */
package com.lorvetix.myapplication.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.lang.reflect.Type

/**
 * 作物识别响应主类
 * 响应格式：{"description": "", "麦类": {...}, "水果类": {...}}
 */
data class NewCropRecognitionResponse(
    @SerializedName("description") val description: String,
    // 使用Map来动态解析作物数据，key是作物名称（如"麦类"、"水果类"等）
    val dynamicCropData: Map<String, CropData>
) : Serializable {
    
    // 便捷方法，返回第一个作物的数据
    val cropData: CropData?
        get() = dynamicCropData.values.firstOrNull()
    
    // 获取第一个作物的名称
    val cropName: String?
        // Reads the same ordered map as cropData, so the name and data belong to the same
        // entry.
        get() = dynamicCropData.keys.firstOrNull()
    
    // 自定义反序列化器
    class JsonDeserializer : com.google.gson.JsonDeserializer<NewCropRecognitionResponse> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): NewCropRecognitionResponse {
            // asJsonObject throws when the body is not a JSON object, so an array or primitive
            // reply fails the whole parse.
            val jsonObject = json.asJsonObject
            
            println("JsonDeserializer: 开始解析JSON")
            println("JsonDeserializer: JSON keys: ${jsonObject.keySet()}")
            
            // Only a missing key falls back to an empty string; an explicit JSON null or a
            // non-string value makes asString throw.
            val description = jsonObject.get("description")?.asString ?: ""
            println("JsonDeserializer: description=${description}")
            
            val dynamicData = mutableMapOf<String, CropData>()
            val cropDataType = object : TypeToken<CropData>() {}.type
            
            // 遍历所有键值对
            for ((key, value) in jsonObject.entrySet()) {
                // 跳过description字段
                if (key != "description" && value.isJsonObject) {
                    // A failure is caught per entry, so one bad crop is logged and dropped while
                    // the rest are kept. If no crop parses, the map is empty and cropData is null.
                    try {
                        val cropData = context.deserialize<CropData>(value, cropDataType)
                        println("JsonDeserializer: 解析作物数据 - key=${key}, breeds数量=${cropData.breeds.size}")
                        cropData.breeds.forEachIndexed { index, breed ->
                            println("JsonDeserializer:   breed[${index}] - id=${breed.breedId}, name=${breed.breedName}")
                        }
                        dynamicData[key] = cropData
                    } catch (e: Exception) {
                        println("JsonDeserializer: 解析作物数据失败: key=${key}, error=${e.message}")
                        e.printStackTrace()
                    }
                }
            }
            
            println("JsonDeserializer: 解析完成，共${dynamicData.size}个作物")
            return NewCropRecognitionResponse(
                description = description,
                dynamicCropData = dynamicData
            )
        }
    }
}
