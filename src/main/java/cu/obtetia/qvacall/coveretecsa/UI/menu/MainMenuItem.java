/*
 * Fixed, ordered set of main menu entries, each storing a title string resource, a help string
 * resource and an icon resource id. The order of declaration fixes each constant's ordinal and its
 * position in values(), so inserting or moving a constant shifts the index of every constant after
 * it. Only the int constructor exists, so no constant gets a font icon.
 */
package cu.obtetia.qvacall.coveretecsa.UI.menu;

import com.mikepenz.iconics.typeface.IIcon;

import cu.obtetia.qvacall.R;

public enum MainMenuItem {

    EVENTOS(R.string.menu_eventos, R.string.help_entumovil_eventos, R.drawable.ic_people_outline_black_24dp),
    FRASES(R.string.menu_frases, R.string.help_entumovil_frases, R.drawable.ic_book),
    TARIFAE(R.string.menu_tarifae, R.string.help_entumovil_tarifae,R.drawable.ic_tarifaelectrica ),
    EMBAJADA(R.string.menu_embajada, R.string.help_entumovil_embajada, R.drawable.ic_location),
    BIBLIA(R.string.menu_biblia, R.string.help_entumovil_zodiaco, R.drawable.ic_book),
    HOROSCOPO(R.string.menu_zodiaco, R.string.help_entumovil_zodiaco,R.drawable.ic_zodiaco_leo ),
    TIEMPO(R.string.menu_tiempo, R.string.help_entumovil_tiempo,R.drawable.ic_tiempo ),
    CARTELERAMUSICAL(R.string.menu_cartelara_musical, R.string.help_entumovil_carteleramusical,R.drawable.ic_audio ),

    CARTELERACINE(R.string.menu_cartelera_cine, R.string.help_entumovil_carteleracine, R.drawable.ic_movie),
    CARTELERATEATRO(R.string.menu_cartelera_teatro, R.string.help_entumovil_cartelerateatro,R.drawable.ic_teatro),
    MLB(R.string.menu_mlb, R.string.help_entumovil_mlb,R.drawable.ic_mlb ),
    PELOTA(R.string.menu_pelota, R.string.help_entumovil_pelota,R.drawable.ic_pelota ),
    FUTBOL(R.string.menu_futbol, R.string.help_entumovil_futbol,R.drawable.ic_futbol ),
    EGREM(R.string.menu_cartelara_egrem, R.string.help_entumovil_carteleraegrem,R.drawable.ic_egrem ),
    CMONEDA(R.string.menu_cambio, R.string.help_entumovil_cambio,R.drawable.ic_cambio ),

    NOTICIAS(R.string.menu_notcias, R.string.help_entumovil_noticia, R.drawable.ic_titulares),

    VUELOS(R.string.menu_vuelos, R.string.help_entumovil_vuelo,R.drawable.ic_vuelo ),
    SUSCRIPCIONES(R.string.menu_suscribete, R.string.help_entumovil_suscripcion,R.drawable.ic_suscribe ),
    DHL(R.string.menu_dhl, R.string.help_dhl,R.drawable.ic_dhl ),
    /**
     * The icon ids come from both drawable and mipmap resources, and the single int field holds
     * either kind.
     */
    RECETAS(R.string.menu_recetas,R.string.help_receta,R.mipmap.ic_recetas),

    BUZON(R.string.menu_buzon, R.string.help_entumovil_buzon,R.drawable.ic_buzon );




    int helpRes;
    int titleRes;
    int iconRes;
    private IIcon iconicIcon;

    /**
     * The arguments run title, help, icon, and all three are ints, so swapping the title and help
     * ids would still compile while showing the wrong text.
     */
    MainMenuItem(int title, int help, int icon) {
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
     * Returns null for every constant, because no constructor or setter here assigns iconicIcon.
     */
    public IIcon getIconicIcon() {
        return iconicIcon;
    }
}
