/*
 * Loads the screenshot resource once, at construction, scaled to cover the given screen size. It
 * then draws it centered in its bounds under a white veil. Decoding takes two passes: a
 * bounds-only pass reads the image size, then a subsampled decode is followed by an exact rescale.
 * If any step throws, the stack trace is printed, scaledBitmap stays null and draw paints nothing.
 */
package com.lorvetix.myapplication.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.lorvetix.myapplication.R

import kotlin.math.max

class SmartBackgroundDrawable(
    private val resources: Resources,
    private val screenWidth: Int,
    private val screenHeight: Int
) : Drawable() {
    
    private var scaledBitmap: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The veil is white at alpha 64 of 255, about 25 percent. It covers the full bounds after the
     * image is drawn.
     */
    private val maskPaint = Paint().apply { color = Color.WHITE; alpha = 64 }
    
    init {
        try {
            // 加载并缩放背景图片
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeResource(resources, R.drawable.screenshot, options)
            
            val originalWidth = options.outWidth
            val originalHeight = options.outHeight
            
            // 计算需要的缩放比例
            val scaleFactor = max(
                screenWidth.toFloat() / originalWidth,
                screenHeight.toFloat() / originalHeight
            )
            
            val newWidth = (originalWidth * scaleFactor).toInt()
            val newHeight = (originalHeight * scaleFactor).toInt()
            
            // 设置采样率以节省内存
            options.apply {
                inJustDecodeBounds = false
                // Power-of-two subsampling shrinks the decoded bitmap before the exact scale, so
                // the full-resolution image is never held when it is much larger than the target.
                inSampleSize = calculateInSampleSize(options, newWidth, newHeight)
            }
            
            val originalBitmap = BitmapFactory.decodeResource(resources, R.drawable.screenshot, options)
            
            // 缩放到目标尺寸
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true)
            // The intermediate bitmap is released at once, since only the scaled copy is drawn.
            originalBitmap.recycle()
            
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    override fun draw(canvas: Canvas) {
        scaledBitmap?.let { bitmap ->
            // 计算居中位置
            val left = ((bounds.width() - bitmap.width) / 2).toFloat()
            val top = ((bounds.height() - bitmap.height) / 2).toFloat()
            
            canvas.drawBitmap(bitmap, left, top, paint)
            
            // 添加半透明遮罩
            canvas.drawRect(bounds, maskPaint)
        }
    }
    
    /**
     * Alpha reaches only the image paint. The veil keeps its own fixed alpha.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }
    
    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
    
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
    
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // For a 4000x3000 source and a 1000x750 target, the halves are 2000x1500. Both fit at 1,
        // so the size becomes 2; both still fit at 2, so it becomes 4. At 4, 500 < 1000 ends the
        // loop, so 4 is returned and decodes to 1000x750.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
