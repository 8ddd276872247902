/*
 * Binds national recharge records to card_item_nhrechargedetail. As each row is bound, the base
 * adapter calls convert, which fills date, amount, channel, type and office text views from the
 * record.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager
import cu.obtetia.qvacall.R

class NHRechargeDetailAdapter(NHRechargeDetailList: List<PortalNautaManager.NHRechargeDetail>):
        BaseQuickAdapter<PortalNautaManager.NHRechargeDetail, BaseViewHolder>(R.layout.card_item_nhrechargedetail, NHRechargeDetailList) {

    override fun convert(helper: BaseViewHolder, item: PortalNautaManager.NHRechargeDetail) {
        helper.setText(R.id.fecha, item.fecha)
        // The view id monto receives the importe field.
        helper.setText(R.id.monto, item.importe)
        helper.setText(R.id.canal, item.canal)
        helper.setText(R.id.tipo, item.tipo)
        // The office field is what sets this card apart from the plain recharge card.
        helper.setText(R.id.oficina, item.oficina)
    }
}
