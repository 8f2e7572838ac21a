/*
 * Carries a price lookup outcome: success flag, optional price and error message.
 */
package com.lorvetix.myapplication.network

import java.io.Serializable

data class PriceInfo(
    val success: Boolean,
    val price: Double? = null,
    val currency: String = "¥",
    val errorMessage: String? = null
) : Serializable
