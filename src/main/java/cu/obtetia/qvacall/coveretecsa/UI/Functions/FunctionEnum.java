/*
 * Each constant pairs a long label, a short caption, an icon resource and a help text with an
 * action that getIntent builds on demand. The intents come in four kinds: ACTION_CALL dials of a
 * fixed or computed code, activity starts of WidgetReciverEventActivity told apart by a
 * NotificationHelper action string, a launch of MainActivity, and a bare action intent for
 * APNTOGLE. FunctionStore keeps ordered lists of these constants, and getDrawable resolves the
 * icon against a given context.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Functions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public enum FunctionEnum {
    MAIN("Abrir aplicaci\u00f3n", "Abrir",R.mipmap.ic_launcher,"Abrir aplicaci\u00f3n principal."),
    CONSULTASALDOMAIN("Consultar Saldo","Saldo",R.mipmap.ic_saldo,"Consulta del saldo principal"),
    CONSULTABOLSA("Consultar bolsa","Bolsa",R.mipmap.ic_saldo,"Consulta bolsa nauta."),
    MENUBOLSA("Menu bolsa","Menu Bolsa",R.mipmap.ic_saldo,"Menu de la bolsa nauta."),
    MENUINTER("Menu internet","Menu internet",R.mipmap.ic_saldo,"Menu de internet."),
    CONSULTAPLANSMS("Consultar plan sms","Plan SMS",R.mipmap.ic_saldo,"Consulta plan sms."),
    MENUPLANSMS("Menu plan sms","Menu Plan SMS",R.mipmap.ic_saldo,"Menu del plan de sms."),
    CONSULTAPLANMIN("Consultar plan voz","Plan Voz",R.mipmap.ic_saldo,"Consulta plan de voz."),
    MENUPLANMIN("Menu plan voz","Menu Plan Voz",R.mipmap.ic_saldo,"Menu del plan de voz."),
    CONSULTABONO("Consultar bono","Bono",R.mipmap.ic_saldo,"Consultar el bono."),
    RECHARGE("Recargar movil","Recargar",R.mipmap.ic_recarga,"Permite recargar el m\u00f3vil."),
    EXTERNALCALL("Llamar","Llamar",R.drawable.ic_call_contact,"Permite realiza una llamada."),
    EXTERNALSMS("SMS","SMS",R.drawable.ic_sms,"Envia un sms a un contacto."),
    TRANSFER("Transferir Saldo","Transferir",R.mipmap.ic_transfer_white,"Transferencia de saldo."),
    APNTOGLE("Apn","Apn",R.mipmap.ic_apn_on, "Activa y desactiva el apn en los disposivo rooteados o con api android menor que 5.");

    private String name;
    private String text;
    /**
     * Starts at -1, but every constant passes a resource id and the constructor overwrites it, so
     * -1 is only the "no icon" marker that getDrawable checks.
     */
    private int icon=-1;
    private String help;

    boolean active;

    private FunctionEnum(String name,String text,int icon,String help) {
        // assign the name
        this.name = name;
        // assign the text
        this.text=text;
        // assign the icon
        this.icon=icon;
        // asign ayuda
        this.help=help;
    }

    public String getHelp(){
        return help;
    }

    public String getText(){
        return text;
    }

    /**
     * Returns the long Spanish label given to the constant, not Enum.name(); Gson in FunctionStore
     * stores constants by their identifier, so renaming a constant, not this label, changes saved
     * data.
     */
    public String getName(){
        return name;
    }

    public int getIcon(){
        return icon;
    }

    /**
     * Looks the icon up through this context's Resources, so the drawable follows that context's
     * configuration; null comes back only when icon is -1.
     */
    public Drawable getDrawable(Context context){
        if (icon!=-1) {
            Resources res = context.getResources();
            return res.getDrawable(icon);
        }
        else
            return null;
    }
    /**
     * Builds a new Intent on every call, and each of the fifteen constants has its own case, so
     * the default null is reached only by a constant added without one. The ACTION_CALL results
     * need the CALL_PHONE permission when started, while the others are activity starts or, for
     * APNTOGLE, a bare action.
     */
    public Intent getIntent(Context context){
        switch (this){
            case MAIN:{
                Intent intent = new Intent(context,MainActivity.class);
                // SINGLE_TOP makes a MainActivity already on top of its task receive this intent
                // through onNewIntent instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return intent;
            }
            case CONSULTASALDOMAIN:{
                String code=DialManager.checkSaldoUssdCode(context);
                Intent intent = new Intent(Intent.ACTION_CALL);
                // Uri.encode turns '#' into %23 and leaves digits and '*' alone, e.g. "*222*266#"
                // becomes "*222*266%23"; left raw, '#' would start the URI fragment and be cut
                // from the dialed number.
                intent.setData(Uri.parse("tel:" + Uri.encode(code)));
                return intent;
            }

            case RECHARGE: {
                Intent intent = new Intent(context, WidgetReciverEventActivity.class);
                intent.setAction(NotificationHelper.rechargeActionName);
                // NEW_TASK lets the activity be started from a non-activity context such as a
                // widget; CLEAR_TOP finishes any activities above an existing instance so that
                // instance comes to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                return intent;
            }

            case EXTERNALCALL:{
                Intent intent = new Intent(context,WidgetReciverEventActivity.class);
                intent.setAction(NotificationHelper.callActionName);
                // EXCLUDE_FROM_RECENTS keeps the task this starts out of the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                return intent;
            }
            case EXTERNALSMS:{
                Intent intent = new Intent(context,WidgetReciverEventActivity.class);
                intent.setAction(NotificationHelper.smsActionName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                return intent;
            }
            case CONSULTABONO:{
                // The fixed-code cases below are encoded and dialed exactly like the balance case;
                // only the code string differs per constant.
                String code="*222*266#";
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + Uri.encode(code)));
                return intent;
            }
            case CONSULTABOLSA:{
                String code="*222*328#";
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + Uri.encode(code)));
                return intent;
            }
            case CONSULTAPLANSMS:{
                String code="*222*767#";
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + Uri.encode(code)));
                return intent;
            }
            case CONSULTAPLANMIN:{
                String code="*222*869#";
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + Uri.encode(code)));

                return intent;
            }
            case MENUPLANSMS:{
                Intent intent = new Intent(context, WidgetReciverEventActivity.class);
                intent.setAction(NotificationHelper.planSmsActionName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                return intent;
            }
            case MENUPLANMIN:{
                Intent intent = new Intent(context, WidgetReciverEventActivity.class);
                intent.setAction(NotificationHelper.planMinActionName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                return intent;
            }

            case MENUBOLSA:{
                Intent intent = new Intent(context, WidgetReciverEventActivity.class);
                // The menu cases differ only in the NotificationHelper string set as action, which
                // is the only thing telling these otherwise identical intents apart.
                intent.setAction(NotificationHelper.planBolsaActionPrefix);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                return intent;
            }

            case MENUINTER:{
                Intent intent = new Intent(context, WidgetReciverEventActivity.class);
                intent.setAction(NotificationHelper.planInterActionPrefix);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                return intent;
            }
            case APNTOGLE:{
                // Carries only this action string, with no target class, data or flags.
                Intent intent=new Intent("cu.obtetia.qvacall.apnonoff.CLICK");
                return intent;
            }
            case TRANSFER:{
                Intent intent = new Intent(context,WidgetReciverEventActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(NotificationHelper.transferActionName);
                return intent;
            }
            default:
                return null;
        }
    }
}
