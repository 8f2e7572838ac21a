/*
 * Shows one crop product passed in through the launching Intent: its photo, its name, three info
 * cards, an average-price line chart and a table of per-location origin prices, with most text
 * views set up to be read aloud by the shared TTS helper. onCreate reads the serialized
 * ProductInfo, stores it in currentProductInfo, starts TTS and hands the product to setupViews,
 * which builds cropOptions before it fills the name, chart, table and cards. Picking another breed
 * in the popup rebuilds the name, basic info, chart and table for that breed id. The sort button
 * rebuilds priceItemsCache, the list of location/price pairs that the table methods share, and
 * redraws the table in the chosen order. currentSelectedIndex points into cropOptions; the sort
 * refresh, the empty-table row and the popup highlight all read it. Several methods read
 * ProductInfo again from the Intent instead of using currentProductInfo.
 */
package com.lorvetix.myapplication

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.lorvetix.myapplication.model.PriceTableData
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.network.BreedData
import com.lorvetix.myapplication.network.PriceInfo
import com.lorvetix.myapplication.util.TTSClickUtil
import com.lorvetix.myapplication.util.TempFileCleaner
import java.io.File

class DetailActivity : AppCompatActivity() {

    companion object {
        /**
         * The launcher must put a Serializable ProductInfo under this key. If the key is missing
         * or holds another type, onCreate finishes the activity at once.
         */
        const val EXTRA_PRODUCT_INFO = "extra_product_info"
    }

    /**
     * These views stay null until setupViews assigns them, so every use goes through a safe call
     * or an early return.
     */
    private var priceChart: LineChart? = null
    private var productNameText: TextView? = null
    private var cropSelectorButton: ImageButton? = null
    /**
     * Index into cropOptions of the breed now on screen. setupCropSelection resets it to 0, and
     * selectCropOption changes it only after a bounds check. refreshOriginPriceSorting indexes
     * cropOptions with it directly, so it must stay inside cropOptions.indices.
     */
    private var currentSelectedIndex = 0
    /**
     * A process-wide singleton rather than a per-activity object; onDestroy calls shutdown on it.
     */
    private val ttsUtil = TTSClickUtil.getInstance()
    /**
     * Set in onCreate; cleanupTempImage reads it once and then sets it back to null.
     */
    private var photoPathToDelete: String? = null
    private var currentProductInfo: ProductInfo? = null // 当前展示的产品，generateCropInfo 从中取数据
    /**
     * Starts ascending to match the ic_sort_asc icon that setupViews puts on the sort button.
     */
    private var currentSortOrder: SortOrder = SortOrder.ASCENDING
    /**
     * Pairs of (location, price). The display methods clear and refill it, and displaySortedPrices
     * draws the table only from this list.
     */
    private val priceItemsCache = mutableListOf<Pair<String, Double>>() // 缓存当前的价格数据
    /**
     * Pairs of (breedId, breedName). After setupCropSelection it always has at least one entry.
     * With no breeds, the single entry uses the id "unknown" and the product name.
     */
    private var cropOptions: List<Pair<String, String>> = emptyList() // 可选作物列表
    /**
     * setupViews sets this from ttsUtil.isEnabled(), and toggleAudio keeps both values in step.
     */
    private var isAudioEnabled = true // 语音开关状态

    // 排序方向枚举
    enum class SortOrder {
        ASCENDING, DESCENDING
    }

    /**
     * Hides the status and navigation bars with sticky immersive flags plus the window fullscreen
     * flag, keeps the screen on and makes both bars transparent. It is applied again in onResume
     * and whenever the window regains focus, so the bars are hidden again after they reappear.
     */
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

        // Passing FLAG_FULLSCREEN as both value and mask changes only that one bit.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 设置导航栏和状态栏透明
        window.statusBarColor = Color.TRANSPARENT
        // The transparent bar colors only take effect because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // added on the next line.
        window.navigationBarColor = Color.TRANSPARENT

        // 沉浸式导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // 应用全屏设置
        setFullScreen()

        // On API 33 and above the typed overload is used. Older releases use the untyped call with
        // a safe cast, so a value of the wrong type becomes null instead of throwing.
        val productInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO, ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO) as? ProductInfo
        }

        // Returning here skips all view setup, so no later code runs without a product.
        if (productInfo == null) {
            finish()
            return
        }

        // 保存图片路径，用于后续删除
        photoPathToDelete = productInfo.photoPath
        // Must be set before setupViews, because generateCropInfo reads it and returns an empty
        // string while it is null.
        currentProductInfo = productInfo

        // 初始化语音功能
        initializeTTS()

        setupViews(productInfo)
    }

    private fun initializeTTS() {
        // The result is handed to the UI thread before the Toast is shown. A successful start
        // shows nothing.
        ttsUtil.initialize(this) { success ->
            runOnUiThread {
                if (!success) {
                    Toast.makeText(this, "语音功能初始化失败，请检查系统设置", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Order matters here. setupCropSelection fills cropOptions before the name and basic-info code
     * reads it, and setupPriceChart styles the chart before any data is displayed. Because
     * setupCropSelection always leaves cropOptions non-empty, the name checks below in practice
     * depend only on whether breedOptions is empty.
     */
    private fun setupViews(productInfo: ProductInfo) {
        println("DetailActivity接收到的产品信息: name=${productInfo.name}, price=${productInfo.price}, description=${productInfo.description}")

        // 返回按钮
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            finish() // 直接关闭当前Activity
        }

        // 排序按钮
        findViewById<ImageButton>(R.id.btnSortPrice).apply {
            // Ascending icon, matching the default currentSortOrder.
            setImageResource(R.drawable.ic_sort_asc)
            setOnClickListener {
                toggleSortOrder()
            }
        }

        // 语音开关按钮
        findViewById<ImageButton>(R.id.btnAudioToggle).apply {
            // The button starts from the helper's current state instead of a local default, so it
            // matches whatever another screen left behind.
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
            // The first breed is shown first, matching currentSelectedIndex = 0 from
            // setupCropSelection.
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
            // displayBreedOriginPrice only appends to the cache, so the cache is emptied first.
            priceItemsCache.clear()
            // Both branches make the same calls. For an empty averagePrice map,
            // displayBreedAveragePriceChart clears the chart itself, and the origin table still
            // shows its own rows or its no-data row.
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
                // The description is checked for three fixed failure phrases and shown as-is when
                // one matches. Any other description, including a normal one, is replaced by the
                // generic no-price message.
                println("显示错误信息: ${productInfo.description}")
                displayErrorMessage(productInfo.description)
            } else {
                // 否则记录兜底价格并提示暂无价格信息
                println("使用兜底价格: ${productInfo.price}")
                displayErrorMessage("暂无价格信息")
            }
        }


        // 设置信息卡片的文本和点击事件

        // 1. 作物基本信息
        val cropBasicInfoTextView = findViewById<TextView>(R.id.textCropBasicInfo)
        // Uses the same rule as the product-name heading, so the card and the heading name the
        // same breed.
        val cropName = if (cropOptions.isNotEmpty() && productInfo.breedOptions.isNotEmpty()) {
            productInfo.breedOptions[0].breedName
        } else {
            productInfo.name
        }
        cropBasicInfoTextView.text = generateCropInfo(cropName)
        cropBasicInfoTextView.setOnClickListener {
            var basicInfoText = cropBasicInfoTextView.text.toString()
            // The text is empty when generateCropInfo found no currentProductInfo; in that case a
            // prompt is spoken instead of a blank.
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
        // A null cropDescription shows the placeholder. On click the placeholder is spoken without
        // the prefix, and real text is spoken with it.
        cropDescTextView.text = productInfo.cropDescription ?: "暂无作物描述信息"
        cropDescTextView.setOnClickListener {
            var descText = cropDescTextView.text.toString()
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
            // The summary is known to be non-empty here, so the elvis fallback is never taken.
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
        // Each failure step (no path, missing file, decode returning null) falls back to the same
        // placeholder drawable.
        if (!productInfo.photoPath.isNullOrEmpty()) {
            val imageFile = File(productInfo.photoPath)
            println("DetailActivity - 图片文件存在: ${imageFile.exists()}, 文件路径: ${imageFile.absolutePath}")
            if (imageFile.exists()) {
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

    /**
     * 生成作物基本信息卡片的文本：品种（或作物）名称、最近一期均价和产地报价概况，
     * 全部取自当前产品的识别数据
     */
    private fun generateCropInfo(cropName: String): String {
        // Builds the card from currentProductInfo: a name line, the latest average price and a
        // summary of origin quotes. When cropName matches no breed (the no-breed case), it falls
        // back to the crop-level data and to all origin prices.
        val product = currentProductInfo ?: return ""
        val breed = product.breedOptions.find { it.breedName == cropName }
        val cropData = product.rawResponse?.cropData
        val info = StringBuilder()
        if (breed != null) {
            info.append("品种：$cropName（${product.name}）")
        } else {
            info.append("作物：$cropName")
        }

        // 最近一期均价：键按字符串排序的最后一项，与折线图的顺序一致
        val averagePrice = breed?.averagePrice ?: cropData?.averagePrice.orEmpty()
        // Latest means the greatest key by string comparison, so keys must be zero-padded to sort
        // correctly. For keys "9" and "10", "9" wins, because '9' is greater than '1'.
        averagePrice.entries.maxByOrNull { it.key }?.let { (key, value) ->
            info.append("\n最近均价（$key）：¥${String.format("%.2f", value)}")
        }

        // With no matching breed this keeps all origin prices. The count uses every kept entry,
        // while min and max use only those that parse. For prices "2.5", "abc" and "3" this gives
        // 3 entries and the range 2.5～3.0.
        val originPrices = cropData?.originPrice.orEmpty().filter { breed == null || it.breedId == breed.breedId }
        val prices = originPrices.mapNotNull { it.price.toDoubleOrNull() }
        if (prices.isNotEmpty()) {
            info.append("\n产地报价：${originPrices.size}处，${prices.min()}～${prices.max()}元/斤")
        }
        return info.toString()
    }

    /**
     * Parses text in the layout produced by createPriceDescription. Lines before the first line
     * starting with "---" are skipped. Each later line is split on the yen sign, and only lines
     * with exactly two parts and a numeric price are kept. For example, "Alpha   ¥3.50" becomes
     * ("Alpha", 3.5), while a name that itself contains a yen sign gives three parts and is
     * dropped.
     */
    private fun displayPriceTableData(description: String) {
        val priceTable = findViewById<LinearLayout>(R.id.priceDataTable)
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
                val parts = line.split("\u00a5")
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

    /**
     * Shows the dropdown only for two or more breeds. One breed becomes a single option, and no
     * breeds become the ("unknown", product name) option. Every path sets currentSelectedIndex to
     * 0 and leaves cropOptions non-empty.
     */
    private fun setupCropSelection(productInfo: ProductInfo) {
        println(
            "DetailActivity: setupCropSelection - breedOptions.size=${productInfo.breedOptions.size}"
        )
        productInfo.breedOptions.forEachIndexed { index, breed ->
            println("DetailActivity: breed[$index] - id=${breed.breedId}, name=${breed.breedName}")
        }

        if (productInfo.breedOptions.size > 1) {
            // 多个品种，显示下拉按钮
            cropOptions = productInfo.breedOptions.map { it.breedId to it.breedName }
            currentSelectedIndex = 0

            cropSelectorButton?.visibility = View.VISIBLE
            println("DetailActivity: 设置下拉按钮可见性为VISIBLE")
            cropSelectorButton?.setOnClickListener {
                showCropSelectionPopup(it)
            }
            println("DetailActivity: 检测到多个品种选项: ${cropOptions.size}个，显示下拉按钮")
            cropOptions.forEachIndexed { index, (id, name) ->
                println("DetailActivity: 品种选项[$index]: ID=$id, 名称=$name")
            }
        } else {
            // 单个品种或无品种，隐藏下拉按钮
            cropSelectorButton?.visibility = View.GONE

            if (productInfo.breedOptions.isNotEmpty()) {
                cropOptions =
                    listOf(productInfo.breedOptions[0].breedId to productInfo.breedOptions[0].breedName)
                println("DetailActivity: 只有${productInfo.breedOptions.size}个品种，隐藏下拉按钮")
            } else {
                // 如果没有品种数据，使用作物名称作为单一选项
                cropOptions = listOf("unknown" to productInfo.name)
                println("DetailActivity: 没有品种数据，使用作物名称: ${productInfo.name}")
            }

            currentSelectedIndex = 0
        }
    }

    /**
     * 显示品种选择弹窗
     */
    private fun showCropSelectionPopup(anchorView: View) {
        // 加载弹窗布局
        val popupView = layoutInflater.inflate(R.layout.popup_crop_selector, null)
        val listView = popupView.findViewById<ListView>(R.id.listCropOptions)

        // 创建适配器
        val adapter = CropOptionAdapter(this, cropOptions)
        listView.adapter = adapter

        // 创建悬浮窗
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            // 设置背景
            setBackgroundDrawable(
                ContextCompat.getDrawable(this@DetailActivity, R.drawable.popup_background)
            )

            // 设置阴影高度
            elevation = 8f
        }

        // 设置列表项点击事件
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position != currentSelectedIndex) {
                // Tapping the row that is already selected only closes the popup, without
                // reloading or speaking.
                selectCropOption(position)
            }
            popupWindow.dismiss()
        }

        // 显示在按钮下方
        popupWindow.showAsDropDown(anchorView, 0, 8)
    }


    /**
     * 选择作物选项
     */
    private fun selectCropOption(index: Int) {
        // Out-of-range indices are ignored, so currentSelectedIndex never points outside
        // cropOptions.
        if (index in cropOptions.indices) {
            currentSelectedIndex = index
            val (cropId, cropName) = cropOptions[index]

            println("选择了品种: ID=$cropId, 名称=$cropName")

            // 更新UI显示（如果有需要显示当前选择的品种）
            productNameText?.text = cropName
            productNameText?.let {
                ttsUtil.addClickToSpeak(it, "农作物品种：$cropName")
            }

            // 更新作物基本信息（可以根据选择的品种加载不同的信息）
            val cropBasicInfoTextView = findViewById<TextView>(R.id.textCropBasicInfo)
            // generateCropInfo looks up the breed by name, so this card follows the new selection.
            cropBasicInfoTextView.text = generateCropInfo(cropName)
            cropBasicInfoTextView.setOnClickListener {
                val content = cropBasicInfoTextView.text.toString()
                // The click handler is replaced so that it always reads the text the card shows
                // now.
                val text = if (content.isEmpty() || content == "请在此处输入作物基本信息...") {
                    "暂无作物基本信息，您可以联系加入作物的相关信息"
                } else {
                    "作物基本信息：$content"
                }
                ttsUtil.speak(text)
            }
            cropBasicInfoTextView.isClickable = true
            cropBasicInfoTextView.isFocusable = true

            // 根据品种ID重新获取该品种的价格数据
            refreshPriceData(cropId)

            // TTS反馈
            if (isAudioEnabled) {
                // This confirmation is gated on the local flag. The other speak calls are not
                // gated here.
                ttsUtil.speak("已切换到${cropName}的价格信息")
            }
        }
    }

    /**
     * 根据品种ID刷新价格数据
     */
    private fun refreshPriceData(breedId: String) {
        // Reads the product again from the Intent, which holds the same serialized object that
        // onCreate received.
        val productInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO, ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO) as? ProductInfo
        }

        productInfo?.let { product ->
            // 查找对应品种的数据
            val selectedBreed = product.breedOptions.find { it.breedId == breedId }

            selectedBreed?.let { breed ->
                // 更新平均价格描述
                formatBreedPriceDescription(breed)

                // 清空旧数据
                priceItemsCache.clear()
                // Both the cache and the table are emptied, because displayBreedOriginPrice
                // appends rows and cache entries without clearing either.
                findViewById<LinearLayout>(R.id.priceDataTable).removeAllViews()

                // 重新展示价格数据
                if (breed.averagePrice.isNotEmpty()) {
                    displayBreedAveragePriceChart(breed)
                    displayBreedOriginPrice(breed, product)
                } else {
                    // 没有历史数据时，图表会被清空
                    displayBreedAveragePriceChart(breed)
                    displayBreedOriginPrice(breed, product)
                }
            } ?: run {
                // Reached when no breed has the selected id. The table then shows a single error
                // row.
                displayErrorMessage("未找到该品种信息")
            }
        }
    }

    /**
     * 配置折线图基础样式
     */
    private fun setupPriceChart() {
        // Does nothing until setupViews has assigned the chart view.
        val priceChart = priceChart ?: return
        priceChart.apply {
            // 基础配置
            description = Description().apply { text = "" }
            setTouchEnabled(true)
            isDragEnabled = true
            setScaleEnabled(true)
            setPinchZoom(true)

            // X轴配置
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                // A granularity of 1 keeps axis labels on whole values, which match the integer x
                // indices used for the entries.
                granularity = 1f
                textSize = 12f
            }

            // Y轴配置
            axisLeft.apply {
                setDrawGridLines(true)
                textSize = 12f
                // Left-axis labels are truncated to whole yuan, so 3.7 shows as "3元".
                valueFormatter = PriceChartValueFormatter()
            }

            axisRight.isEnabled = false
            legend.isEnabled = false
            // The animation is started here, before any data is set.
            animateX(1000)
        }
    }

    /**
     * 展示品种近期产地往期均价折线图
     * @param breed 品种数据，包含averagePrice字段
     */
    private fun displayBreedAveragePriceChart(breed: BreedData) {
        // Sorts the average-price map by key string and plots each value at x = its position. For
        // {"b-02": 4.1, "b-01": 3.9}, the points are (0, 3.9) and (1, 4.1), labelled "01" and
        // "02". An empty map clears the chart.
        val priceChart = priceChart ?: return
        if (breed.averagePrice.isEmpty()) {
            // 没有历史数据，清空图表
            priceChart.clear()
            return
        }

        val entries = mutableListOf<Entry>()
        val sortedEntries = breed.averagePrice.entries
            .sortedBy { it.key }

        sortedEntries.forEachIndexed { index, entry ->
            entries.add(Entry(index.toFloat(), entry.value.toFloat()))
        }

        val dataSet = LineDataSet(entries, "价格").apply {
            color = ContextCompat.getColor(this@DetailActivity, R.color.agriculture_green)
            setCircleColor(
                ContextCompat.getColor(
                    this@DetailActivity,
                    R.color.agriculture_dark_green
                )
            )
            lineWidth = 2f
            circleRadius = 5f
            setDrawCircleHole(false)
            valueTextSize = 10f
            valueTextColor = ContextCompat.getColor(
                this@DetailActivity,
                R.color.agriculture_dark_green
            )
            valueFormatter = PriceValueFormatter()
        }

        priceChart.data = LineData(dataSet)
        // The formatter gets the same sorted list, so x index i maps back to the i-th key.
        priceChart.xAxis.valueFormatter = XAxisLabelFormatter(sortedEntries)
        // The chart is told that its data changed and then redrawn, so the new data set appears.
        priceChart.notifyDataSetChanged()
        priceChart.invalidate()
    }


    /**
     * 展示近期产地价格表格
     * @param breed 品种数据，其breedId用于筛选originPrice数据
     */
    private fun displayBreedOriginPrice(breed: BreedData, productInfo: ProductInfo) {
        // Appends one row per origin price whose breedId matches, in response order, and adds each
        // one to the cache. The caller must clear the table and the cache first. With no matches,
        // a no-data row is added and the sort button is hidden.
        val container = findViewById<LinearLayout>(R.id.priceDataTable)
        val sortButton = findViewById<ImageButton>(R.id.btnSortPrice)

        // 从rawResponse中获取originPrice数据并筛选特定品种
        val originPriceList = productInfo.rawResponse?.cropData?.originPrice?.filter {
            it.breedId == breed.breedId
        }

        // 有数据时显示排序按钮
        if (!originPriceList.isNullOrEmpty()) {
            sortButton.visibility = View.VISIBLE
            originPriceList.forEach { priceData ->
                // 使用自定义上下布局
                val row = layoutInflater.inflate(R.layout.item_price_row, container, false)

                val companyNameText = row.findViewById<TextView>(R.id.textCompanyName)
                val priceText = row.findViewById<TextView>(R.id.textPrice)

                companyNameText.text = priceData.location
                // The raw price string is shown unchanged, even when it does not parse as a
                // number.
                priceText.text = "¥${priceData.price}/斤"

                // 解析价格并缓存
                val price = priceData.price.toDoubleOrNull() ?: 0.0
                priceItemsCache.add(priceData.location to price)

                val description =
                    "${priceData.location}，价格${priceData.price}元每斤"

                // 添加点击语音播报
                ttsUtil.addClickToSpeak(companyNameText, description)
                ttsUtil.addClickToSpeak(priceText, description)

                container.addView(row)
            }
        } else {
            // 没有数据时隐藏排序按钮
            sortButton.visibility = View.GONE

            // 如果没有筛选到数据，显示提示
            val row = layoutInflater.inflate(
                R.layout.item_price_row,
                container,
                false
            )

            val noDataCompanyTextView = row.findViewById<TextView>(R.id.textCompanyName)
            val noDataPriceTextView = row.findViewById<TextView>(R.id.textPrice)

            noDataCompanyTextView.text = "暂无当前产品的近期产地价格"
            noDataCompanyTextView.textSize = 16f
            noDataPriceTextView.text = ""

            ttsUtil.addClickToSpeak(noDataCompanyTextView, "暂无当前产品的近期产地价格")
            container.addView(row)
        }
    }


    // 折线图专用价格值格式化器
    private class PriceValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // Point labels are truncated, so 3.9 shows as "3".
            return "${value.toInt()}"
        }
    }

    // 排序后的X轴标签
    private class XAxisLabelFormatter(
        private val sortedEntries: List<Map.Entry<String, Number>>
    ) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // The float axis value is truncated to an index. An index outside the list gives an
            // empty label.
            val index = value.toInt()
            val monthStr = sortedEntries.getOrNull(index)?.key ?: ""
            // Only the part after the last '-' is shown, so "x-07" becomes "07". A key with no '-'
            // is shown whole.
            return monthStr.substringAfterLast("-")
        }
    }

    // Y轴价格格式化器
    private class PriceChartValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${value.toInt()}元"
        }
    }

    /**
     * 格式化品种价格描述，显示平均价格和产地价格
     */
    private fun formatBreedPriceDescription(breed: BreedData): String {
        // Builds plain text with a name/id header, every average-price entry in map order at two
        // decimals, and the origin prices that match this breed's id.
        val description = StringBuilder()
        description.append("品种: ${breed.breedName} (ID: ${breed.breedId})\n\n")

        // 显示平均价格趋势
        if (breed.averagePrice.isNotEmpty()) {
            description.append("=== 平均价格趋势 ===\n")
            breed.averagePrice.entries.forEach { entry ->
                val date = entry.key
                val price = String.format("%.2f", entry.value)
                description.append("$date: ¥$price\n")
            }
            description.append("\n")
        }

        // 显示产地价格数据
        val productInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO, ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO) as? ProductInfo
        }
        val cropData = productInfo?.rawResponse?.cropData
        if (cropData?.originPrice != null && cropData.originPrice.isNotEmpty()) {
            // 获取该品种的所有产地价格
            val originPrices = cropData.originPrice.filter { it.breedId == breed.breedId }
            if (originPrices.isNotEmpty()) {
                description.append("=== 产地价格 ===\n")
                originPrices.forEach { originPrice ->
                    description.append("${originPrice.name} - ${originPrice.location}: ${originPrice.price}元/斤\n")
                }
            }
        }

        return description.toString().ifEmpty { "暂无价格数据" }
    }

    /**
     * 显示临时价格信息
     */
    private fun showFallbackPrice(priceInfo: PriceInfo?, selectedCropName: String) {
        // Replaces the table with one row and empties the cache. A row with a two-decimal average
        // appears only when priceInfo is non-null, successful and has a price. Otherwise a
        // no-price line naming the crop is shown.
        val priceDataTable = findViewById<LinearLayout>(R.id.priceDataTable)
        priceDataTable.removeAllViews()
        priceItemsCache.clear()

        if (priceInfo != null && priceInfo.success && priceInfo.price != null) {
            // 创建单行显示平均价格
            val priceRow = layoutInflater.inflate(R.layout.item_price_row, priceDataTable, false)
            val companyName = priceRow.findViewById<TextView>(R.id.textCompanyName)
            val price = priceRow.findViewById<TextView>(R.id.textPrice)
            
            companyName.text = "平均价格"
            price.text = "¥${String.format("%.2f", priceInfo.price)}"

            priceDataTable.addView(priceRow)
        } else {
            // 无数据时显示提示
            val emptyRow = layoutInflater.inflate(R.layout.item_price_row, priceDataTable, false)
            val companyName = emptyRow.findViewById<TextView>(R.id.textCompanyName)
            val price = emptyRow.findViewById<TextView>(R.id.textPrice)
            
            companyName.text = "暂无${selectedCropName}的价格信息"
            price.text = ""

            priceDataTable.addView(emptyRow)
        }
    }

    /**
     * 创建价格描述文本
     */
    private fun createPriceDescription(tableData: PriceTableData): String {
        // Produces the layout that displayPriceTableData parses: a date line, a dash separator,
        // then each item as its name cut to 20 characters, padded to width 20, followed by "¥" and
        // a two-decimal price.
        val description = StringBuilder()
        description.append("日期: ${tableData.date}\n")
        description.append("-------------------------\n")

        tableData.items.forEach { item ->
            description.append(String.format("%-20s ¥%.2f\n",
                item.companyName.take(20), item.price))
        }

        return description.toString()
    }
    
    /**
     * 切换音频开关状态
     */
    private fun toggleAudio() {
        // The local flag and the helper's enabled state are updated together.
        isAudioEnabled = !isAudioEnabled
        
        // 更新按钮图标
        findViewById<ImageButton>(R.id.btnAudioToggle).setImageResource(
            if (isAudioEnabled) R.drawable.ic_audio_on else R.drawable.ic_audio_off
        )
        
        // 同步更新TTS工具的启用状态
        ttsUtil.setEnabled(isAudioEnabled)
        
        // 显示状态提示
        val message = if (isAudioEnabled) "音频已开启" else "音频已关闭"
        // The confirmation is spoken only when turning audio on. The Toast appears in both cases.
        if (isAudioEnabled) {
            ttsUtil.speak(message)
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    
    /**
     * 切换排序顺序
     */
    private fun toggleSortOrder() {
        // 切换排序顺序
        currentSortOrder = when (currentSortOrder) {
            SortOrder.ASCENDING -> SortOrder.DESCENDING
            SortOrder.DESCENDING -> SortOrder.ASCENDING
        }
        
        // 更新按钮图标
        findViewById<ImageButton>(R.id.btnSortPrice).setImageResource(
            when (currentSortOrder) {
                SortOrder.ASCENDING -> R.drawable.ic_sort_asc
                SortOrder.DESCENDING -> R.drawable.ic_sort_desc
            }
        )

        // 应用产地价格排序
        refreshOriginPriceSorting()

        // 语音反馈
        val sortMessage = when (currentSortOrder) {
            SortOrder.ASCENDING -> "产地价格从低到高排序"
            SortOrder.DESCENDING -> "产地价格从高到低排序"
        }
        ttsUtil.speak(sortMessage)
    }
    
    /**
     * 刷新当前品种的产地价格排序
     */
    private fun refreshOriginPriceSorting() {
        val productInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO, ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO) as? ProductInfo
        }
        
        // Reads the product again from the Intent and stops if it is missing.
        if (productInfo == null || cropOptions.isEmpty()) return
        
        // 获取当前选中的品种
        val currentCropId = cropOptions[currentSelectedIndex].first
        val breed = productInfo.breedOptions.find { it.breedId == currentCropId }
        
        if (breed != null) {
            // The cache is rebuilt from the raw origin prices, not from the rows on screen, so any
            // error row that was shown is replaced by the price list.
            priceItemsCache.clear()
            val cropData = productInfo.rawResponse?.cropData
            
            // 从产地价格中获取数据
            val originPrices = cropData?.originPrice?.filter { 
                it.breedId == breed.breedId 
            }
            
            if (originPrices != null && originPrices.isNotEmpty()) {
                originPrices.forEach { originPrice ->
                    val priceValue = originPrice.price.toDoubleOrNull() ?: 0.0
                    priceItemsCache.add(Pair(originPrice.location, priceValue))
                }
            }
            
            displaySortedPrices()
        }
    }
    
    /**
     * 显示排序后的价格数据
     */
    private fun displaySortedPrices() {
        // Redraws the whole table from priceItemsCache. An empty cache hides the sort button and
        // shows a single brown no-data row.
        val priceDataTable = findViewById<LinearLayout>(R.id.priceDataTable)
        val btnSortPrice = findViewById<ImageButton>(R.id.btnSortPrice)
        priceDataTable.removeAllViews()

        if (priceItemsCache.isEmpty()) {
            // 隐藏排序按钮
            btnSortPrice.visibility = View.GONE
            
            // 使用统一样式的item_price_row布局显示无数据信息
            val currentProductName = cropOptions.getOrNull(currentSelectedIndex)?.second
            val noDataRow = layoutInflater.inflate(R.layout.item_price_row, priceDataTable, false)
            val textCompanyName = noDataRow.findViewById<TextView>(R.id.textCompanyName)
            val textPrice = noDataRow.findViewById<TextView>(R.id.textPrice)

            // 显示"暂无当前产品的近期产地价格"
            textCompanyName.text = "暂无当前产品的近期产地价格"
            textCompanyName.textSize = 14f  // 增加文字大小
            textCompanyName.setTextColor(ContextCompat.getColor(this, R.color.soil_brown))  // 使用棕色文本
            textPrice.text = ""

            // 点击时播报无数据提示
            ttsUtil.addClickToSpeak(textCompanyName, "暂无当前产品的近期产地价格")

            priceDataTable.addView(noDataRow)
            return
        }
        
        // 显示排序按钮
        btnSortPrice.visibility = View.VISIBLE

        // 根据当前排序顺序排序
        val sortedList = when (currentSortOrder) {
            // Sorting is stable, so locations with equal prices keep their cached order.
            SortOrder.ASCENDING -> priceItemsCache.sortedBy { it.second }
            SortOrder.DESCENDING -> priceItemsCache.sortedByDescending { it.second }
        }

        // 显示排序后的数据 - 仅显示产地价格
        sortedList.forEach { (location, price) ->
            val formattedPrice = String.format("%.2f", price)
            // Prices are reformatted to two decimals, so a source price of "3" is shown as
            // "¥3.00/斤".
            addOriginPriceRow(location, "¥$formattedPrice/斤")
        }
    }
    
    /**
     * 添加产地价格数据行
     */
    private fun addOriginPriceRow(locationName: String, price: String) {
        val priceDataTable = findViewById<LinearLayout>(R.id.priceDataTable)
        val priceRow = layoutInflater.inflate(R.layout.item_price_row, priceDataTable, false)
        val companyName = priceRow.findViewById<TextView>(R.id.textCompanyName)
        val priceText = priceRow.findViewById<TextView>(R.id.textPrice)
        
        companyName.text = locationName
        priceText.text = price
        
        // 添加点击播报
        val speakText = "$locationName，价格${price.replace("¥", "").replace("/斤", "")}元每斤"
        ttsUtil.addClickToSpeak(companyName, speakText)
        ttsUtil.addClickToSpeak(priceText, speakText)
        
        priceDataTable.addView(priceRow)
    }
    
    /**
     * 显示错误消息
     */
    private fun displayErrorMessage(errorMessage: String) {
        // Replaces the table with a single message row and empties the cache, so sorting has
        // nothing cached until refreshOriginPriceSorting rebuilds it.
        val priceDataTable = findViewById<LinearLayout>(R.id.priceDataTable)
        priceDataTable.removeAllViews()
        priceItemsCache.clear()
        
        val errorRow = layoutInflater.inflate(R.layout.item_price_row, priceDataTable, false)
        val companyName = errorRow.findViewById<TextView>(R.id.textCompanyName)
        val priceText = errorRow.findViewById<TextView>(R.id.textPrice)
        
        companyName.text = errorMessage
        priceText.text = ""
        
        // 添加点击播报
        ttsUtil.addClickToSpeak(companyName, errorMessage)
        
        priceDataTable.addView(errorRow)
    }

    override fun onResume() {
        super.onResume()

        // 重新应用全屏设置
        setFullScreen()

        // 延迟后再次应用全屏设置
        window.decorView.postDelayed({
            setFullScreen()
        }, 100)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, for example after the breed popup closes, applies the fullscreen flags
        // again.
        if (hasFocus) {
            setFullScreen()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the speech resources held by the shared helper.
        ttsUtil.shutdown()
    }
    
    /**
     * 清理临时图片文件
     */
    private fun cleanupTempImage() {
        if (photoPathToDelete != null) {
            // The non-null assertion is backed by the check above. The path is cleared whether or
            // not deletion succeeded, so a second call does nothing.
            val cleanupSuccess = TempFileCleaner.cleanupTempFile(photoPathToDelete!!)
            if (cleanupSuccess) {
                println("DetailActivity - 成功清理临时图片文件: $photoPathToDelete")
            }
            photoPathToDelete = null
        }
    }

    /**
     * 作物选项适配器
     */
    private inner class CropOptionAdapter(
        private val context: Context,
        private val options: List<Pair<String, String>>
    ) : BaseAdapter() {
        
        private val inflater = LayoutInflater.from(context)
        
        override fun getCount(): Int = options.size
        
        override fun getItem(position: Int): Any = options[position]
        
        /**
         * Each row id is its position in the list.
         */
        override fun getItemId(position: Int): Long = position.toLong()
        
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled convertView keeps its old state, so every property, including both
            // background branches, is set on every call.
            val view = convertView ?: inflater.inflate(R.layout.item_crop_option, parent, false)
            
            val option = options[position]
            val textCropName = view.findViewById<TextView>(R.id.textCropName)
            val textCropId = view.findViewById<TextView>(R.id.textCropId)
            
            // 只显示作物名称，不显示ID
            textCropId.visibility = View.GONE
            textCropName.text = option.second
            
            // 调整文本布局，确保只显示作物名称
            val textCropNameParams = textCropName.layoutParams as LinearLayout.LayoutParams
            textCropNameParams.weight = 1f
            textCropName.layoutParams = textCropNameParams
            
            // 高亮选中的位置
            if (position == currentSelectedIndex) {
                view.setBackgroundColor(ContextCompat.getColor(this@DetailActivity, R.color.agriculture_light_green))
            } else {
                view.setBackgroundColor(ContextCompat.getColor(this@DetailActivity, android.R.color.white))
            }
            
            return view
        }
    }
}
