/*
 * Binds recharge records to card_item_rechargedetail. The base adapter calls convert for each
 * bound row to fill the date, amount, channel and type text views.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager
import cu.obtetia.qvacall.R

class RechargeDetailAdapter(RechargeDetailList: List<PortalNautaManager.RechargeDetail>):
        BaseQuickAdapter<PortalNautaManager.RechargeDetail, BaseViewHolder>(R.layout.card_item_rechargedetail, RechargeDetailList) {

    override fun convert(helper: BaseViewHolder, item: PortalNautaManager.RechargeDetail) {
        helper.setText(R.id.fecha, item.fecha)
        // The view id monto receives the importe field.
        helper.setText(R.id.monto, item.importe)
        helper.setText(R.id.canal, item.canal)
        helper.setText(R.id.tipo, item.tipo)
    }
}
