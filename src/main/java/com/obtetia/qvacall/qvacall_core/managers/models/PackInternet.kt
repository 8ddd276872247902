/*
 * Parses an internet data pack from HTML like the other packs, and can also split the total into
 * an LTE-only amount and a general amount. The split runs only when the "desglosa_nuevos_planes"
 * preference check passes and the parent's markup mentions "Solo para 4G/LTE:". In that case, each
 * "network_all" element fills the LTE pair if its markup contains "LTE", and the normal pair
 * otherwise. toString prefers these split amounts and falls back to the base value and unit.
 */
package com.obtetia.qvacall.qvacall_core.managers.models

import cu.obtetia.qvacall.coveretecsa.UI.Preferences
import java.util.Date

import org.jsoup.nodes.Element

class PackInternet(val defaultTime: String = "dias"): UserDataDetail() {
    /**
     * These four fields stay null unless parse finds a split, which makes toString fall back.
     */
    var valueNormal: Double? = null
    var valueTypeNormal: String? = null
    var valueLTE: Double? = null
    var valueTypeLTE: String? = null

    companion object {
        const val TAG = "myStat_3001"
    }
    /**
     * Gives fixed decimals in the default locale, so 1.5.format(2) is "1.50".
     */
    fun Double.format(digits: Int) = "%.${digits}f".format(this)
    override fun parse(node: Element, parent: Element, container: Element) {
        update = Date().time
        value = node.attr("data-text").toDoubleOrNull()
        valueType = node.attr("data-info")
        if (Preferences.getRandomBoolean("desglosa_nuevos_planes", true)) {
            //2gb de navegación (1gb a máxima velocidad + 1gb a velocidad reducida)*Solo para 4G/LTE: 2.0GB
            if (parent.toString().contains("Solo para 4G/LTE:")) {
                val node_all = parent.getElementsByClass("network_all")
                for (network_all in node_all) {
                    if (network_all.toString().contains("LTE")) {
                        val value = network_all.toString()
                        // Takes the text starting seven characters after the first colon and
                        // ending before the first newline of the element's HTML.
                        val entre = value.substring((network_all.toString().indexOf(":")) + 7, (network_all.toString().indexOf("\n")))
                        // Digits and dots give the amount and capitals give the unit, so " 2.0GB"
                        // yields 2.0 and "GB".
                        valueLTE = entre.replace("[^\\d.]".toRegex(), "").toDoubleOrNull()
                        valueTypeLTE = entre.replace("[^A-Z]".toRegex(), "")
                    } else {
                        val value = network_all.toString()
                        val entre = value.substring((network_all.toString().indexOf(":")) + 7, (network_all.toString().indexOf("\n")))
                        valueNormal = entre.replace("[^\\d.]".toRegex(), "").toDoubleOrNull()
                        valueTypeNormal = entre.replace("[^A-Z]".toRegex(), "")
                    }
                }
            }
        }
        val fechaobj = parent.getElementsByClass("date_value").first()
        if(fechaobj != null){
            expire = fechaobj.html()
        }
        var timeofdays = defaultTime
        val timeofdaysobj = parent.getElementsByClass("expires_hours").first()
        if (timeofdaysobj != null){
            timeofdays = timeofdaysobj.html()
        }
        val dueobj = parent.getElementsByClass("expires_date").first()
        if (dueobj != null){
            expireOnDays = dueobj.html() + " " + timeofdays
        }
        if(expireOnDays != null && expireOnDays!!.contains("--")){
            active=false
        }
        val descriptionobjInfo = parent.getElementsByClass("features_block").first()
        if(descriptionobjInfo != null){
            description = descriptionobjInfo.html()
        }
    }

    /**
     * Shows both split amounts when present, e.g. normal 1.0 GB and LTE 2.0 GB give "int: 1.00 GB
     * \n(*lte: 2.0 GB)". With neither, the base "value valueType" form is used.
     */
    override fun toString(): String {
        val lte = toStringLTE()
        val normal = toStringNormal()
        if (lte != null && normal != null) {
            return "int: $normal \n(*lte: $lte)"
        } else if (lte != null && normal == null) {
            return "+lte: $lte"
        } else if (lte == null && normal != null){
            return "int: $normal"
        }
        return super.toString()
    }

    fun toStringLTE(): String? {
        return if (valueLTE != null && valueTypeLTE != null){
            "$valueLTE $valueTypeLTE"
        } else {
            null
        }
    }

    /**
     * Only the normal amount is rounded to two decimals; the LTE amount prints as the raw Double.
     */
    fun toStringNormal(): String? {
        return if (valueNormal != null && valueTypeNormal != null){
            val size = valueNormal!!
            "${size.format(2)} $valueTypeNormal"
        } else {
            null
        }
    }
}
