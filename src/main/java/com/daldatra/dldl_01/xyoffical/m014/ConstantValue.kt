package com.daldatra.dldl_01.xyoffical.m014

/**
 * The string values are used as storage and intent keys. Changing one loses data saved under the
 * old string.
 */
class ConstantValue {
    companion object {
        val equmentidfv = "equmentidfv"
        val equmentid = "equmentid"
        /**
         * Property names and key strings differ, e.g. imei maps to "equmentidimei".
         */
        val imei = "equmentidimei"
        val oaid = "equmentidoaid"
        val subchannelnum="subchannelnum"
        val gotoMainActivity = "gotoMainActivity"
        val gotoDownActivity ="gotoDownActivity"
        val gotoUserPrivaryActivity ="gotoUserPrivaryActivity"
        /**
         * All message codes are distinct. A new code must not reuse any value from 100–500 or
         * 1000–9000.
         */
        val hanleMessage1000: Int=1000
        val hanleMessage2000: Int=2000
        val hanleMessage3000:Int=3000
        val hanleMessage4000:Int=4000
        val hanleMessage5000:Int=5000
        val hanleMessage6000:Int=6000
        val hanleMessage7000:Int=7000
        val hanleMessage8000:Int=8000
        val hanleMessage9000:Int=9000
        val hanleMessage100: Int=100
        val hanleMessage200: Int=200
        val hanleMessage300:Int=300
        val hanleMessage400:Int=400
        val hanleMessage500:Int=500
        val gotoMainAcParams="gotoMainAcParams"
        val adActivityData="adActivityData"
        val firstInstall="firstInstall"
        val firstAgreementPrivary="firstAgreementPrivary"
        val deleteInstallApk="deleteInstallApk"
        /**
         * AppApplication stores the version taken from the install code under this key.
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
