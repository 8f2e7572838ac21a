/*
 * Generic reply wrapper pairing a success flag and message with typed data.
 */
package com.lorvetix.myapplication.model

data class ServerResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T
)
