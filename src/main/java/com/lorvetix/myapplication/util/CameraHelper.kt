/*
 * Handles camera permission and the file a photo is written to. createImageFile makes a new JPEG
 * in the app's external pictures folder and remembers its absolute path, which getCurrentPhotoPath
 * returns until clearCurrentPhotoPath or the next createImageFile replaces it.
 */
package com.lorvetix.myapplication.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 相机工具类
 * 负责相机权限和拍照输出文件
 */
class CameraHelper(private val activity: Activity) {

    private var currentPhotoPath: String? = null

    fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * 请求相机权限，请求码 1001 由 MainActivity.onRequestPermissionsResult 处理
     */
    fun requestCameraPermission() {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 1001)
    }

    /**
     * 在应用的图片目录中创建一个新的 JPEG 文件，并记住它的路径
     */
    fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile puts a random part between the prefix and .jpg, so two files made in the
        // same second still get different names.
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).also {
            currentPhotoPath = it.absolutePath
        }
    }

    fun getCurrentPhotoPath(): String? = currentPhotoPath

    fun clearCurrentPhotoPath() {
        currentPhotoPath = null
    }
}
