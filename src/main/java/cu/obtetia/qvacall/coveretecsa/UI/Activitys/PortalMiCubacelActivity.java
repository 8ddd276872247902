/*
 * Shows an account portal screen: the balance, phone number, account expiry, debt, credit bonus,
 * and one row per package or bonus, all read from a snapshot cached by the offers manager.
 * onCreate binds every view and reads that cache. If nothing is cached yet it starts loadOffers,
 * whose background task updates the home-screen widgets and re-renders through showOffers. The
 * recharge button leads to a chain: an amount picker, then confirmRequest, which warns using the
 * offersData captured in onCreate (loadOffers never reassigns it), then requestDebt, which sends
 * the request on a worker thread and reports the outcome as a toast.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.AutoUpdateWidgetsFromWebService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.MiCubacelInfoTask;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Every view field below is looked up once in onCreate, so all of them stay null until
 * setContentView has run.
 */
public class PortalMiCubacelActivity extends BaseActivity2 {

    /**
     * Header values. Each one is written only when the matching snapshot field is non-null;
     * otherwise it keeps the text from the layout.
     */
    TextView dateText,phoneText,accountExpiryText,creditText;
    LinearLayout bonusLayout,debtLayout;
    TextView debtText,bonusCreditText,packagesTitleText,bonusesTitleText;
    /**
     * Row containers and clickable button layouts. The package and bonus rows are switched to
     * VISIBLE by showOffers, and the rest only receive click listeners.
     */
    LinearLayout voiceLayout,smsLayout,bagLayout,dataLayout,infoButton,
            nautaHomeInfoLayout,nautaHomeButtonsLayout,nautaHomeInfoButton,nautaHomeFundButton,
            rechargeButton,nautaHomeRechargeButton,transferButton,connectionHistoryButton,
            rechargeHistoryButton,transferHistoryButton,closeButton,changePassButton,changeEmailPassButton;
    LinearLayout  nationalDataLayout,voiceBonusLayout,smsBonusLayout;
    /**
     * Icons are not taken from the layout. showOffers sets each one to an IconicsDrawable tinted
     * with the theme color when its row is shown.
     */
    AppCompatImageView voiceIcon,smsIcon,bagIcon,dataIcon,nationalDataIcon,voiceBonusIcon,smsBonusIcon;
    /**
     * Each package or bonus row has a description, amount and expiry text. showOffers fills only
     * the amount and expiry; the description HTML is shown in a dialog when the row is tapped.
     */
    TextView voiceDescText,voiceText,voiceExpiryText,smsDescText,smsText,smsExpiryText,bagDescText,bagText,bagExpiryText,dataDescText,dataText,dataExpiryText;
    TextView nationalDataDescText,nationalDataText,nationalDataExpiryText,voiceBonusDescText,voiceBonusText,voiceBonusExpiryText,smsBonusDescText,smsBonusText,smsBonusExpiryText;

    /**
     * The snapshot read in onCreate. When getData() is null nothing has been cached yet, and both
     * showOffers and confirmRequest return without doing anything.
     */
    private MiCubacelOfertasManager.MapSaveClass offersData;
    FloatingActionButton fabButton;
    private DialogPlus pendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because every findViewById call below depends on it
        // and would otherwise return null.
        setContentView(R.layout.activity_portal_micubacel);
        //set FloatingActionButton

        fabButton = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button is the manual refresh and runs the same background load that
        // onCreate uses when the cache is empty.
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOffers();
            }
        });

        //initialize views
        dateText = (TextView) findViewById(R.id.textViewDate);
        phoneText = (TextView) findViewById(R.id.txtPhone);
        accountExpiryText = (TextView) findViewById(R.id.txtAccountExp);
        creditText = (TextView) findViewById(R.id.txtCredit);
        debtText = (TextView) findViewById(R.id.txtDeuda);
        bonusLayout = (LinearLayout) findViewById(R.id.g22);
        debtLayout = (LinearLayout) findViewById(R.id.g223);
        bonusCreditText = (TextView) findViewById(R.id.txtCreditBon);
        packagesTitleText = (TextView) findViewById(R.id.textViewPaquets);
        bonusesTitleText = (TextView) findViewById(R.id.textViewBonos);

        nationalDataLayout = (LinearLayout) findViewById(R.id.gDataNac);
        nationalDataIcon = (AppCompatImageView) findViewById(R.id.datanacImg);
        nationalDataDescText = (TextView) findViewById(R.id.textnacdesc);
        nationalDataText = (TextView) findViewById(R.id.txtbononac);
        nationalDataExpiryText = (TextView) findViewById(R.id.txtbononacexp);

        voiceBonusLayout = (LinearLayout) findViewById(R.id.gBonoVoz);
        voiceBonusIcon = (AppCompatImageView) findViewById(R.id.bonovozImg);
        voiceBonusDescText = (TextView) findViewById(R.id.textbonovozdesc);
        voiceBonusText = (TextView) findViewById(R.id.txtbonovoz);
        voiceBonusExpiryText = (TextView) findViewById(R.id.txtbonovozexp);

        smsBonusLayout = (LinearLayout) findViewById(R.id.gBonoSms);
        smsBonusIcon = (AppCompatImageView) findViewById(R.id.bonosmsImg);
        smsBonusDescText = (TextView) findViewById(R.id.textbonosmsdesc);
        smsBonusText = (TextView) findViewById(R.id.txtbonosms);
        smsBonusExpiryText = (TextView) findViewById(R.id.txtbonosmsexp);

        voiceLayout = (LinearLayout) findViewById(R.id.gVoz);
        voiceIcon = (AppCompatImageView) findViewById(R.id.vozImg);
        voiceDescText = (TextView) findViewById(R.id.textvozdesc);
        voiceText = (TextView) findViewById(R.id.txtvoz);
        voiceExpiryText = (TextView) findViewById(R.id.txtvozexp);

        smsLayout = (LinearLayout) findViewById(R.id.gSMS);
        smsIcon = (AppCompatImageView) findViewById(R.id.smsImg);
        smsDescText = (TextView) findViewById(R.id.textsmsdesc);
        smsText = (TextView) findViewById(R.id.txtsms);
        smsExpiryText = (TextView) findViewById(R.id.txtsmsexp);

        bagLayout = (LinearLayout) findViewById(R.id.gBolsa);
        bagIcon = (AppCompatImageView) findViewById(R.id.bolsaImg);
        bagDescText = (TextView) findViewById(R.id.textbolsadesc);
        bagText = (TextView) findViewById(R.id.txtbolsa);
        bagExpiryText = (TextView) findViewById(R.id.txtbolsaexp);

        dataLayout = (LinearLayout) findViewById(R.id.gData);
        dataIcon = (AppCompatImageView) findViewById(R.id.dataImg);
        dataDescText = (TextView) findViewById(R.id.textdatadesc);
        dataText = (TextView) findViewById(R.id.txtdata);
        dataExpiryText = (TextView) findViewById(R.id.txtdataexp);

        infoButton = (LinearLayout) findViewById(R.id.btn_info);
        //NautaHome buttons
        nautaHomeInfoLayout = (LinearLayout) findViewById(R.id.nautaHogarInfo);
        nautaHomeButtonsLayout = (LinearLayout) findViewById(R.id.nautaHogarButtons);
        nautaHomeInfoButton = (LinearLayout) findViewById(R.id.btn_nautahogar_info);
        nautaHomeFundButton = (LinearLayout) findViewById(R.id.btn_nautahogar_fondo);
        rechargeButton = (LinearLayout) findViewById(R.id.btn_recharge);
        nautaHomeRechargeButton = (LinearLayout) findViewById(R.id.btn_nautahogar_recharge);
        transferButton = (LinearLayout) findViewById(R.id.btn_transfer);
        changePassButton = (LinearLayout) findViewById(R.id.btn_change_pass);
        changeEmailPassButton = (LinearLayout) findViewById(R.id.btn_change_email_pass);
        connectionHistoryButton = (LinearLayout) findViewById(R.id.btn_history_con);
        rechargeHistoryButton = (LinearLayout) findViewById(R.id.btn_history_recharge);
        transferHistoryButton = (LinearLayout) findViewById(R.id.btn_history_transfers);
        closeButton = (LinearLayout) findViewById(R.id.btn_close);

        // Turns on the toolbar up arrow. Its click arrives in onOptionsItemSelected as
        // android.R.id.home.
        showBackButton(true);
        setTitle("Portal MiCubacel");

        // Re-tints the floating button whenever the theme changes, so its color follows
        // ThemeManager.getColor() without the activity being recreated.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String key) {

                // On Lollipop and later the background tint list can be set directly. Older
                // versions fall through to a color filter on the background drawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    fabButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                else{
                    // mutate() gives this button its own copy of the drawable state, so the color
                    // filter does not spread to other views that share the same background
                    // drawable. A null background is skipped.
                    Drawable buttonBackground = fabButton.getBackground();
                    if (buttonBackground != null)
                        buttonBackground.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        //starting the loading of information
        offersData = MiCubacelOfertasManager.get();

        // With no cached data, the load is started here. showOffers on the next line still runs
        // right away, but it returns early, so the screen keeps its layout defaults until the task
        // delivers data.
        if (offersData.getData() == null) {
            loadOffers();
        }
        showOffers(offersData);

        //initialize the view callbacks
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        nautaHomeFundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        nautaHomeInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Recharge flow: the user picks an amount, then confirmRequest may warn about the account
        // state, and then requestDebt sends the request.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final MaterialDialogFragment pd = new MaterialDialogFragment();
                pd.setActivity(PortalMiCubacelActivity.this);
                pd.setTitle("Elija Monto");
                // The long given with each item is the id that the switch below reads. Here 0
                // means one unit and 1 means two.
                pd.addItem("1 CUC",0L);
                pd.addItem("2 CUC",1L);
                pd.setItems(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String amount="";
                        // Any id other than 0 or 1 leaves amount as an empty string, and that
                        // empty string is still passed on to confirmRequest.
                        switch ((int)id) {
                            case 0:
                                amount="1";
                                break;
                            case 1:
                                amount="2";
                                break;

                        }
                        confirmRequest(amount);

                    }
                });
                pd.showDialog();
            }
        });
        nautaHomeRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        changeEmailPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        connectionHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        rechargeHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        transferHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Collects warnings from the cached snapshot before sending a request. With no cached data it
     * returns silently, and no request is made.
     */
    private void confirmRequest(final String quantity){

        if (offersData.getData()==null)
            return;
        // Each check that matches adds one line to msg. After all three checks, an empty msg means
        // the request goes out with no confirmation.
        String msg="";

        // A non-null debt value counts as a pending debt, whatever its text says.
        if (offersData.getData().saldoDeuda!=null){
            msg+="Usted tiene una deuda pendiente a pagar\n";
        }
        // The warning fires if any one of the credit bonus, voice bonus or SMS bonus is present.
        if (offersData.getData().bono!=null||offersData.getData().bonovoz!=null||offersData.getData().bonosms!=null){
            msg+="Usted tiene bonos activados\n";
        }
        try{
            // Reads the first space-separated token of the credit text as a number. For example,
            // "0.50 CUC" gives 0.50, which is above 0.03 and adds the warning, while "0.02 CUC"
            // adds nothing. A null credit or a token that is not a number throws, the exception is
            // caught, and no line is added.
            Double savecedit=Double.valueOf(Double.parseDouble(offersData.getData().credit.split(" ")[0].trim()));
            if (savecedit>0.03){

                msg+="Su saldo es mayor a 3 centavos.\n";
            }
        }catch (Exception ex){

        }

        // When there is at least one warning, the user must press "Solicitar" to go on. "Cancelar"
        // has no listener, so it only closes the dialog.
        if (!msg.isEmpty()){
            MaterialDialogFragment pd = new MaterialDialogFragment();
            pd.setActivity(PortalMiCubacelActivity.this);
            pd.setTitle("Validaciones");
            pd.setMessage(msg);
            pd.setPositiveButton("Solicitar", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestDebt(quantity);
                }
            });
            pd.setNegativeButton("Cancelar", null);
            pd.showDialog();
        }else{
            requestDebt(quantity);
        }

    }

    /**
     * Shows a blocking progress dialog, runs the request on a new thread, and then returns to the
     * UI thread to hide the dialog and report the result.
     */
    private void requestDebt(final String amount){
        setProgressDialogMessage("Enviando solicitud....");
        setProgressDialogTitle("Mi Cubacel");
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This call runs on the worker thread, so the main thread stays responsive while
                // the request is being made.
                final WifiNautaManager.LOGINSTATUS  status=MiCubacelOfertasManager.requestSaldoDeuda(PortalMiCubacelActivity.this,amount);
                // Hiding the dialog and showing a toast both touch views, so they have to be
                // posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgressDialog();
                        // Only CONNECTED counts as success. Every other status shows the generic
                        // error toast.
                        if (status.equals(WifiNautaManager.LOGINSTATUS.CONNECTED)) {
                           Utils. shownToast(PortalMiCubacelActivity.this, "Solicitud procesada correctamente");
                        }else{
                            Utils.shownToast(PortalMiCubacelActivity.this, "Ha ocurrido un eror");
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Renders a snapshot into the views. It does nothing when getData() is null. Rows are only
     * ever switched on here, except the debt row, so calling it again with fewer values leaves
     * earlier rows visible with their old text.
     */
    private void showOffers(final MiCubacelOfertasManager.MapSaveClass offers){

        if (offers.getData()==null)
            return;
        // When this preference is true, each expiry text uses its "days" variant, for example
        // vozpackExpiradays, instead of the plain expiry value.
        Boolean daysFormat= Preferences.getWidgetDateFormat();

        if (offers.getData().date!=null){
            // The raw date is turned to text with String.valueOf, formatted by Utils.callgetdate,
            // and then wrapped in parentheses.
            String date= Utils.callgetdate(this,String.valueOf(offers.getData().date));
            dateText.setText("(" +date+")");
        }
        if (offers.getData().credit!=null){
            creditText.setText(offers.getData().credit);
        }
        if (offers.getData().phoneNumber!=null){
            phoneText.setText(offers.getData().phoneNumber);
        }
        if (offers.getData().expiraAccount!=null){
            accountExpiryText.setText(offers.getData().expiraAccount);
        }
        // The credit bonus row needs both the amount and its expiry. With amount A and expiry B
        // the text becomes "A", a line break, then " (B) ".
        if (offers.getData().bono!=null&&offers.getData().bonoexp!=null){
            bonusLayout.setVisibility(View.VISIBLE);
            bonusCreditText.setText(offers.getData().bono+"\n (" + offers.getData().bonoexp+") ");
        }

        // The debt row is the only one that is explicitly hidden again when its value is missing.
        if (offers.getData().saldoDeuda!=null&&offers.getData().saldoDeuda!=null){
            debtLayout.setVisibility(View.VISIBLE);
            debtText.setText(offers.getData().saldoDeuda);
        }else {
            debtLayout.setVisibility(View.GONE);
        }

        // Voice package row. The click listener reads from the offers object given to this call
        // when it is tapped, and it opens a dialog only if that object has description HTML.
        if (offers.getData().vozpack!=null){
            Drawable voiceIcons= new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_voice).color(ThemeManager.getThemeColor());
            voiceIcon.setImageDrawable(voiceIcons);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.getData().vozpackDesc!=null) {
                        showDescription(offers.getData().vozpackDesc);
                    }
                }
            });
            voiceText.setText(offers.getData().vozpack);
            // The expiry check looks only at the plain field. If the days format is on and the
            // days variant is null, the text is set to null.
            if (offers.getData().vozpackExpira!=null) {
                voiceExpiryText.setText(!daysFormat?offers.getData().vozpackExpira:offers.getData().vozpackExpiradays);
            }
        }

        // SMS package row. It follows the same pattern as the voice row: a themed icon, a
        // description on tap, and an expiry chosen by the format preference.
        if (offers.getData().smspack!=null){
            Drawable smsIcons= new IconicsDrawable(this, CommunityMaterial.Icon.cmd_comment_text).color(ThemeManager.getThemeColor());
            smsIcon.setImageDrawable(smsIcons);
            smsLayout.setVisibility(View.VISIBLE);
            smsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.getData().smspackDesc!=null) {
                        showDescription(offers.getData().smspackDesc);
                    }
                }
            });
            smsText.setText(offers.getData().smspack);
            if (offers.getData().smspackExpira!=null) {
                smsExpiryText.setText(!daysFormat?offers.getData().smspackExpira:offers.getData().smspackExpiradays);
            }

        }

        // Combined-balance package row. It uses the same show, tap and expiry pattern as the rows
        // above.
        if (offers.getData().bolsapack!=null) {
            Drawable bagIcons = new IconicsDrawable(this, CommunityMaterial.Icon.cmd_email_check_outline).color(ThemeManager.getThemeColor());
            bagIcon.setImageDrawable(bagIcons);
            bagLayout.setVisibility(View.VISIBLE);
            bagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.getData().bolsapackDesc != null) {
                        showDescription(offers.getData().bolsapackDesc);
                    }
                }
            });

            bagText.setText(offers.getData().bolsapack);
            if (offers.getData().bolsapackExpira != null) {
                bagExpiryText.setText(!daysFormat ? offers.getData().bolsapackExpira : offers.getData().bolsapackExpiradays);
            }
        }


        // Data package row. It reuses the same pattern, with a web icon.
        if (offers.getData().datapack!=null) {
            Drawable bagIcons = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_web).color(ThemeManager.getThemeColor());
            dataIcon.setImageDrawable(bagIcons);
            dataLayout.setVisibility(View.VISIBLE);
            dataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.getData().datapackDesc != null) {
                        showDescription(offers.getData().datapackDesc);
                    }
                }
            });

            dataText.setText(offers.getData().datapack);
            if (offers.getData().datapackExpira != null) {
                dataExpiryText.setText(!daysFormat ? offers.getData().datapackExpira : offers.getData().datapackExpiradays);
            }
        }



        //National browsing
        if (offers.getData().navegacionNacional!=null) {
            // National browsing row. It is counted with the bonuses, not the packages, when the
            // section headers are hidden further down.
            Drawable bagIcons = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_ip).color(ThemeManager.getThemeColor());
            nationalDataIcon.setImageDrawable(bagIcons);
            nationalDataLayout.setVisibility(View.VISIBLE);
            nationalDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.getData().navegacionNacionalDesc != null) {
                        showDescription(offers.getData().navegacionNacionalDesc);
                    }
                }
            });

            nationalDataText.setText(offers.getData().navegacionNacional);
            if (offers.getData().navegacionNacionalExpira != null) {
                nationalDataExpiryText.setText(!daysFormat ? offers.getData().navegacionNacionalExpira : offers.getData().navegacionNacionalExpiradays);
            }
        }


        //Voice bonus
        if (offers.getData().bonovoz!=null) {
            // Voice bonus row. Its presence also triggers the "bonos activados" warning in
            // confirmRequest.
            Drawable bagIcons = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_voice).color(ThemeManager.getThemeColor());
            voiceBonusIcon.setImageDrawable(bagIcons);
            voiceBonusLayout.setVisibility(View.VISIBLE);
            voiceBonusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.getData().bonovozdesc != null) {
                        showDescription(offers.getData().bonovozdesc);
                    }
                }
            });

            voiceBonusText.setText(offers.getData().bonovoz);
            if (offers.getData().bonovozexp != null) {
                voiceBonusExpiryText.setText(!daysFormat ? offers.getData().bonovozexp : offers.getData().bonovozexpdays);
            }
        }


        // SMS bonus row. Its presence also counts toward the bonus warning in confirmRequest.
        if (offers.getData().bonosms!=null) {
            Drawable bagIcons = new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_message_alert_outline).color(ThemeManager.getThemeColor());
            smsBonusIcon.setImageDrawable(bagIcons);
            smsBonusLayout.setVisibility(View.VISIBLE);
            smsBonusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (offers.getData().bonosmsdesc != null) {
                        showDescription(offers.getData().bonosmsdesc);
                    }
                }
            });

            smsBonusText.setText(offers.getData().bonosms);
            if (offers.getData().bonosmsexp != null) {
                smsBonusExpiryText.setText(!daysFormat ? offers.getData().bonosmsexp : offers.getData().bonosmsexpdays);
            }
        }





        // The packages header is hidden only when all four package values are null. Nothing here
        // makes it visible again later.
        if (offers.getData().datapack==null&&offers.getData().vozpack==null&&offers.getData().smspack==null&&offers.getData().bolsapack==null) {
            packagesTitleText.setVisibility(View.GONE);
        }
        // The bonuses header depends only on national browsing and the voice and SMS bonuses. The
        // credit bonus shown in the header area is not part of this check.
        if (offers.getData().navegacionNacional==null&&offers.getData().bonovoz==null&&offers.getData().bonosms==null) {
            bonusesTitleText.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the description HTML in a dialog. An HtmlTextView is inflated from its own layout and
     * passed in as the dialog's custom view. The "ok" button has no listener, so it only closes
     * the dialog.
     */
    private void showDescription(String htmlDesc){
        View view = View.inflate(this, R.layout.paketes_desc, null);
        final HtmlTextView webView = (HtmlTextView) view.findViewById(R.id.htmlview);
        webView.setHtml(htmlDesc);

        MaterialDialogFragment pd = new MaterialDialogFragment();
        pd.setActivity(PortalMiCubacelActivity.this);
        pd.setTitle("Descripci\u00f3n");
        pd.setCustomView(view);
        pd.setPositiveButton("ok", null);
        pd.showDialog();
    }

    /**
     * Starts the info task with a listener. New data updates the widgets and is rendered on the UI
     * thread. A successful finish renders again from the manager's cache. Errors are ignored, so
     * the screen keeps whatever it showed before.
     */
    private void loadOffers(){

        new MiCubacelInfoTask(this, true, new MiCubacelOfertasManager.UpdateInfoListener() {
            @Override
            public void onInfodate(final MiCubacelOfertasManager.MapSaveClass info) {
                // A null result is skipped, so neither the widgets nor the screen change.
                if (info!=null)
                {
                    // The widgets are updated from this callback before the screen, and they
                    // receive the same info object.
                    AutoUpdateWidgetsFromWebService.UpdateWidgets(PortalMiCubacelActivity.this,info);
                    // showOffers touches views, so it is posted to the UI thread in case this
                    // callback arrives on a worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOffers(info);
                        }
                    });
                }

            }

            @Override
            public void onPostExecute(WifiNautaManager.LOGINSTATUS loginstatus) {
                // This callback renders directly, without runOnUiThread. Any status other than
                // CONNECTED leaves the screen unchanged.
                if (loginstatus.equals( WifiNautaManager.LOGINSTATUS.CONNECTED))
                    showOffers(MiCubacelOfertasManager.get());
            }

            @Override
            public void onInfoError(String error) {

            }
        }).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow closes the screen with RESULT_CANCELED, just like the back key does
        // when no dialog is open.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back goes to pendingDialog only while it is set and isShowing() returns true; otherwise the
        // activity closes with RESULT_CANCELED.
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

}
