/*
 * One shared Jackson mapper that ignores unknown fields when reading, so stored JSON with extra
 * fields still loads.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

object JacksonUtl {
    val objectMapper: ObjectMapper =
        ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun obj2json(obj: Any?): String = objectMapper.writeValueAsString(obj)
}
