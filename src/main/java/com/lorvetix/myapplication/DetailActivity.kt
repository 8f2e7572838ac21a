package com.lorvetix.myapplication

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.github.mikephil.charting.charts.LineChart
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.util.TTSClickUtil
import java.io.File

class DetailActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PRODUCT_INFO = "extra_product_info"
    }

    private var priceChart: LineChart? = null
    private var productNameText: TextView? = null
    private var cropSelectorButton: ImageButton? = null
    private var currentSelectedIndex = 0
    private val ttsUtil = TTSClickUtil.getInstance()
    private var photoPathToDelete: String? = null
    private var currentSortOrder: SortOrder = SortOrder.ASCENDING
    /**
     * Holds the (name, price) pairs from the last parse. It is cleared before each refill.
     */
    private val priceItemsCache = mutableListOf<Pair<String, Double>>() // 缓存当前的价格数据
    private var cropOptions: List<Pair<String, String>> = emptyList() // 可选作物列表
    private var isAudioEnabled = true // 语音开关状态

    // 排序方向枚举
    enum class SortOrder {
        ASCENDING, DESCENDING
    }

    private fun setFullScreen() {
        // 设置全屏模式
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The screen stays on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 设置导航栏和状态栏透明
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // 沉浸式导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // 应用全屏设置
        setFullScreen()

        // From API 33 the typed overload is used. Older versions use a cast, and "as?" gives null
        // when the extra is missing or of another type.
        val productInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO, ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO) as? ProductInfo
        }

        // Without a product there is nothing to show, so the activity closes before any view or
        // TTS setup runs.
        if (productInfo == null) {
            finish()
            return
        }

        // 保存图片路径，用于后续删除
        photoPathToDelete = productInfo.photoPath

        // 初始化语音功能
        initializeTTS()

        setupViews(productInfo)
    }

    private fun initializeTTS() {
        // The Toast is posted to the UI thread because the callback's thread is not assumed.
        ttsUtil.initialize(this) { success ->
            runOnUiThread {
                if (!success) {
                    Toast.makeText(this, "语音功能初始化失败，请检查系统设置", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun setupViews(productInfo: ProductInfo) {
        println("DetailActivity接收到的产品信息: name=${productInfo.name}, price=${productInfo.price}, description=${productInfo.description}")

        // 返回按钮
        findViewById<android.widget.ImageButton>(R.id.btnBack).setOnClickListener {
            finish() // 直接关闭当前Activity
        }

        // 排序按钮
        findViewById<ImageButton>(R.id.btnSortPrice).apply {
            // The starting icon matches the ASCENDING default of currentSortOrder.
            setImageResource(R.drawable.ic_sort_asc)
            setOnClickListener {
                toggleSortOrder()
            }
        }

        // 语音开关按钮
        findViewById<ImageButton>(R.id.btnAudioToggle).apply {
            // The icon follows the shared TTS state, not a default, so it matches what the
            // singleton does.
            isAudioEnabled = ttsUtil.isEnabled()
            setImageResource(if (isAudioEnabled) R.drawable.ic_audio_on else R.drawable.ic_audio_off)
            setOnClickListener {
                toggleAudio()
            }
        }

        // 作物选择按钮
        cropSelectorButton = findViewById(R.id.btnCropSelector)

        // 初始化折线图
        priceChart = findViewById(R.id.priceChart)
        setupPriceChart()

        // 初始化产品名称显示
        productNameText = findViewById(R.id.textProductName)

        // 设置作物选择功能
        setupCropSelection(productInfo)

        // 设置产品名称/品种的文本和TTS
        if (cropOptions.isNotEmpty() && productInfo.breedOptions.isNotEmpty()) {
            // Only the first breed is shown. This needs cropOptions to be filled already; if it is
            // empty, the product name is used even when breeds exist.
            val crop = productInfo.breedOptions[0]
            productNameText?.text = crop.breedName
            productNameText?.let { nameText ->
                ttsUtil.addClickToSpeak(nameText, "农作物品种：${crop.breedName}")
            }
        } else {
            // 如果没有品种信息，使用原产品名称
            productNameText?.text = productInfo.name
            productNameText?.let { nameText ->
                ttsUtil.addClickToSpeak(nameText, "农作物名称：${productInfo.name}")
            }
        }

        // 显示品种数据 - 如果有品种信息，显示均价折线图和原产地价格
        if (productInfo.breedOptions.isNotEmpty()) {
            val crop = productInfo.breedOptions[0]
            // Stale price pairs are dropped before the first breed's chart is drawn.
            priceItemsCache.clear()
            if (crop.averagePrice.isNotEmpty()) {
                displayBreedAveragePriceChart(crop)
                // 显示作物原产地价格信息
                displayBreedOriginPrice(crop, productInfo)
            } else {
                // 即使没有价格数据，也显示均价折线图
                displayBreedAveragePriceChart(crop)
                // 即使没有价格数据，也要显示作物原产地价格信息
                displayBreedOriginPrice(crop, productInfo)
            }
        } else {
            // 如果没有品种选项但有错误信息，显示错误提示
            if (productInfo.description.contains("解析失败") ||
                productInfo.description.contains("服务器连接失败") ||
                productInfo.description.contains("暂无价格信息")) {
                // Matching is by substring, so any description containing one of these phrases is
                // shown as it is. All other cases get the generic message.
                println("显示错误信息: ${productInfo.description}")
                displayErrorMessage(productInfo.description)
            } else {
                // 否则记录兜底价格并提示暂无价格信息
                var priceText = "使用兜底价格: ${productInfo.price}"
                println(priceText)
                displayErrorMessage("暂无价格信息")
            }
        }


        // 设置信息卡片的文本和点击事件

        // 1. 作物基本信息
        val cropBasicInfoTextView = findViewById<TextView>(R.id.textCropBasicInfo)
        // Uses the same condition as the header above, so this card and the name header show the
        // same name.
        val cropName = if (cropOptions.isNotEmpty() && productInfo.breedOptions.isNotEmpty()) {
            productInfo.breedOptions[0].breedName
        } else {
            productInfo.name
        }
        cropBasicInfoTextView.text = generateCropInfo(cropName)
        cropBasicInfoTextView.setOnClickListener {
            // The text is read when tapped, not when the listener is set, so later changes to this
            // view are spoken.
            var basicInfoText = cropBasicInfoTextView.text.toString()
            // The placeholder text is read as a hint, not with the "作物基本信息：" prefix.
            if (basicInfoText.isEmpty() || basicInfoText == "请在此处输入作物基本信息...") {
                basicInfoText = "作物基本信息，您可以在此输入作物的相关信息"
            } else {
                basicInfoText = "作物基本信息：$basicInfoText"
            }
            ttsUtil.speak(basicInfoText)
        }
        cropBasicInfoTextView.isClickable = true
        cropBasicInfoTextView.isFocusable = true

        // 2. 作物详细描述
        val cropDescTextView = findViewById<TextView>(R.id.textCropDescription)
        cropDescTextView.text = productInfo.cropDescription ?: "暂无作物描述信息"
        cropDescTextView.setOnClickListener {
            var descText = cropDescTextView.text.toString()
            // Empty text and the placeholder both read the same fallback, so the prefix is never
            // spoken with nothing after it.
            if (descText.isNotEmpty() && descText != "暂无作物描述信息") {
                descText = "作物描述：$descText"
            } else {
                descText = "暂无作物描述信息"
            }
            ttsUtil.speak(descText)
        }
        cropDescTextView.isClickable = true
        cropDescTextView.isFocusable = true

        // 3. 作物新闻信息
        val cropNewsTextView = findViewById<TextView>(R.id.textCropNews)
        // 从API响应中获取 summary 字段，如果没有则提供默认值
        val cropSummary = if (productInfo.rawResponse?.cropData?.summary.isNullOrEmpty()) {
            "暂无当前产品的行情分析"
        } else {
            productInfo.rawResponse?.cropData?.summary ?: ""
        }
        cropNewsTextView.text = cropSummary
        cropNewsTextView.setOnClickListener {
            var newsText = cropNewsTextView.text.toString()
            if (newsText.isNotEmpty() && newsText != "暂无当前产品的行情分析") {
                newsText = "农作物新闻：$newsText"
            } else {
                newsText = "暂无当前产品的行情分析"
            }
            ttsUtil.speak(newsText)
        }
        cropNewsTextView.isClickable = true
        cropNewsTextView.isFocusable = true

        // 显示产品图片
        val imageView = findViewById<android.widget.ImageView>(R.id.imageProduct)
        println("DetailActivity - 接收到的photoPath: ${productInfo.photoPath}")
        if (!productInfo.photoPath.isNullOrEmpty()) {
            val imageFile = File(productInfo.photoPath)
            println("DetailActivity - 图片文件存在: ${imageFile.exists()}, 文件路径: ${imageFile.absolutePath}")
            if (imageFile.exists()) {
                // decodeFile returns null for a file it cannot decode, and the placeholder is
                // shown then. The image is decoded at full size.
                val bitmap = BitmapFactory.decodeFile(productInfo.photoPath)
                if (bitmap != null) {
                    println("DetailActivity - 图片加载成功，尺寸: ${bitmap.width}x${bitmap.height}")
                    imageView.setImageBitmap(bitmap)
                } else {
                    println("DetailActivity - 图片解码失败")
                    imageView.setImageResource(R.drawable.ic_image_placeholder)
                }
            } else {
                println("DetailActivity - 图片文件不存在")
                imageView.setImageResource(R.drawable.ic_image_placeholder)
            }
        } else {
            println("DetailActivity - 没有图片路径")
            imageView.setImageResource(R.drawable.ic_image_placeholder)
        }
    }

    private fun displayPriceTableData(description: String) {
        val priceTable = findViewById<LinearLayout>(R.id.priceDataTable)
        // Both the table views and the cache are cleared first, so calling this again replaces the
        // rows instead of appending to them.
        priceTable.removeAllViews()
        priceItemsCache.clear()

        val lines = description.lines()
        var isDataSection = false
        val items = mutableListOf<Pair<String, Double>>()

        for (line in lines) {
            if (line.startsWith("---")) {
                isDataSection = true
                continue
            }
            if (isDataSection && line.isNotBlank()) {
                // Only lines after the first line starting with "---" are parsed; without such a
                // line the table stays empty. Later "---" lines are skipped, not treated as data.
                val parts = line.split("\u00a5")
                // A row needs exactly one "¥" sign: "白菜 ¥ 2.50" becomes ("白菜", 2.5). Rows with no
                // sign, more than one, or a non-numeric price are dropped without notice.
                if (parts.size == 2) {
                    val name = parts[0].trim()
                    val priceStr = parts[1].trim()
                    val price = priceStr.toDoubleOrNull()
                    if (price != null) {
                        items.add(name to price)
                    }
                }
            }
        }

        // 缓存价格数据
        priceItemsCache.addAll(items)

        // 显示排序后的数据
        displaySortedPrices()
    }
}
