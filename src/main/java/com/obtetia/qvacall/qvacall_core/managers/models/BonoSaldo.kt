/*
 * Reads a bonus balance from HTML: the first "cvalue" element holds an amount in CUC, and the
 * second holds an expiry date, which is stored only when an amount was kept.
 */
package com.obtetia.qvacall.qvacall_core.managers.models

import java.util.Date

import org.jsoup.nodes.Element

class BonoSaldo: UserDataDetail() {
    companion object {
        const val TAG = "Bono"
    }
    override fun parse(node: Element, parent: Element, container: Element) {
        val valor = node.getElementsByClass("cvalue").getOrNull(0)
        if(valor != null){
            update = Date().time
            value = valor.html().replace("CUC","").trim().toDoubleOrNull()
            valueType = "CUC"
            // Zero counts as no bonus, so both the value and the unit are cleared.
            if(value==0.0){
                value = null
                valueType = null
            }
        }
        val fecha = node.getElementsByClass("cvalue").getOrNull(1)
        if(fecha != null && value !=null){
            expire = fecha.html()
        }
    }
}
