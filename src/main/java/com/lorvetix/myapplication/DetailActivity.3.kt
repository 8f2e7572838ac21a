package com.lorvetix.myapplication

import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorvetix.myapplication.model.PriceTableData
import com.lorvetix.myapplication.model.ProductInfo
import com.lorvetix.myapplication.network.BreedData
import com.lorvetix.myapplication.network.PriceInfo
import com.lorvetix.myapplication.util.TTSClickUtil

class DetailActivity : AppCompatActivity() {

    // TTS工具
    private val ttsUtil = TTSClickUtil.getInstance()

    // 排序状态
    private var currentSortOrder = SortOrder.ASCENDING
    // 记录当前选择的索引
    private var currentSelectedIndex: Int = 0
    
    // 当前价格项目列表的缓存
    private var priceItemsCache: MutableList<Pair<String, Double>> = mutableListOf()

    // 当前品种与品种ID选项缓存
    private var cropOptions: List<Pair<String, String>> = emptyList()
    
    // 音频开关状态
    private var isAudioEnabled = true

    // 排序顺序枚举
    enum class SortOrder {
        ASCENDING, DESCENDING
    }

    /**
     * 格式化品种价格描述，显示平均价格和产地价格
     */
    private fun formatBreedPriceDescription(breed: BreedData): String {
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
            // From API 33 the typed overload is used. Below it, the cast gives null when the extra
            // is missing or of another type, so productInfo may be null on every level.
            intent.getSerializableExtra("extra_product_info", ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("extra_product_info") as? ProductInfo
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
        val priceDataTable = findViewById<LinearLayout>(R.id.priceDataTable)
        priceDataTable.removeAllViews()
        // The cache is cleared together with the table so it never holds rows that are no longer
        // displayed.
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
        // The icon and the TTS state are both derived from this one flag, so they always change
        // together.
        isAudioEnabled = !isAudioEnabled
        
        // 更新按钮图标
        findViewById<ImageButton>(R.id.btnAudioToggle).setImageResource(
            if (isAudioEnabled) R.drawable.ic_audio_on else R.drawable.ic_audio_off
        )
        
        // 同步更新TTS工具的启用状态
        ttsUtil.setEnabled(isAudioEnabled)
        
        // 显示状态提示
        val message = if (isAudioEnabled) "音频已开启" else "音频已关闭"
        // This runs after setEnabled, so the "on" message is spoken under the new state. The "off"
        // message is only shown as a toast.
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
            // Same version split as in formatBreedPriceDescription. The cache is rebuilt from the
            // intent extra on every call, not from earlier state.
            intent.getSerializableExtra("extra_product_info", ProductInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("extra_product_info") as? ProductInfo
        }
        
        if (productInfo == null || cropOptions.isEmpty()) return
        
        // 获取当前选中的品种
        val currentCropId = cropOptions[currentSelectedIndex].first
        val breed = productInfo.breedOptions.find { it.breedId == currentCropId }
        
        // When no breed matches the selected ID, both the cache and the table are left as they
        // were.
        if (breed != null) {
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
        val priceDataTable = findViewById<LinearLayout>(R.id.priceDataTable)
        val btnSortPrice = findViewById<ImageButton>(R.id.btnSortPrice)
        priceDataTable.removeAllViews()

        // With no rows, the method returns before the sort button is made visible, so the button
        // stays hidden while the placeholder row is shown.
        if (priceItemsCache.isEmpty()) {
            // 隐藏排序按钮
            btnSortPrice.visibility = View.GONE
            
            // 使用统一样式的item_price_row布局显示无数据信息
            val currentProductName = cropOptions.getOrNull(currentSelectedIndex)?.second
            val noDataDialog = layoutInflater.inflate(R.layout.item_price_row, priceDataTable, false)
            val textCompanyName = noDataDialog.findViewById<TextView>(R.id.textCompanyName)
            val textPrice = noDataDialog.findViewById<TextView>(R.id.textPrice)

            // 显示"暂无当前产品的近期产地价格"
            textCompanyName.text = "暂无当前产品的近期产地价格"
            textCompanyName.textSize = 14f  // 增加文字大小
            textCompanyName.setTextColor(ContextCompat.getColor(this, R.color.soil_brown))  // 使用棕色文本
            textPrice.text = ""

            // 点击时播报无数据提示
            ttsUtil.addClickToSpeak(textCompanyName, "暂无当前产品的近期产地价格")

            priceDataTable.addView(noDataDialog)
            return
        }
        
        // 显示排序按钮
        btnSortPrice.visibility = View.VISIBLE

        // 根据当前排序顺序排序
        val sortedList = when (currentSortOrder) {
            // The cache keeps its source order and only a sorted copy is shown, so toggling always
            // re-sorts from the same input. sortedBy is stable, so equal prices keep their source
            // order.
            SortOrder.ASCENDING -> priceItemsCache.sortedBy { it.second }
            SortOrder.DESCENDING -> priceItemsCache.sortedByDescending { it.second }
        }

        // 显示排序后的数据 - 仅显示产地价格
        sortedList.forEach { (location, price) ->
            val formattedPrice = String.format("%.2f", price)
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
        val priceDataTable = findViewById<LinearLayout>(R.id.priceDataTable)
        priceDataTable.removeAllViews()
        // Same as in showFallbackPrice: an error leaves an empty cache behind the error row.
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
        // Fullscreen is reapplied only on gaining focus, not on losing it.
        if (hasFocus) {
            setFullScreen()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // TTS is shut down when the activity is destroyed, not in onPause.
        ttsUtil.shutdown()
    }
}
