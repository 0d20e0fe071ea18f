package com.daldatra.dldl_01.xyoffical.m014.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One game download: the page's id, its address, the file it goes to and how far it has come. */
@Entity
data class DLApkInfo(
    @PrimaryKey var id: String = "",
    var url: String = "",
    var path: String = "",
    var currentSize: Long = 0,
    var totalSize: Long = 0
)
