package com.lorvetix.myapplication.model

// 价格表项目数据
data class PriceTableItem(
    val companyName: String,    // 企业名称
    val price: Double          // 价格
)
