package com.lorvetix.myapplication.network

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 品种数据
 */
data class BreedData(
    @SerializedName("average_price") val averagePrice: Map<String, Double>,
    @SerializedName("breed_id") val breedId: String,
    @SerializedName("breed_name") val breedName: String
) : Serializable {
    // 接受数字ID的构造函数
    constructor(
        averagePrice: Map<String, Double>,
        breedId: Number,
        breedName: String
    ) : this(
        averagePrice = averagePrice,
        breedId = breedId.toString(),
        breedName = breedName
    )
}
