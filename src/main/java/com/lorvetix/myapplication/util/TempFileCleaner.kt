/*
 * Deletes one file by path, returning false when it is absent or deletion fails.
 */
package com.lorvetix.myapplication.util

import java.io.File

/**
 * 临时文件清理工具
 */
object TempFileCleaner {

    /**
     * 删除指定路径的临时文件，返回是否删除成功
     */
    fun cleanupTempFile(path: String): Boolean {
        val file = File(path)
        return file.exists() && file.delete()
    }
}
