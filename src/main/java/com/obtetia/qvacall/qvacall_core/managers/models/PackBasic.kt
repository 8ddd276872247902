/*
 * Fills an SMS, voice or data pack from an HTML element and its parent, in the same way as
 * BonusBasic, but with a configurable time unit and without rewriting a "--" remaining time.
 */
package com.obtetia.qvacall.qvacall_core.managers.models

import java.util.Date

import org.jsoup.nodes.Element

/**
 * defaultTime is appended after the "expires_date" text when no "expires_hours" element exists, so
 * "5" becomes "5 dias".
 */
class PackBasic(val defaultTime: String = "dias"): UserDataDetail() {
    companion object {
        const val TAGSMS = "myStat_61"
        const val TAGVOZ = "myStat_VOZ"
        const val TAGBOLSA = "myStat_2002"
        const val TAGDIARY = "myStat_2001"
    }

    override fun parse(node: Element, parent: Element, container: Element) {
        update = Date().time
        // A missing or non-numeric data-text leaves value null, while a missing data-info is
        // stored as an empty string.
        value = node.attr("data-text").toDoubleOrNull()
        valueType = node.attr("data-info")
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
}
