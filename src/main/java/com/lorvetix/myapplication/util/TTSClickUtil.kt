/*
 * Keeps one process-wide speech engine and an on/off flag that starts on. speak, and every view
 * wired by addClickToSpeak, only talk while the flag is on, and turning it off stops speech
 * already playing; since the flag lives in the singleton, it carries across screens.
 */
package com.lorvetix.myapplication.util

import android.content.Context
import android.speech.tts.TextToSpeech
import android.view.View

/**
 * 点击朗读工具
 * 全应用共用一个实例，开关状态在各页面之间保持
 */
class TTSClickUtil private constructor() {

    companion object {
        @Volatile
        private var INSTANCE: TTSClickUtil? = null

        fun getInstance(): TTSClickUtil {
            // Double-checked locking: the volatile read skips the lock once INSTANCE is set, and
            // the second check stops two threads from each creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TTSClickUtil().also { INSTANCE = it }
            }
        }
    }

    private var textToSpeech: TextToSpeech? = null
    private var enabled = true

    /**
     * 启动语音引擎，callback 报告引擎是否启动成功
     */
    fun initialize(context: Context, callback: (Boolean) -> Unit) {
        // The old engine is shut down first, so calling initialize again replaces it rather than
        // leaving two engines.
        shutdown()
        textToSpeech = TextToSpeech(context.applicationContext) { status ->
            callback(status == TextToSpeech.SUCCESS)
        }
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            textToSpeech?.stop()
        }
    }

    /**
     * 语音开启时朗读文本
     */
    fun speak(text: String) {
        if (enabled) {
            textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        }
    }

    /**
     * 点击视图时朗读文本
     */
    fun addClickToSpeak(view: View, text: String) {
        view.setOnClickListener { speak(text) }
    }

    fun shutdown() {
        textToSpeech?.shutdown()
        textToSpeech = null
    }
}
