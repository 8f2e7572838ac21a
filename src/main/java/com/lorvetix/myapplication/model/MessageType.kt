/*
 * Enumerates message kinds, including upload start and completion stages.
 */
package com.lorvetix.myapplication.model

// 消息类型枚举
enum class MessageType {
    INFO,
    SUCCESS,
    ERROR,
    UPLOAD_START,
    UPLOAD_COMPLETE
}
