package com.lorvetix.myapplication

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.network.BreedData
import com.lorvetix.myapplication.util.TTSClickUtil

class DetailActivity : AppCompatActivity() {

    companion object {
        // Intent extra keys
        const val EXTRA_PRODUCT_INFO = "extra_product_info"
    }

    // TTS播放工具
    private val ttsUtil = TTSClickUtil.getInstance()

    private var priceChart: LineChart? = null

    private var productNameText: TextView? = null

    private var cropSelectorButton: ImageButton? = null

    // 存储价格项数据（产地, 价格）
    private val priceItemsCache = mutableListOf<Pair<String, Double>>()

    // 缓存品种选项数据
    private var cropOptions: List<Pair<String, String>> = emptyList() // (breedId, breedName)
    private var currentSelectedIndex = 0

    private var isAudioEnabled = true

    private fun setupCropSelection(productInfo: ProductInfo) {
        println(
            "DetailActivity: setupCropSelection - breedOptions.size=${productInfo.breedOptions.size}"
        )
        productInfo.breedOptions.forEachIndexed { index, breed ->
            println("DetailActivity: breed[$index] - id=${breed.breedId}, name=${breed.breedName}")
        }

        // After this method cropOptions always holds at least one entry, and the selection is
        // reset to the first one.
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
        // An index outside cropOptions is ignored and leaves the current state unchanged.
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
            val inputText = findViewById<TextView>(R.id.textCropBasicInfo)
            inputText.text = generateCropInfo(cropName)
            // This replaces any listener set by an earlier selection, so only the latest text is
            // spoken.
            inputText.setOnClickListener {
                val content = inputText.text.toString()
                // Empty text and the input placeholder are both treated as having no information.
                val text = if (content.isEmpty() || content == "请在此处输入作物基本信息...") {
                    "暂无作物基本信息，您可以联系加入作物的相关信息"
                } else {
                    "作物基本信息：$content"
                }
                ttsUtil.speak(text)
            }
            inputText.isClickable = true
            inputText.isFocusable = true

            // 根据品种ID重新获取该品种的价格数据
            refreshPriceData(cropId)

            // TTS反馈
            if (isAudioEnabled) {
                ttsUtil.speak("已切换到${cropName}的价格信息")
            }
        }
    }

    /**
     * 根据品种ID刷新价格数据
     */
    private fun refreshPriceData(breedId: String) {
        // From API 33 the typed overload is used. Older versions use the untyped call with a safe
        // cast, which yields null on a type mismatch, and then nothing is refreshed.
        val productInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO, ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_PRODUCT_INFO) as? ProductInfo
        }

        productInfo?.let { product ->
            // 查找对应品种的数据
            val selectedBreed = product.breedOptions.find { it.breedId == breedId }

            // A breedId that is not among the product's options, such as the "unknown" fallback,
            // ends here with an error message.
            selectedBreed?.let { breed ->
                // 更新平均价格描述
                formatBreedPriceDescription(breed)

                // 清空旧数据
                priceItemsCache.clear()
                findViewById<LinearLayout>(R.id.priceDataTable).removeAllViews()

                // 重新展示价格数据
                if (breed.averagePrice.isNotEmpty()) {
                    // When averagePrice is empty, displayBreedAveragePriceChart clears the chart,
                    // and the table then shows its no-data row.
                    displayBreedAveragePriceChart(breed)
                    displayBreedOriginPrice(breed, product)
                } else {
                    // 没有历史数据时，图表会被清空
                    displayBreedAveragePriceChart(breed)
                    displayBreedOriginPrice(breed, product)
                }
            } ?: run {
                displayErrorMessage("未找到该品种信息")
            }
        }
    }

    /**
     * 配置折线图基础样式
     */
    private fun setupPriceChart() {
        // If the chart view was never bound, styling is skipped.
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
                // A granularity of 1 keeps x-axis labels on whole numbers, which match the
                // index-based x values that XAxisLabelFormatter turns back into keys.
                granularity = 1f
                textSize = 12f
            }

            // Y轴配置
            axisLeft.apply {
                setDrawGridLines(true)
                textSize = 12f
                valueFormatter = PriceChartValueFormatter()
            }

            axisRight.isEnabled = false
            legend.isEnabled = false
            animateX(1000)
        }
    }

    /**
     * 展示品种近期产地往期均价折线图
     * @param breed 品种数据，包含averagePrice字段
     */
    private fun displayBreedAveragePriceChart(breed: BreedData) {
        // If the chart view was never bound, nothing is drawn and no formatter is set.
        val priceChart = priceChart ?: return
        if (breed.averagePrice.isEmpty()) {
            // 没有历史数据，清空图表
            priceChart.clear()
            return
        }

        val entries = mutableListOf<Entry>()
        // Keys are sorted as strings, so the order is lexical. Each point's x is its position (0,
        // 1, 2…), not the key, which spaces points evenly however far apart the keys are.
        val sortedEntries = breed.averagePrice.entries
            .sortedBy { it.key }

        sortedEntries.forEachIndexed { index, entry ->
            val date = entry.key
            val price = entry.value.toDouble()
            entries.add(Entry(index.toFloat(), price.toFloat()))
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
        // The formatter is rebuilt with this breed's sorted list so that labels follow the data
        // just set. A formatter left over from another breed would label the wrong keys.
        priceChart.xAxis.valueFormatter = XAxisLabelFormatter(sortedEntries)
        // The chart is notified and then redrawn, so new data replaces what is on screen.
        priceChart.notifyDataSetChanged()
        priceChart.invalidate()
    }


    /**
     * 展示近期产地价格表格
     * @param breed 品种数据，其breedId用于筛选originPrice数据
     */
    private fun displayBreedOriginPrice(breed: BreedData, productInfo: ProductInfo) {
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
            // The value is truncated rather than rounded, so 3.9 is shown as "3".
            return "${value.toInt()}"
        }
    }

    // 排序后的X轴标签
    private class XAxisLabelFormatter(
        private val sortedEntries: List<Map.Entry<String, Number>>
    ) : ValueFormatter() {
        /**
         * The x value is the entry's position in the key-sorted list, so it is turned back into an
         * index. An index outside that list gives an empty label. Only the text after the last "-"
         * is shown, so a key "a-07" gives "07" and a key without "-" is shown whole.
         */
        override fun getFormattedValue(value: Float): String {
            val index = value.toInt()
            val monthStr = sortedEntries.getOrNull(index)?.key ?: ""
            return monthStr.substringAfterLast("-")
        }
    }

    // Y轴价格格式化器
    private class PriceChartValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${value.toInt()}元"
        }
    }
}
