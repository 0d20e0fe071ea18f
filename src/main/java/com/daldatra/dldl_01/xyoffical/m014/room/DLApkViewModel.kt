/*
 * Exposes the table's rows as LiveData, which Room refreshes after each insert or delete.
 */
package com.daldatra.dldl_01.xyoffical.m014.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.daldatra.dldl_01.xyoffical.m014.AppApplication

class DLApkViewModel : ViewModel() {
    val allApkInfo: LiveData<List<DLApkInfo>>? = AppDataBase.getDatabase(AppApplication.context).dlApkDao().getAll()
}
