package com.lorvetix.myapplication.model

// 消息项数据类
data class MessageItem(
    val id: Long,
    val timestamp: Long,
    val content: String,
    val type: MessageType
)
