/*
 * Stand-in for the MSA device-identifier SDK's empty supplier (com.bun.miitmdid.pojo): no id.
 */
package com.bun.miitmdid.pojo

import com.bun.miitmdid.interfaces.IdSupplier

class IdSupplierImpl : IdSupplier {
    override val oaid: String = ""
}
