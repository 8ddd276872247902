/*
 * Binds a list of Auths records to rows of the item_card_transfermovil layout through
 * BaseQuickAdapter, which calls convert once for each row it shows. Each row gets a success or
 * failure label that carries the record's tipoBanco, a shield icon tinted green or red to match,
 * and the record's date. A new formatter is built on every bind, so no state is shared between
 * rows.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Auths

import java.text.SimpleDateFormat
import java.util.Locale

class AuthsAdapter(accesList: List<Auths>) : BaseQuickAdapter<Auths, BaseViewHolder>(R.layout.item_card_transfermovil, accesList) {

    override fun convert(helper: BaseViewHolder, item: Auths) {
        // The row layout must hold an ImageView with id icImage, or this cast throws.
        val view = helper.itemView.findViewById<View>(R.id.icImage) as ImageView
        if (item.succes) {
            helper.setText(R.id.txtNombre, "Satisfactorio(" + item.tipoBanco + ")")
            view.setImageDrawable(IconicsDrawable(helper.itemView.context, CommunityMaterial.Icon2.cmd_security_account_outline).color(helper.itemView.context.resources.getColor(R.color.md_green_800)))
        } else {
            view.setImageDrawable(IconicsDrawable(helper.itemView.context, CommunityMaterial.Icon2.cmd_security_account_outline).color(helper.itemView.context.resources.getColor(R.color.md_red_800)))
            helper.setText(R.id.txtNombre, "Fallido(" + item.tipoBanco + ")")
        }
        // Day names follow Spanish, M prints the month unpadded, and HH is a 24-hour clock, so
        // 14:05 shows as 14:05.
        val fmt = SimpleDateFormat("E dd-M-yyyy HH:mm:ss", Locale("es", "ES"))
        helper.setText(R.id.txtDate, fmt.format(item.date))
    }
}
