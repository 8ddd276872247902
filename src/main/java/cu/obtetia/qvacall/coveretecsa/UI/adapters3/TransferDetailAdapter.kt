/*
 * Binds transfer records to card_item_transferdetail. For each bound row, convert fills three text
 * views with the date, amount and destination.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager
import cu.obtetia.qvacall.R

class TransferDetailAdapter(TransferDetailList: List<PortalNautaManager.TransferDetail>):
        BaseQuickAdapter<PortalNautaManager.TransferDetail, BaseViewHolder>(R.layout.card_item_transferdetail, TransferDetailList) {

    override fun convert(helper: BaseViewHolder, item: PortalNautaManager.TransferDetail) {
        helper.setText(R.id.fecha, item.fecha)
        // The view id monto receives the importe field.
        helper.setText(R.id.monto, item.importe)
        helper.setText(R.id.destino, item.destino)
    }
}
