package com.lorvetix.myapplication

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorvetix.myapplication.util.TempFileCleaner

class DetailActivity : AppCompatActivity() {

    // 当前选中的作物索引
    private var currentSelectedIndex = 0
    
    // 临时图片路径
    private var photoPathToDelete: String? = null
    
    
    /**
     * 清理临时图片文件
     */
    private fun cleanupTempImage() {
        if (photoPathToDelete != null) {
            val cleanupSuccess = TempFileCleaner.cleanupTempFile(photoPathToDelete!!)
            if (cleanupSuccess) {
                System.out.println("DetailActivity - 成功清理临时图片文件: $photoPathToDelete")
            }
            // Cleared even when cleanup fails, so a failed delete is never retried.
            photoPathToDelete = null
        }
    }
    
    companion object {

    }

    private var cropOptions: List<Pair<String, String>> = emptyList()
    

    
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
        
        // Ids are positions, so they shift if the options list changes.
        override fun getItemId(position: Int): Long = position.toLong()
        
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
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
                // Recycled rows keep their old background, so both branches must set a colour or a
                // stale highlight would remain.
                view.setBackgroundColor(ContextCompat.getColor(this@DetailActivity, android.R.color.white))
            }
            
            return view
        }
    }
    
    /**
     * 排序方式枚举
     */
    enum class SortOrder {
        ASCENDING, DESCENDING
    }
}
