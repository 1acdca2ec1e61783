package com.welnetro.detectimage.util

import java.io.File

/**
 * Files the recognition screens write their pictures to.
 */
object ImageFileUtil {

    /**
     * Makes the folders of [path] exist, so a picture can be written there, and returns its File.
     */
    @JvmStatic
    fun prepareFile(path: String): File {
        val file = File(path)
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        return file
    }
}
