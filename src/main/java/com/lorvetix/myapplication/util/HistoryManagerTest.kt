/*
 * Offers one static check that only writes a debug log and returns true, false if logging throws;
 * it never calls HistoryManager.
 */
package com.lorvetix.myapplication.util

import android.util.Log

/**
 * 历史记录管理器测试工具
 */
class HistoryManagerTest {
    companion object {
        private const val TAG = "HistoryManagerTest"
        
        /**
         * 测试函数，输出一条日志并返回结果
         */
        fun testFunction(): Boolean {
            return try {
                Log.d(TAG, "测试成功")
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
