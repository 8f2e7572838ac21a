package com.lorvetix.myapplication.network

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 产地价格数据模型
 */
data class OriginPriceData(
    @SerializedName("breed_id")
    val breedId: String,
    
    @SerializedName("location")
    val location: String,
    
    @SerializedName("name")
    val name: String,
    
    @SerializedName("price")
    val price: String,
    
    @SerializedName("province_id")
    val provinceId: String
) : Serializable
