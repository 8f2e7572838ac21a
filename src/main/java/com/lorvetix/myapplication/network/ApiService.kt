/*
 * Declares the one multipart upload call that sends a crop image and returns the parsed
 * recognition reply inside a Retrofit Response.
 */
package com.lorvetix.myapplication.network

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * API服务接口
 */
interface ApiService {
    
    @Multipart
    @POST("/api/coze/argi_recognition_shennong_ymt?Content-Type=multipart/form-data")
    suspend fun recognizeCropImage(
        @Part file: MultipartBody.Part
    ): Response<NewCropRecognitionResponse>
}
