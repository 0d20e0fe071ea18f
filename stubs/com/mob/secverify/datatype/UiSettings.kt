/*
 * Stand-in for SecVerify's sign-in page settings (com.mob.secverify.datatype.UiSettings): keeps what
 * it is given.
 */
package com.mob.secverify.datatype

class UiSettings private constructor(val values: Map<String, Any>) {
    class Builder {
        private val values = HashMap<String, Any>()

        /**
         * Setters only record a name and value; nothing checks the resource ids or applies them to
         * a sign-in page, as the SDK's settings do.
         */
        private fun set(name: String, value: Any) = apply { values[name] = value }

        fun setImmersiveTheme(value: Boolean) = set("immersiveTheme", value)
        fun setFullScreen(value: Boolean) = set("fullScreen", value)
        fun setSwitchAccOffsetBottomY(value: Int) = set("switchAccOffsetBottomY", value)
        fun setAgreementColorId(value: Int) = set("agreementColorId", value)
        fun setAgreementTextStart(value: Int) = set("agreementTextStart", value)
        fun setAgreementCmccText(value: Int) = set("agreementCmccText", value)
        fun setAgreementCuccText(value: Int) = set("agreementCuccText", value)
        fun setAgreementCtccText(value: Int) = set("agreementCtccText", value)
        fun setCusAgreementNameId1(value: Int) = set("cusAgreementNameId1", value)
        fun setCusAgreementColor1(value: Int) = set("cusAgreementColor1", value)
        fun setCusAgreementUrl1(value: String) = set("cusAgreementUrl1", value)
        fun setCheckboxImgId(value: Int) = set("checkboxImgId", value)
        fun setNavCloseImgId(value: Int) = set("navCloseImgId", value)
        fun setSwitchAccText(value: Int) = set("switchAccText", value)
        fun setLoginBtnTextId(value: Int) = set("loginBtnTextId", value)
        fun setLoginBtnImgId(value: Int) = set("loginBtnImgId", value)

        fun build() = UiSettings(HashMap(values))
    }
}
