/*
 * Base record shared by the bonus and pack parsers: parse fills these fields from HTML, and
 * toString prints the amount and unit.
 */
package com.obtetia.qvacall.qvacall_core.managers.models

import org.jsoup.nodes.Element

abstract class UserDataDetail {
    @JvmField
    var value: Double? = null
    var valueType: String? = null
    var description: String? = null
    var expireOnDays: String? = null
    var expire: String? = null
    var update: Long? = null
    var active: Boolean = true

    abstract fun parse(node: Element, parent: Element, container: Element)
    override fun toString(): String {
        return "$value $valueType"
    }
}
