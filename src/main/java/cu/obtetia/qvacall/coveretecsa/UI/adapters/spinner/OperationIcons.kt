/*
 * Renders a sectioned list of operations: BaseSectionQuickAdapter binds ListSection header rows
 * through convertHead and rows that wrap an Operation through convert. Header rows show a title, a
 * calendar icon and an optional more button whose taps go to the adapter's child click listener.
 * Operation rows show a type icon from getIcon, the type name, a coloured bank badge and the date.
 * They then show either a signed amount with the running balance or, for balance checks, the
 * balance alone. Both layouts passed in must contain every view id the bind methods set.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Operation

import java.text.SimpleDateFormat
import java.util.Locale

class OperationIcons(layoutResId: Int, sectionHeadResId: Int, data: List<ListSection>) : BaseSectionQuickAdapter<ListSection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {
    override fun convertHead(helper: BaseViewHolder, item: ListSection) {
        this.convertSection(helper, item)
    }

    override fun convert(helper: BaseViewHolder, item: ListSection) {
        this.convertOperation(helper, item)
    }

    protected fun convertSection(helper: BaseViewHolder, item: ListSection) {
        helper.setText(R.id.title_section, item.header)
        // In this library setGone takes true to show the view and false to remove it from layout,
        // so the more button appears only when the header was built with more set to true.
        helper.setGone(R.id.more, item.more)
        helper.addOnClickListener(R.id.more)
        val view = helper.itemView.findViewById<View>(R.id.icImageHead) as ImageView
        view.setImageDrawable(IconicsDrawable(helper.itemView.context, CommunityMaterial.Icon.cmd_calendar))
    }

    protected fun convertOperation(helper: BaseViewHolder, item: ListSection) {
        // convert runs only for non-header rows, which are the ones built with the Operation
        // constructor, so t holds the operation here.
        val o = item.t
        val view = helper.itemView.findViewById<View>(R.id.icImage) as ImageView
        view.setImageDrawable(getIcon(helper.itemView.context, o.tipoOperacion))
        // Unlike the card lists, this pattern has no time part, because rows are already grouped
        // under dated headers.
        val fmt = SimpleDateFormat("E dd-M-yyyy", Locale("es", "ES"))
        helper.setText(R.id.tipoOperacion, o.tipoOperacion.toString())
        // Each known bank sets its short label, its coloured background and makes the badge
        // visible, and DESCONOCIDO hides it. When tipoBanco is null or matches no branch, the
        // badge is not touched in this call.
        if (o.tipoBanco != null) {
            when (o.tipoBanco) {
                Operation.TipoBanco.METROPOLITANO -> {
                    helper.setText(R.id.tipoBanco, "Metro")
                    helper.setBackgroundRes(R.id.tipoBanco, R.drawable.rectangular_shape)
                    helper.setGone(R.id.tipoBanco, true)
                }

                Operation.TipoBanco.BANDEC -> {
                    helper.setText(R.id.tipoBanco, "BCC")
                    helper.setBackgroundRes(R.id.tipoBanco, R.drawable.rectangular_shape_red)
                    helper.setGone(R.id.tipoBanco, true)
                }
                Operation.TipoBanco.BPA -> {
                    helper.setText(R.id.tipoBanco, "BPA")
                    helper.setBackgroundRes(R.id.tipoBanco, R.drawable.rectangular_shape_amber)
                    helper.setGone(R.id.tipoBanco, true)
                }
                Operation.TipoBanco.DESCONOCIDO -> helper.setGone(R.id.tipoBanco, false)
                else -> {
                }
            }
        }
        helper.setText(R.id.timestamp, fmt.format(o.fecha))
        if (o.tipoOperacion != Operation.TipoOperacion.SALDO) {
            // An amount of exactly 0.0 hides the amount view, though its text and colour are still
            // written below.
            if (o.importe.equals(0.0)) {
                helper.setGone(R.id.importe, false)
            } else {
                helper.setGone(R.id.importe, true)
            }
            // Only CREDITO gets a plus sign and green; every other nature is shown as a debit. A
            // credit of 25.5 shows as +25.5 followed by the currency's toString.
            if (o.naturaleza == Operation.NaturalezaOperacion.CREDITO) {
                helper.setText(R.id.importe, "+" + o.importe + " " + o.moneda.toString())
                helper.setTextColor(R.id.importe, helper.itemView.context.resources.getColor(R.color.md_green_800))
            } else {
                helper.setText(R.id.importe, "-" + o.importe + " " + o.moneda.toString())
                helper.setTextColor(R.id.importe, helper.itemView.context.resources.getColor(R.color.md_red_800))
            }
            // A balance of 100.0 shows as =100.0, and any negative saldo hides the balance view.
            if (o.saldo >= 0) {
                helper.setText(R.id.saldo, "=" + o.saldo)
                helper.setGone(R.id.saldo, true)
            } else {
                helper.setGone(R.id.saldo, false)
            }
        } else {
            // Balance-check rows reuse the amount view to show the balance in blue and hide the
            // separate balance view; importe and naturaleza are not read on this path.
            helper.setText(R.id.importe, "=" + o.saldo + " " + o.moneda.toString())
            helper.setTextColor(R.id.importe, helper.itemView.context.resources.getColor(R.color.md_blue_900))
            helper.setGone(R.id.saldo, false)
            helper.setGone(R.id.importe, true)
        }
    }

    companion object {
        /**
         * Maps an operation type to an icon tinted with its colour; DESCONOCIDA and OTRAS share an
         * uncoloured question icon. A null or unmatched type falls through to a green credit card,
         * the same glyph CAJERO uses in brown. It sits in the companion so code outside the
         * adapter can call it without an instance.
         */
        fun getIcon(context: Context, operacion: Operation.TipoOperacion?): Drawable {
            if (operacion != null) {
                when (operacion) {
                    Operation.TipoOperacion.DESCONOCIDA -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_comment_question_outline)
                    Operation.TipoOperacion.OTRAS -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_comment_question_outline)
                    Operation.TipoOperacion.SALARIO -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_briefcase_plus).color(context.resources.getColor(R.color.md_green_800))
                    Operation.TipoOperacion.AGUA -> return IconicsDrawable(context, CommunityMaterial.Icon2.cmd_water_pump).color(context.resources.getColor(R.color.md_blue_500))
                    Operation.TipoOperacion.ELECTRICIDAD -> return IconicsDrawable(context, CommunityMaterial.Icon2.cmd_power_plug).color(context.resources.getColor(R.color.md_amber_800))
                    Operation.TipoOperacion.TELEFONO -> return IconicsDrawable(context, CommunityMaterial.Icon2.cmd_phone_classic).color(context.resources.getColor(R.color.md_red_500))
                    Operation.TipoOperacion.TRANSFERENCIA -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_bank_transfer).color(context.resources.getColor(R.color.md_blue_900))
                    Operation.TipoOperacion.SALDO -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_cash).color(context.resources.getColor(R.color.md_green_800))
                    Operation.TipoOperacion.RECARGA_MOVIL -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_cellphone).color(context.resources.getColor(R.color.md_grey_800))
                    Operation.TipoOperacion.CAJERO -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_credit_card).color(context.resources.getColor(R.color.md_brown_600))
                    Operation.TipoOperacion.ONAT -> return IconicsDrawable(context, CommunityMaterial.Icon2.cmd_office_building).color(context.resources.getColor(R.color.md_brown_800))
                    Operation.TipoOperacion.DESCUENTO_NOMINA -> return IconicsDrawable(context, CommunityMaterial.Icon.cmd_book_open).color(context.resources.getColor(R.color.md_red_600))
                    else -> {
                    }
                }
            }
            return IconicsDrawable(context, CommunityMaterial.Icon.cmd_credit_card).color(context.resources.getColor(R.color.md_green_500))
        }

    }
}
