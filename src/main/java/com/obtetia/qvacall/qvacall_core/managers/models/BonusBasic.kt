/*
 * Fills a bonus record from an HTML element and its parent. The amount and unit come from the
 * node's data-text and data-info attributes. Expiry date, remaining time and description come from
 * the first element of each matching class under the parent. A remaining time containing "--"
 * marks the bonus inactive.
 */
package com.obtetia.qvacall.qvacall_core.managers.models

import java.util.Date

import org.jsoup.nodes.Element

class BonusBasic: UserDataDetail() {
    companion object {
        const val TAGSMS = "myStat_bonusSMSI"
        const val TAGVOZ = "myStat_bonusVOZI"
        const val TAGDATOSNAC = "myStat_bonusDataN"
        const val TAGNAAVEGATION = "myStat_bonusData"
        const val TAGLTE = "myStat_30012"
    }
    override fun parse(node: Element, parent: Element, container: Element) {
        update = Date().time
        value = node.attr("data-text").toDoubleOrNull()
        valueType = node.attr("data-info")
        val fechaobj = parent.getElementsByClass("date_value").first()
        if(fechaobj != null){
            expire = fechaobj.html()
        }
        // This unit is appended after the remaining count when the parent has no "expires_hours"
        // element.
        var timeofdays = "dias"
        val timeofdaysobj = parent.getElementsByClass("expires_hours").first()
        if (timeofdaysobj != null){
            timeofdays = timeofdaysobj.html()
        }
        val dueobj = parent.getElementsByClass("expires_date").first()
        if (dueobj != null){
            expireOnDays = dueobj.html() + " " + timeofdays
        }
        // Unlike the pack parsers, this also resets the shown text to just "--".
        if(expireOnDays != null && expireOnDays!!.contains("--")){
            active=false
            expireOnDays = "--"
        }
        val descriptionobjInfo = parent.getElementsByClass("features_block").first()
        if(descriptionobjInfo != null){
            description = descriptionobjInfo.html()
        }
    }
}
