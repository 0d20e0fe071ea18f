/*
 * Room queries over the download records table, which DownInstallManager writes to and getAll lets
 * callers watch.
 */
package com.daldatra.dldl_01.xyoffical.m014.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DLApkDao {
    @Query("SELECT * FROM DLApkInfo")
    fun getAll(): LiveData<List<DLApkInfo>>

    /**
     * REPLACE makes insert an upsert by id, which save relies on.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: DLApkInfo)

    @Query("DELETE FROM DLApkInfo WHERE id = :id")
    fun delete(id: String)
}
