/*
 * Fixed set of service menu entries, each holding a title string resource, a help string resource
 * and an icon resource id, all set through the single int constructor. The order of declaration
 * fixes each constant's ordinal and its position in values(). Some entries share one icon, such as
 * the two that use ic_atencion.
 */
package cu.obtetia.qvacall.coveretecsa.UI.menu;

import com.mikepenz.iconics.typeface.IIcon;

import cu.obtetia.qvacall.R;

public enum ServiceMenuItem {

    INTERNET(R.string.menu_internet, R.string.help_internet,R.drawable.ic_language),
    RECARGA(R.string.menu_donde_recargo, R.string.help_recarga,R.mipmap.ic_recarga),
    OFERTA(R.string.menu_ofertas, R.string.help_ofertas,R.drawable.ic_tiempo ),
    TARIFAS(R.string.menu_tarifas, R.string.help_tarifas,R.drawable.ic_cambio ),
    MMS(R.string.menu_config_mms, R.string.help_configmms,R.drawable.ic_config_mms ),
    ATENCIONCLIENTE(R.string.menu_atencion, R.string.help_atencion,R.drawable.ic_atencion ),
    AST666(R.string.menu_atencion2, R.string.help_atencion2,R.drawable.ic_atencion ),
    BOMBERO(R.string.menu_105, R.string.help_105,R.drawable.ic_105 ),
    POLICIA(R.string.menu_106, R.string.help_106,R.drawable.ic_106 ),
    ANTIDROGAS(R.string.menu_103, R.string.help_103,R.drawable.ic_103 ),
    AMBULANCIA(R.string.menu_104, R.string.help_104,R.drawable.ic_104 );

    int helpRes;
    int titleRes;
    int iconRes;
    private IIcon iconicIcon;

    ServiceMenuItem(int title, int help, int icon) {
        this.helpRes = help;
        this.titleRes = title;
        this.iconRes = icon;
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

    /**
     * Returns null for every constant, since nothing here ever assigns iconicIcon.
     */
    public IIcon getIconicIcon() {
        return iconicIcon;
    }

}
