/*
 * Binds CardAccount records to the same item_card_transfermovil layout the authorisation list
 * uses. In convert, which BaseQuickAdapter calls for each row it shows, it fills in the name,
 * number and available balance, a blue card icon and the record's date. No state is kept beyond
 * the list handed to the base adapter.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.CardAccount

import java.text.SimpleDateFormat
import java.util.Locale

class CardAccountAdapter(accountList: List<CardAccount>) : BaseQuickAdapter<CardAccount, BaseViewHolder>(R.layout.item_card_transfermovil, accountList) {

    override fun convert(helper: BaseViewHolder, item: CardAccount) {
        helper.setText(R.id.txtNombre, item.name)
        helper.setText(R.id.txtNumero, item.number)
        // The balance goes through Double.toString, so 1500 shows as 1500.0, and values of ten
        // million or more switch to exponent form, such as 1.0E7.
        helper.setText(R.id.saldo, java.lang.Double.toString(item.saldoDisponible.toDouble()))
        val view = helper.itemView.findViewById<View>(R.id.icImage) as ImageView
        view.setImageDrawable(IconicsDrawable(helper.itemView.context, CommunityMaterial.Icon.cmd_credit_card).color(helper.itemView.context.resources.getColor(R.color.md_blue_900)))
        // Same pattern as the authorisation list: the month is unpadded, and the hours
        // use the 24-hour clock.
        val fmt = SimpleDateFormat("E dd-M-yyyy HH:mm:ss", Locale("es", "ES"))
        helper.setText(R.id.txtDate, fmt.format(item.date))
    }
}
