/*
 * Renders stored credentials as cards. The text after "@" in the user name picks the type label,
 * the display name and which highlights apply. Three known domains give internet, national and
 * mail labels, and any other value is treated as a micubacel account. A themed footer marks the
 * account that the wifi or micubacel manager reports as the current user, and a check icon marks
 * the default wifi account. After the branch, the header, icon and name of every row take the
 * theme color.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager
import com.obtetia.qvacall.qvacall_core.util.Credential
import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.UI.Preferences
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager

class CredentialsAdapter(CredList: List<Credential>) :
        BaseQuickAdapter<Credential, BaseViewHolder>(R.layout.item_credentials, CredList) {

    override fun convert(helper: BaseViewHolder, item: Credential) {

        val defPic     = helper.getView<ImageView>(R.id.btndefault)
        val btnColor   = helper.getView<ImageView>(R.id.btnColor)

        val header     = helper.getView<LinearLayout>(R.id.header)
        val footer     = helper.getView<LinearLayout>(R.id.footer)
        val txtName    = helper.getView<TextView>(R.id.txtName)

        // The check is hidden first because rows are reused and may still show it from an earlier
        // item. Only the nauta.com.cu branch can show it again.
        defPic.visibility = View.GONE
        // The credential type is decided by the domain part of the user name
        when (item.username.substringAfter("@")) {
            "nauta.com.cu" -> {
                helper.setText(R.id.credential_type, "internet")
                helper.setText(R.id.txtName, item.username.substringBefore("@"))
                // The footer is set both ways in each branch so that a reused row does not keep a
                // footer from another credential.
                if (WifiNautaManager.isThisUser(helper.itemView.context,item.username)) {
                    footer.visibility = View.VISIBLE
                    footer.setBackgroundColor(ThemeManager.getThemeColor())
                } else {
                    footer.visibility = View.GONE
                }
                // This compares the full user name, domain included, with the stored default wifi
                // account.
                if (Preferences.getDefaultWifiAccount(helper.itemView.context) == item.username) {
                    defPic.setBackgroundDrawable( IconicsDrawable(helper.itemView.context,CommunityMaterial.Icon.cmd_check)
                            .color(ThemeManager.getThemeColor()) )
                    defPic.visibility = View.VISIBLE
                } else defPic.visibility = View.GONE
            }
            "nauta.co.cu" -> {
                helper.setText(R.id.credential_type, "nacional")
                helper.setText(R.id.txtName, item.username.substringBefore("@"))
                // National accounts use the same current-user check as internet accounts but never
                // get the default check icon.
                if (WifiNautaManager.isThisUser(helper.itemView.context,item.username)) {
                footer.visibility = View.VISIBLE
                footer.setBackgroundColor(ThemeManager.getThemeColor())
            } else {
                footer.visibility = View.GONE
            }
            }
            "nauta.cu" -> {
                helper.setText(R.id.credential_type, "correo")
                // Mail accounts never show the footer.
                footer.visibility = View.GONE
                helper.setText(R.id.txtName, item.username.substringBefore("@"))
            }
            else -> {
                helper.setText(R.id.credential_type, "micubacel")
                // The alias is shown when it is non-null. Otherwise the whole user name is shown,
                // with no domain stripped.
                helper.setText(R.id.txtName, item.alias?:item.username )
                // Unlike the wifi check, this lookup takes only the user name and no context.
                if (MiCubacelOfertasManager.isThisUser(item.username)) {
                    footer.visibility = View.VISIBLE
                    footer.setBackgroundColor(ThemeManager.getThemeColor())
                } else {
                    footer.visibility = View.GONE
                }

            }
        }
        btnColor.setBackgroundDrawable(IconicsDrawable(helper.itemView.context,CommunityMaterial.Icon.cmd_contact_mail)
                .color(ThemeManager.getThemeColor()) )
        header.setBackgroundColor(ThemeManager.getThemeColor())
        txtName.setTextColor(ThemeManager.getThemeColor())
    }
}
