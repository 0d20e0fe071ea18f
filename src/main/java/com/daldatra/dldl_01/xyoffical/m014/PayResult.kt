/*
 * Picks three entries out of the pay call's result map; a null map or a missing key leaves that
 * field null.
 */
package com.daldatra.dldl_01.xyoffical.m014

/** The result map of the Alipay pay call: resultStatus "9000" alone means paid. */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
