/*
 * Plain holder for one file's name, size, URL and numeric type code.
 */
package com.selmeria.fangxiuge.entity

data class FileDTO(
    val fileName: String,
    val fileSize: Long,
    val fileUrl: String,
    val fileType: Int
)
