/*
 * Fixed set of account menu entries, each pairing a title and a help string resource with an icon
 * that is either a resource id or a FontAwesome font icon. The two constructors split on the
 * icon's type: the int form stores the resource id and leaves iconicIcon null, while the IIcon
 * form stores the font icon. A caller choosing which icon to draw therefore has to test for an
 * iconRes of -1 or a null iconicIcon.
 */
package cu.obtetia.qvacall.coveretecsa.UI.menu;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.typeface.IIcon;

import cu.obtetia.qvacall.R;

public enum AccountMenuItem {

    PROPIA(R.string.menu_propia, R.string.menu_propia_help, FontAwesome.Icon.faw_address_card),
    RECARGAMOVIL(R.string.recarga_m_vil, R.string.menu_rmovil_help, R.mipmap.ic_recarga),
    RECARGANAUTA(R.string.recarga_nauta, R.string.menu_nauta_help,R.mipmap.ic_wifi_recharge ),
    NOTAS(R.string.notas, R.string.menu_notas_help, R.mipmap.ic_note_private),
    NAUTATEMP(R.string.nauta_temp, R.string.menu_nauta_temp_help,R.mipmap.ic_nauta_temp ),
    BANCO(R.string.menu_banco, R.string.menu_banco_help,FontAwesome.Icon.faw_credit_card);

    int helpRes;
    int titleRes;
    int iconRes;
    private IIcon iconicIcon;

    AccountMenuItem(int title, int help, int icon) {
        this.helpRes = help;
        this.titleRes = title;
        this.iconRes = icon;
    }

    AccountMenuItem(int title, int help, IIcon icon) {
        this.helpRes = help;
        this.titleRes = title;
        // -1: no resource icon, the font icon is used instead
        this.iconRes = -1;
        setIconicIcon(icon);
    }
    public int getHelpRes() {
        return helpRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public IIcon getIconicIcon() {
        return iconicIcon;
    }

    /**
     * Each enum constant is a single shared instance, so this change is seen by every holder of
     * the constant, and iconRes keeps its old value.
     */
    public void setIconicIcon(IIcon iconicIcon) {
        this.iconicIcon = iconicIcon;
    }
}
