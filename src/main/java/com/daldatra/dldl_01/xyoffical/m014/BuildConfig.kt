/*
 * One compile-time flag for code that checks for a debug build; DEBUG is fixed at true.
 */
package com.daldatra.dldl_01.xyoffical.m014

/** What the Android build would generate; written by hand, as there is no Gradle build here. */
object BuildConfig {
    const val DEBUG = true
}
