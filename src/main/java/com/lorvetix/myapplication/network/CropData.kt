package com.lorvetix.myapplication.network

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 作物数据
 */
data class CropData(
    @SerializedName("average_price") val averagePrice: Map<String, Double>,
    @SerializedName("breeds") val breeds: List<BreedData>,
    @SerializedName("origin_price") val originPrice: List<OriginPriceData>,
    @SerializedName("summary") val summary: String
) : Serializable
