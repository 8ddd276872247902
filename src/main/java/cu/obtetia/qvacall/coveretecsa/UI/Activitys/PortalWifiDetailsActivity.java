/*
 * Displays and exports one kind of account history, chosen by the "type" extra. onCreate reads the
 * type, month and account from the intent extras. setupDetailsList then picks the adapter whose
 * PortalNautaManager history URL matches the type and shows the matching static list on
 * PortalWifiActivity. The export button builds a CSV table from that same static list, header row
 * first, and passes it to CsvExportTask. The activity only reads those lists, so
 * PortalWifiActivity must fill them before this screen starts. Both home and back set
 * RESULT_CANCELED.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.CsvExportTask;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.ConDetailAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.NHRechargeDetailAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.RechargeDetailAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.TransferDetailAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.BooleanCallback;

import java.util.ArrayList;
import java.util.List;

public class PortalWifiDetailsActivity extends BaseActivity2{


    /**
     * One RecyclerView serves every history type; only the adapter bound to it differs.
     */
    RecyclerView detailsList;

    /**
     * At most one of these four adapters is created per launch, the one matching historyType; the
     * others stay null.
     */
    ConDetailAdapter connectionAdapter;
    TransferDetailAdapter transferAdapter;
    RechargeDetailAdapter rechargeAdapter;
    NHRechargeDetailAdapter rechargeNHAdapter;

    /**
     * Matched against the four PortalNautaManager history getters, in the same order in
     * setupDetailsList and in the export click. A type matching none leaves the list without an
     * adapter and exports an empty table with an empty title and folder name.
     */
    private String historyType;
    /**
     * Used only to build the exported file name.
     */
    private String month;
    private String account;

    private PortalNautaManager.MapSaveClass nautaManager;

    FloatingActionButton exportButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_wifi_details);
        showBackButton(true);
        setTitle("Detalles");
        // Any failure while reading the extras is swallowed, so these fields keep whatever was set
        // before the failure, possibly null.
        try{
            Bundle extra = getIntent().getExtras();
            historyType = extra.getString("type");
            month = extra.getString("mes");
            account = extra.getString("account");
        }catch (Exception ex){}
        // Must follow the extras read above, because the adapter choice depends on historyType.
        setupDetailsList();
        // The refresh callback is empty, so a theme change does not recolour anything on this
        // screen.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String args2) {
            }
        });

        nautaManager = PortalNautaManager.get();
        exportButton = (FloatingActionButton) findViewById(R.id.btn_export);
        // From API 21 a tint list recolours the button. Older versions get a SRC_ATOP color filter
        // on the background instead, and mutate() keeps that filter from affecting other users of
        // the same drawable state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exportButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
        } else {
            Drawable fabBgDrw = exportButton.getBackground();
            if (fabBgDrw != null) {
                fabBgDrw.mutate().setColorFilter(ThemeManager.getColor(),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each inner list is one CSV row. Row 0 is the header, followed by one row per
                // detail in list order.
                final List<List<String>> data = new ArrayList<>();
                String title = "";
                String folder_name="";
                if(historyType.equals(PortalNautaManager.getHistoryConnUrl())){
                    title = "ConInfo";
                    folder_name="Conecciones";
                    List<String> header = new ArrayList<>();
                    header.add("Inicio Sesión");
                    header.add("Fin Sesión");
                    header.add("Tiempo Consumido");
                    header.add("Tráfico de Subida");
                    header.add("Tráfico de Bajada");
                    header.add("Importe(CUC)");
                    data.add(header);
                    for(PortalNautaManager.ConDetail d:PortalWifiActivity.connDetails){
                        List<String> row = new ArrayList<>();
                        row.add(d.inicioSesion);
                        row.add(d.finSesion);
                        row.add(d.tiempoConsumido);
                        // Decimal commas become dots, so "12,34" is written as "12.34" and no cell
                        // value carries a comma.
                        row.add(d.subida.replace(",","."));
                        row.add(d.descarga.replace(",","."));
                        // Strips the currency sign and turns the decimal comma into a dot, so
                        // "$1,25" becomes "1.25".
                        row.add(d.importe.replace("$","").replace(",","."));
                        data.add(row);
                    }
                }
                else if(historyType.equals(PortalNautaManager.getHistoryTranferUrl())){
                    // Transfers export three columns per row, in the same order as the header.
                    title = "TransferInfo";
                    folder_name = "Transferencias";
                    List<String> header = new ArrayList<>();
                    header.add("Fecha");
                    header.add("Destinatario");
                    header.add("Importe(CUC)");
                    data.add(header);
                    for(PortalNautaManager.TransferDetail d:PortalWifiActivity.transferDetails){
                        List<String> row = new ArrayList<>();
                        row.add(d.fecha);
                        row.add(d.destino);
                        row.add(d.importe.replace("$","").replace(",","."));
                        data.add(row);
                    }
                }
                else if(historyType.equals(PortalNautaManager.getHistoryRechargeUrl())){
                    // Recharges export four columns; the amount gets the same "$" and comma
                    // cleanup as the other types.
                    title = "RechargeInfo";
                    folder_name = "Recargas";
                    List<String> header = new ArrayList<>();
                    header.add("Fecha");
                    header.add("Canal");
                    header.add("Importe(CUC)");
                    header.add("Tipo");
                    data.add(header);
                    for(PortalNautaManager.RechargeDetail d:PortalWifiActivity.rechargeDetails){
                        List<String> row = new ArrayList<>();
                        row.add(d.fecha);
                        row.add(d.canal);
                        row.add(d.importe.replace("$","").replace(",","."));
                        row.add(d.tipo);
                        data.add(row);
                    }
                }
                else if(historyType.equals(PortalNautaManager.getHistoryFondoNH())){
                    // This type adds a fifth column, the office, after the recharge type.
                    title = "RechargeNHInfo";
                    folder_name = "Recargas Nauta Hogar";
                    List<String> header = new ArrayList<>();
                    header.add("Fecha");
                    header.add("Canal");
                    header.add("Importe(CUC)");
                    header.add("Tipo");
                    header.add("Oficina");
                    data.add(header);
                    for(PortalNautaManager.NHRechargeDetail d:PortalWifiActivity.nhRechargeDetails){
                        List<String> row = new ArrayList<>();
                        row.add(d.fecha);
                        row.add(d.canal);
                        row.add(d.importe.replace("$","").replace(",","."));
                        row.add(d.tipo);
                        row.add(d.oficina);
                        data.add(row);
                    }
                }

                // The file name wraps account and month in parentheses: account "user", title
                // "ConInfo" and month "03" give "(user)ConInfo(03)". The callback shows a success
                // toast on true and an error toast on false.
                new CsvExportTask(PortalWifiDetailsActivity.this, "("+account+")"+title+"("+month+")", data, folder_name, new BooleanCallback() {
                    @Override
                    public void onResult(Boolean args) {
                        if(args)
                            Utils.shownToast(PortalWifiDetailsActivity.this, "Guardado correctamente en la carpeta de descargas");
                        else
                            Utils.shownToast(PortalWifiDetailsActivity.this, "Error");
                    }
                }).execute();
            }
        });
    }

    /**
     * Each adapter receives the static list itself, so it shows whatever PortalWifiActivity holds
     * when this activity is created.
     */
    private void setupDetailsList(){
        detailsList = (RecyclerView) findViewById(R.id.detailsList);
        detailsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set and then bound to the same RecyclerView; all four branches follow
        // this order.
        if(historyType.equals(PortalNautaManager.getHistoryConnUrl())){
            connectionAdapter = new ConDetailAdapter(PortalWifiActivity.connDetails);
            connectionAdapter.openLoadAnimation();
            detailsList.setAdapter(connectionAdapter);
            connectionAdapter.bindToRecyclerView(detailsList);
        }else if(historyType.equals(PortalNautaManager.getHistoryTranferUrl())){
            transferAdapter = new TransferDetailAdapter(PortalWifiActivity.transferDetails);
            transferAdapter.openLoadAnimation();
            detailsList.setAdapter(transferAdapter);
            transferAdapter.bindToRecyclerView(detailsList);
        }else if(historyType.equals(PortalNautaManager.getHistoryRechargeUrl())){
            rechargeAdapter = new RechargeDetailAdapter(PortalWifiActivity.rechargeDetails);
            rechargeAdapter.openLoadAnimation();
            detailsList.setAdapter(rechargeAdapter);
            rechargeAdapter.bindToRecyclerView(detailsList);
        }else if(historyType.equals(PortalNautaManager.getHistoryFondoNH())){
            rechargeNHAdapter = new NHRechargeDetailAdapter(PortalWifiActivity.nhRechargeDetails);
            rechargeNHAdapter.openLoadAnimation();
            detailsList.setAdapter(rechargeNHAdapter);
            rechargeNHAdapter.bindToRecyclerView(detailsList);
        }
    }


    /**
     * Home sets a cancelled result and finishes, returning true so the event is consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back reports the same cancelled result as the home button.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
