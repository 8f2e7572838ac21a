/*
 * Builds one shared Retrofit client for the crop recognition API and helps package image bytes for
 * upload. Gson gets the response type's own deserializer, so the converter passes replies with
 * dynamic crop keys to it. OkHttp adds body logging and 60-second timeouts. The base URL is read
 * once when the object initialises. The service itself is created lazily on first access, and
 * callers pass the result of createImagePart to recognizeCropImage.
 */
package com.lorvetix.myapplication.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络请求客户端 - 图片识别API
 */
object ImageRecognitionNetworkClient {
    
    // The system property crop.api.base.url points the client at another server.
    private val BASE_URL = System.getProperty("crop.api.base.url", "https://api.crop-service.example")
    
    // 日志拦截器
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // BODY level logs full request and response bodies, including the uploaded image bytes.
        level = HttpLoggingInterceptor.Level.BODY
    }
    
    // 自定义Gson配置，包含我们的自定义反序列化器
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(
            NewCropRecognitionResponse::class.java,
            NewCropRecognitionResponse.JsonDeserializer()
        )
        .create()
    
    // OkHttp客户端配置
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(60, TimeUnit.SECONDS)  // 连接超时60秒
        .readTimeout(60, TimeUnit.SECONDS)     // 读取超时60秒
        .writeTimeout(60, TimeUnit.SECONDS)    // 写入超时60秒
        .build()
    
    // Retrofit实例 - 懒加载
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)
    }
    
    /**
     * 创建图片的Multipart Part
     * @param imageData 图片字节数组
     * @param fileName 文件名
     * @return MultipartBody.Part
     */
    fun createImagePart(imageData: ByteArray, fileName: String = "crop_image.jpg"): MultipartBody.Part {
        val requestFile = imageData.toRequestBody("image/jpeg".toMediaTypeOrNull())
        // The bytes go under the form field name "file" and are always labelled image/jpeg,
        // whatever their real format.
        return MultipartBody.Part.createFormData("file", fileName, requestFile)
    }
}
