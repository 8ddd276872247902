/*
 * Restores accounts and stored records from a protected one-line backup. The line is passed
 * through LicenseManager2.floatingWindowPref with the LicenseManager passkey bytes, and the result
 * is parsed as a JSON SecurityModel. The three credential lists go to their managers, and each
 * non-null record list is inserted item by item through its model's add method.
 */
package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelCredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.NautaCredentialsManager;
import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Bank;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.NautaTemp;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Notas;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.PROPIA;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RMovil;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;
import cu.obtetia.qvacall.coveretecsa.backup.utils.SecurityModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class SecurityParser extends Parser {
    public static final String NAME = "security_settings";
    public static final int NAMEID = R.string.securitysettings;
    public SecurityParser(Context context, ImportTask task) {
        super(context, task);
        this.fileType=true;
    }

    @Override
    public void fileTypeProcess(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        // Only the first line is read, so the backup must keep its whole payload on one line.
        String line = in.readLine();
        in.close();
        // If the transform throws, the exception is logged and the method returns before any
        // credential or record is written.
        try {
            line = LicenseManager2.floatingWindowPref(line, LicenseManager.passkey().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (line != null) {
            Gson gson=new Gson();
            SecurityModel security=gson.fromJson(line, SecurityModel.class);
            // Only the MiCubacel list is null-checked; the Wi-Fi and Nauta lists go to their
            // managers exactly as Gson produced them.
            List<Credential> micubacel=security.getMiCubacelAccounts();
            if(micubacel!=null)
                MiCubacelCredentialsManager.add(micubacel);
            CredentialsManager.add(security.getWifiAccounts());
            NautaCredentialsManager.add(security.getNautaAccounts());

            // Each record list below is skipped when absent from the JSON. Its items are added
            // with no existence check in this method, so restoring the same backup twice passes
            // every item to Add again.
            if(security.getRmovils()!=null){
                List<RMovil> rMovils=security.getRmovils();
                for (RMovil rMovil : rMovils) {
                    RMovil.Add(context,rMovil);
                }
            }
            if(security.getRnautas()!=null){
                List<RNauta> rNautas=security.getRnautas();
                for (RNauta rNauta : rNautas) {
                    RNauta.Add(context,rNauta);
                }
            }
            if(security.getNautatemps()!=null){
                List<NautaTemp> NautaTemps=security.getNautatemps();
                for (NautaTemp NautaTemp : NautaTemps) {
                    NautaTemp.Add(context,NautaTemp);
                }
            }
            if(security.getNotas()!=null){
                List<Notas> notass=security.getNotas();
                for (Notas notas : notass) {
                    Notas.Add(context,notas);
                }
            }
            if(security.getPropias()!=null){
                List<PROPIA> propiias=security.getPropias();
                for (PROPIA propia : propiias) {
                    PROPIA.Add(context,propia);
                }
            }
            // Unlike BlockNumberParser, blocks and exceptions are added as stored in the backup:
            // block ids are not reset and exceptions keep their original block_id values.
            if(security.getBlocks()!=null){
                List<BlockCallModel> blocks=security.getBlocks();
                for (BlockCallModel block : blocks) {
                    BlockCallModel.add(context,block);
                }
            }
            if(security.getBlocksExcep()!=null){
                List<BlockExceptsModel> blocksExcep=security.getBlocksExcep();
                for (BlockExceptsModel blockExceptsModel : blocksExcep) {
                    BlockExceptsModel.add(context,blockExceptsModel);
                }
            }
            if(security.getBank()!=null){
                List<Bank>banks=security.getBank();
                for (Bank bank: banks) {
                    Bank.Add(context,bank);
                }
            }

        }
    }


}
