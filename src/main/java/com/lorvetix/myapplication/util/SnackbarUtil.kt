/*
 * Shows Snackbars one at a time with a dark background, white text, at most two lines and centered
 * text. The single currentSnackbar field is shared across calls: show closes the previous bar
 * before showing a new one, and dismiss closes the stored bar and clears the field.
 */
package com.lorvetix.myapplication.util

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.R
import com.google.android.material.snackbar.Snackbar

object SnackbarUtil {
    
    /**
     * Only the most recent bar is stored, and the field is not cleared when a bar times out on its
     * own.
     */
    private var currentSnackbar: Snackbar? = null
    
    /**
     * The previous bar is dismissed before the new one is made, so only one bar from this object
     * is visible at a time.
     */
    fun show(view: View, message: String, duration: Int = Snackbar.LENGTH_SHORT) {
        // 如果已经有一个 Snackbar 在显示，先取消它
        currentSnackbar?.dismiss()
        
        // 创建新的 Snackbar
        val snackbar = Snackbar.make(view, message, duration).apply {
            // 设置 Snackbar 的样式
            setBackgroundTint(Color.parseColor("#323232"))
            setTextColor(Color.WHITE)
            // 设置最多显示2行，防止文字过长
            setTextMaxLines(2)
            // 设置文本居中
            addCallback(object : Snackbar.Callback() {
                override fun onShown(sb: Snackbar?) {
                    // The text is centered once the bar is shown, by finding the Material
                    // library's snackbar text view by its id; if that view is absent, the call
                    // does nothing.
                    sb?.view?.findViewById<TextView>(R.id.snackbar_text)?.apply {
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                }
            })
        }
        
        // 保存当前 Snackbar 的引用
        currentSnackbar = snackbar
        
        // 显示 Snackbar
        snackbar.show()
    }
    
    fun showLong(view: View, message: String) {
        show(view, message, Snackbar.LENGTH_LONG)
    }
    
    /**
     * Clearing the field means a later show has no old bar to dismiss.
     */
    fun dismiss() {
        currentSnackbar?.dismiss()
        currentSnackbar = null
    }
}
