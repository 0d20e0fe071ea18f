/*
 * Holds shared string keys and integer message codes as companion values, so other code reads them
 * as ConstantValue.name. AppApplication uses oaid and localversion as keys for its mmkvUtils
 * writes.
 */
package com.daldatra.dldl_01.xyoffical.m014

class ConstantValue {
    companion object {
        /**
         * The key strings are all distinct. The imei and oaid entries carry the "equmentid" prefix
         * in their values, unlike their field names.
         */
        val equmentidfv = "equmentidfv"
        val equmentid = "equmentid"
        val imei = "equmentidimei"
        val oaid = "equmentidoaid"
        val subchannelnum="subchannelnum"
        val gotoMainActivity = "gotoMainActivity"
        val gotoDownActivity ="gotoDownActivity"
        val gotoUserPrivaryActivity ="gotoUserPrivaryActivity"
        /**
         * These codes use the thousands from 1000 to 9000, and the ones below use the hundreds
         * from 100 to 500, so no two codes share a value.
         */
        val downloadProgressMessage: Int=1000
        val exitAppMessage: Int=2000
        val downloadCompleteMessage:Int=3000
        val deleteDownloadMessage:Int=4000
        val requestPermissionMessage:Int=5000
        val clearCacheCompleteMessage:Int=6000
        val cancelLoginMessage:Int=7000
        val otherLoginMessage:Int=8000
        val loginCompleteMessage:Int=9000
        val continueDownloadMessage: Int=100
        val suspendDownloadMessage: Int=200
        val aliPayResultMessage:Int=300
        val registerReportMessage:Int=400
        val payReportMessage:Int=500
        /**
         * Each of these keys equals its field name, except monthCard, whose value is capitalized
         * as "MonthCard".
         */
        val gotoMainAcParams="gotoMainAcParams"
        val adActivityData="adActivityData"
        val firstInstall="firstInstall"
        val firstAgreementPrivary="firstAgreementPrivary"
        val deleteInstallApk="deleteInstallApk"
        /**
         * AppApplication.onCreate writes the second field of the install code under this key.
         */
        val localversion="localversion"
        val remoteversion="remoteversion"
        val packageUrl="packageUrl"
        val landingUrl="landingUrl"
        val descContent="descContent"
        val monthCard="MonthCard"
        val invitationBox="invitationBox"
        val downloadPreHtmlUrl="downloadPreHtmlUrl"
    }
}
