/*
 * Binds connection-session records to card rows. The base adapter calls convert for each row it
 * binds, and convert copies six fields of the record into the text views of card_item_condetail.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager
import cu.obtetia.qvacall.R

class ConDetailAdapter(ConDetailList: List<PortalNautaManager.ConDetail>):
        BaseQuickAdapter<PortalNautaManager.ConDetail, BaseViewHolder>(R.layout.card_item_condetail, ConDetailList) {

    override fun convert(helper: BaseViewHolder, item: PortalNautaManager.ConDetail) {
        helper.setText(R.id.inicioSesion, item.inicioSesion)
        helper.setText(R.id.finSesion, item.finSesion)
        helper.setText(R.id.subida, item.subida)
        helper.setText(R.id.descarga, item.descarga)
        // The view id is spelled tiempoCosumido and the field is tiempoConsumido. The id must stay
        // as the layout declares it.
        helper.setText(R.id.tiempoCosumido, item.tiempoConsumido)
        helper.setText(R.id.importe, item.importe)
    }
}
