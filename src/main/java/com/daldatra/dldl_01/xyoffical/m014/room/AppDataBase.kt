/*
 * Room database holding the download records table, opened once per process from the file m014.db.
 */
package com.daldatra.dldl_01.xyoffical.m014.room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DLApkInfo::class], version = 1, exportSchema = false)
abstract class AppDataBase : RoomDatabase() {
    abstract fun dlApkDao(): DLApkDao

    companion object {
        @Volatile
        private var INSTANCE: AppDataBase? = null

        /**
         * Checked again inside the lock, so two threads racing here still build only one instance;
         * the application context keeps the database from holding on to an activity.
         */
        fun getDatabase(context: Context): AppDataBase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDataBase::class.java, "m014.db")
                .build().also { INSTANCE = it }
        }
    }
}
