package com.lorvetix.myapplication.model

// 价格表数据模型
data class PriceTableData(
    val date: String,           // 日期
    val items: List<PriceTableItem>  // 企业价格列表
)
