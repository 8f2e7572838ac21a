/*
 * Runs the crop photo flow: the photo button checks camera permission and creates a file, then
 * sends the system camera a FileProvider URI for that file through cameraLauncher. The launcher's
 * callback either cleans up or passes control to handlePhotoTaken. That method checks the image
 * and the network, runs recognition on the IO dispatcher, builds a ProductInfo, saves it to
 * history and opens DetailActivity. isLoading, the photo button's enabled state and the progress
 * bar change together through showLoadingState. The photo path held by cameraHelper is cleared
 * after every attempt. onCreate also requests device-admin rights and may start lock task mode,
 * which onDestroy tries to leave.
 */
package com.lorvetix.myapplication

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.lorvetix.myapplication.admin.DeviceAdminManager
import com.lorvetix.myapplication.model.HistoryRecord
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.service.CropRecognitionService
import com.lorvetix.myapplication.util.CameraHelper
import com.lorvetix.myapplication.util.HistoryManager
import com.lorvetix.myapplication.util.ImageProcessingDiagnostic
import com.lorvetix.myapplication.util.ImageProcessingErrorHandler
import com.lorvetix.myapplication.util.TempFileCleaner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 主页面Activity
 * 实现应用主界面功能，包括拍照授权、拍摄识别、历史记录入口和Kiosk模式
 */
class MainActivity : AppCompatActivity() {
    
    /**
     * 相机工具类实例
     */
    private lateinit var cameraHelper: CameraHelper
    
    /**
     * 农作物识别服务实例
     */
    val cropRecognitionService = CropRecognitionService()
    
    /**
     * 根布局视图
     */
    private lateinit var rootView: View
    
    /**
     * 加载进度条
     */
    private lateinit var loadingProgress: ProgressBar
    
    /**
     * 是否正在加载状态
     */
    private var isLoading = false
    
    /**
     * 设备管理员工具类实例
     */
    private lateinit var deviceAdminManager: DeviceAdminManager

    /**
     * 设置全屏模式
     * 隐藏状态栏和导航栏，沉浸式体验
     */
    private fun setFullScreen() {
        // The flags are OR-ed into one mask. With IMMERSIVE_STICKY, a swipe from the edge shows
        // the bars for a moment, and they hide again by themselves without clearing these flags.
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LOW_PROFILE
        )
        
        // 设置窗口标志
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        // 设置状态栏颜色为透明
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        // Both bars are made transparent, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS below lets the
        // window paint behind them, so the colors take effect.
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        
        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
    
    /**
     * The order matters: setContentView must run before any findViewById. The lateinit fields
     * deviceAdminManager, loadingProgress and cameraHelper must be set before the click listeners
     * or checkAndEnableKioskMode can reach them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        // 初始化设备管理员管理器
        deviceAdminManager = DeviceAdminManager(this)
        
        // 立即设置全屏模式，确保加载界面也是全屏显示
        setFullScreen()
        
        // 初始化视图
        rootView = findViewById(android.R.id.content)
        // Any showLoadingState call before this line would throw, because loadingProgress is
        // lateinit.
        loadingProgress = findViewById(R.id.loadingProgress)
        
        // 初始化工具类
        cameraHelper = CameraHelper(this)
        
        // 设置点击监听器
        setupClickListeners()
        
        // 检查并启用Kiosk模式
        checkAndEnableKioskMode()
    }
    
    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 拍照按钮
        findViewById<Button>(R.id.btnTakePhoto).setOnClickListener {
            // isLoading becomes true only after the camera intent is launched, so taps while a
            // photo is being processed are ignored. takePhoto repeats the same guard.
            if (!isLoading) {
                takePhoto()
            }
        }
        
        // 历史记录按钮
        findViewById<ImageButton>(R.id.btnHistory).setOnClickListener {
            // History opens even while a recognition is running; this button has no loading check.
            showHistory()
        }
    }
    
    /**
     * 检查并启用Kiosk模式
     */
    private fun checkAndEnableKioskMode() {
        // 检查设备管理员权限
        if (!deviceAdminManager.isAdminActive()) {
            // 请求设备管理员权限
            deviceAdminManager.requestAdminPermission()
            // In this class the check runs only from onCreate. So after admin rights are granted,
            // kiosk mode is tried the next time the activity is created.
            return
        }
        
        // 如果已获得权限，启用Kiosk模式
        if (deviceAdminManager.isKioskModeSupported()) {
            // startLockTask and the toast happen only when enableKioskMode reports true. On false,
            // the method silently does nothing.
            val success = deviceAdminManager.enableKioskMode()
            if (success) {
                // 使用startLockTask()进入单任务锁定模式
                startLockTask()
                
                // 显示Kiosk模式已启用的提示
                Toast.makeText(this, getString(R.string.kiosk_mode_enabled), Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * 拍照功能
     */
    private fun takePhoto() {
        // 防抖：如果已经在加载中，直接返回
        if (isLoading) {
            // Guards calls that do not come from the button, such as the retry after a permission
            // grant.
            return
        }
        
        // 检查相机权限
        if (cameraHelper.checkCameraPermission()) {
            // 使用 Intent 启动系统相机
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // A null result means no installed app can handle ACTION_IMAGE_CAPTURE, so the camera
            // is never started.
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException when the authority
                // "<package>.fileprovider" does not cover the file's directory. The catch below
                // handles that as well.
                try {
                    // 创建图片文件
                    val photoFile = cameraHelper.createImageFile()
                    
                    // 使用 FileProvider 获取 URI
                    val photoUri = FileProvider.getUriForFile(
                        this,
                        "${packageName}.fileprovider",
                        photoFile
                    )
                    
                    // 设置输出路径
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    
                    // 启动相机
                    cameraLauncher.launch(takePictureIntent)
                    
                    // 显示加载状态
                    showLoadingState(true)
                } catch (e: Exception) {
                    // Covers failures in file creation, URI creation or launch. Loading is reset
                    // so the button works again.
                    Toast.makeText(this, "创建图片文件失败: ${e.message}", Toast.LENGTH_SHORT).show()
                    showLoadingState(false)
                }
            } else {
                // Loading was never turned on on this path, so there is nothing to reset.
                Toast.makeText(this, "设备不支持相机功能", Toast.LENGTH_SHORT).show()
            }
        } else {
            // 请求相机权限
            cameraHelper.requestCameraPermission()
        }
    }
    
    /**
     * 相机启动器
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // 拍照成功，处理图片
            handlePhotoTaken()
        } else {
            // 拍照失败或取消
            Toast.makeText(this, "拍照已取消", Toast.LENGTH_SHORT).show()
            // A cancelled or failed capture ends the attempt here: loading is reset and the empty
            // file is deleted, so handlePhotoTaken never runs.
            showLoadingState(false)
            
            // 清理临时文件
            cameraHelper.getCurrentPhotoPath()?.let { photoPath ->
                TempFileCleaner.cleanupTempFile(photoPath)
            }
            // Clearing the path means a later callback cannot pick up this attempt's file.
            cameraHelper.clearCurrentPhotoPath()
        }
    }
    
    /**
     * 处理拍照结果
     */
    private fun handlePhotoTaken() {
        // 获取当前照片路径
        val photoPath = cameraHelper.getCurrentPhotoPath()
        // Without a path there is nothing to analyse or delete, so only the loading state is
        // reset.
        if (photoPath == null) {
            Toast.makeText(this, "未找到拍摄的照片", Toast.LENGTH_SHORT).show()
            showLoadingState(false)
            return
        }
        
        // 显示"正在识别"提示
        Toast.makeText(this, "正在识别", Toast.LENGTH_SHORT).show()
        
        // 识别成功后保留照片文件，否则在结束时清理
        var isRequestCompleted = false
        
        // 开始异步处理
        CoroutineScope(Dispatchers.Main).launch {
            // Each step is suspended in order. Work runs on Dispatchers.IO inside withContext, and
            // execution comes back to the main thread before any Toast or view change.
            try {
                // 1. 图片诊断
                val diagnosisResult = withContext(Dispatchers.IO) {
                    ImageProcessingDiagnostic.diagnoseImageFile(photoPath)
                }
                
                // An early return still runs the finally block, which deletes the photo because
                // isRequestCompleted is still false.
                if (!diagnosisResult.isSuccess) {
                    // 图片诊断失败，显示错误信息
                    Toast.makeText(this@MainActivity, "图片诊断失败: ${diagnosisResult.errorMessage}", Toast.LENGTH_LONG).show()
                    showLoadingState(false)
                    return@launch
                }
                
                // A diagnosis can report success with no bitmap, so the bitmap is checked on its
                // own.
                val bitmap = diagnosisResult.bitmap
                if (bitmap == null) {
                    Toast.makeText(this@MainActivity, "图片加载失败", Toast.LENGTH_SHORT).show()
                    showLoadingState(false)
                    return@launch
                }
                
                // 2. 网络诊断
                val networkDiagnosis = withContext(Dispatchers.IO) {
                    // Connectivity is checked before recognition, so a missing network gives its
                    // own message rather than a recognition error.
                    ImageProcessingDiagnostic.diagnoseNetworkConnectivity()
                }
                
                if (!networkDiagnosis.isSuccess) {
                    Toast.makeText(this@MainActivity, "网络诊断失败: ${networkDiagnosis.errorMessage}", Toast.LENGTH_LONG).show()
                    showLoadingState(false)
                    return@launch
                }
                
                // 3. 开始识别农作物
                val recognitionResult = withContext(Dispatchers.IO) {
                    // The bitmap from the diagnosis step is passed on unchanged.
                    cropRecognitionService.recognizeCrop(bitmap)
                }
                
                // println writes to standard output, which Android sends to logcat. These lines
                // only help debugging and do not change behaviour.
                println("MainActivity: 识别结果 - success=${recognitionResult.success}, errorCode=${recognitionResult.errorCode}, errorMessage=${recognitionResult.errorMessage}")
                println("MainActivity: description=${recognitionResult.description}")
                println("MainActivity: cropData=${recognitionResult.cropData}")
                println("MainActivity: rawResponse=${recognitionResult.rawResponse}")
                
                // With breeds [A (id a1), B (id b2)], breedOptions holds both and selectedBreedIds
                // is {a1}. With null or empty breeds, both are empty. A missing average price
                // becomes 0.0, and a missing crop name becomes the fixed placeholder text.
                if (recognitionResult.success) {
                    // 提取作物名称
                    val cropName = recognitionResult.rawResponse?.cropName ?: "作物名称"
                    
                    // 识别成功
                    Toast.makeText(this@MainActivity, "识别成功！识别结果：$cropName", Toast.LENGTH_SHORT).show()
                    
                    // 格式化价格表格
                    val formattedPriceTable = cropRecognitionService.formatPriceTable(recognitionResult.cropData)
                    
                    // Logs only; the name has already been used in the toast and the ProductInfo.
                    println("MainActivity: 作物名称=$cropName")
                    
                    // 提取第一个品种名称
                    val firstBreedName = recognitionResult.cropData?.breeds?.firstOrNull()?.breedName
                    // This value is only logged; the selected breed is taken separately in
                    // selectedBreedIds.
                    println("MainActivity: 第一个品种名称=$firstBreedName")
                                    
                    // 提取平均价格
                    val averagePrice = cropRecognitionService.extractAveragePrice(recognitionResult.cropData) ?: 0.0
                    
                    // 创建产品信息
                    val productInfo = ProductInfo(
                        id = "crop_unknown_000000", // 初始key
                        name = cropName, // 使用作物名称作为产品名称
                        price = averagePrice,
                        description = formattedPriceTable,
                        cropDescription = recognitionResult.description,
                        imageUrl = "",
                        photoPath = photoPath,
                        rawResponse = recognitionResult.rawResponse,
                        // 存储所有品种信息
                        breedOptions = recognitionResult.cropData?.breeds ?: emptyList(),
                        // 已选品种只包含第一个品种
                        selectedBreedIds = recognitionResult.cropData?.breeds?.takeIf { it.isNotEmpty() }?.let { setOf(it.first().breedId) } ?: emptySet()
                    )
                    
                    // The count reflects breedOptions as stored in the ProductInfo, after the
                    // emptyList fallback.
                    println("MainActivity: ProductInfo创建成功，breedOptions数量=${productInfo.breedOptions.size}")
                    
                    // 保存到历史记录
                    saveToHistory(productInfo)
                    
                    // 显示产品详情
                    showProductDetail(productInfo)
                    // Set only after the product is saved and shown. The finally block deletes the
                    // photo unless this is true, because ProductInfo.photoPath still points at that
                    // file.
                    isRequestCompleted = true
                } else {
                    // 识别失败
                    println("MainActivity: 识别失败 - ${recognitionResult.errorMessage}")
                    // A null errorMessage falls back to the "unknown error" text, so the toast
                    // never shows "null".
                    Toast.makeText(this@MainActivity, "农作物识别失败：${recognitionResult.errorMessage ?: "未知错误"}", Toast.LENGTH_SHORT).show()
                    
                    // The photo is not kept here; finally deletes it.
                    showLoadingState(false)
                }
                
            } catch (e: Exception) {
                // 使用增强的错误处理
                val errorResult = ImageProcessingErrorHandler.handleImageProcessingError(e, "MainActivity.handlePhotoTaken")
                
                // userMessage goes to the screen and developerMessage goes to the warning log, so
                // the details stay out of the UI.
                Toast.makeText(this@MainActivity, errorResult.userMessage, Toast.LENGTH_LONG).show()
                
                // 记录警告日志
                ImageProcessingErrorHandler.logWarning("图片处理失败: ${errorResult.developerMessage}")
                
                // Covers exceptions from any step above, including saving or opening the detail
                // page.
                showLoadingState(false)
            } finally {
                // 请求完成后清除当前照片路径
                cameraHelper.clearCurrentPhotoPath()
                
                // 清理临时图片文件
                if (!isRequestCompleted) {
                    // If showProductDetail throws, the exception skips the flag and the file is
                    // deleted here.
                    TempFileCleaner.cleanupTempFile(photoPath)
                }
            }
        }
    }
    
    /**
     * 显示产品详情页面
     */
    private fun showProductDetail(productInfo: ProductInfo) {
        // putExtra accepts a ProductInfo only because it is Parcelable or Serializable.
        // DetailActivity reads it under the same EXTRA_PRODUCT_INFO key.
        val intent = Intent(this, DetailActivity::class.java)
        intent.putExtra(DetailActivity.EXTRA_PRODUCT_INFO, productInfo)
        startActivity(intent)
        // startActivity only queues the new screen, so loading is cleared right away, before
        // DetailActivity appears.
        showLoadingState(false)
    }
    
    /**
     * 显示历史记录页面
     */
    private fun showHistory() {
        // No data is passed; the history screen reads what saveToHistory stored.
        val intent = Intent(this, HistoryActivity::class.java)
        startActivity(intent)
    }
    
    /**
     * 保存到历史记录
     */
    private fun saveToHistory(productInfo: ProductInfo) {
        // Failures are only printed and never thrown, so a history error cannot stop the detail
        // page from opening.
        try {
            val historyRecord = HistoryRecord.fromProductInfo(productInfo)
            val success = HistoryManager.getInstance().saveHistoryRecord(this, historyRecord)
            
            if (success) {
                // saveHistoryRecord reports failure through its Boolean return, and an exception
                // is a separate outcome.
                println("历史记录保存成功: ${historyRecord.cropName}")
            } else {
                println("历史记录保存失败")
            }
        } catch (e: Exception) {
            println("保存历史记录异常: ${e.message}")
        }
    }
    
    /**
     * 显示加载状态
     */
    private fun showLoadingState(isLoading: Boolean) {
        // The parameter has the same name as the field, so this. is needed to update the field
        // that the click guard reads.
        this.isLoading = isLoading
        
        // 更新按钮状态
        val btnTakePhoto = findViewById<Button>(R.id.btnTakePhoto)
        // The button is disabled and dimmed to half opacity while loading, alongside the isLoading
        // flag check.
        btnTakePhoto.isEnabled = !isLoading
        btnTakePhoto.alpha = if (isLoading) 0.5f else 1.0f
        
        // 显示/隐藏进度条
        loadingProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
    
    /**
     * 生命周期管理
     */
    override fun onPause() {
        // Only calls super; nothing is paused or saved here.
        super.onPause()
    }
    
    /**
     * The flags are applied at once and again 100 ms later through the decor view's message queue.
     */
    override fun onResume() {
        super.onResume()
        // 确保全屏模式
        setFullScreen()
        
        // 强制隐藏系统UI
        window.decorView.postDelayed({
            setFullScreen()
        }, 100)
    }
    
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus comes back, for example after the camera app or the permission dialog, and the
        // immersive flags are applied again. Losing focus changes nothing.
        if (hasFocus) {
            setFullScreen()
        }
    }
    
    /**
     * Both calls sit in one try, so if stopLockTask throws, disableKioskMode is skipped, and
     * errors never stop destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        // 退出Kiosk模式
        try {
            stopLockTask()
            deviceAdminManager.disableKioskMode()
        } catch (e: Exception) {
            // 忽略退出Kiosk模式时的错误
        }
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        
        // Only request code 1001 is handled; results for any other code are ignored after super.
        when (requestCode) {
            // 相机权限请求码
            1001 -> {
                // An empty grantResults counts as a denial. On a grant, takePhoto runs again, so
                // the photo flow continues without a second tap.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "相机权限已获得", Toast.LENGTH_SHORT).show()
                    // 重新尝试拍照
                    takePhoto()
                } else {
                    Toast.makeText(this, "需要相机权限才能使用拍照功能", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
