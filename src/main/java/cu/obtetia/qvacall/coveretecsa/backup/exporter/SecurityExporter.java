/*
 * Collects stored accounts from the three credential managers, several database-backed lists and
 * the call-block rules and exceptions into one SecurityModel. It serializes that model to JSON
 * with Gson, encrypts the text with LicenseManager2.encrypt keyed by LicenseManager.passkey(), and
 * writes the result to the path from Exporter.export(). Unlike the other JSON exporters here, the
 * file content is not plain JSON. Crypto failures propagate as the declared checked exceptions.
 * The path is kept for getExportedFilenames.
 */
package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.content.Context;

import com.google.gson.Gson;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelCredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.NautaCredentialsManager;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecurityExporter extends Exporter
{
    public static final String NAME = "security_settings";
    public static final int NAMEID = R.string.securitysettings;
    public static final int ID = 1018;

    private Context context;
    private String filename;

    public SecurityExporter(ExportTask exportTask)
    {
        super(exportTask);
        context = exportTask.getContext();
    }

    @Override
    protected int export(String filename) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        this.filename = filename;
        final SecurityModel sm = new SecurityModel();
        sm.setWifiAccounts(CredentialsManager.get());
        sm.setNautaAccounts(NautaCredentialsManager.get());
        sm.setMiCubacelAccounts(MiCubacelCredentialsManager.get());
        sm.setNautatemps(NautaTemp.GetAll());
        sm.setRmovils(RMovil.GetAll(context));
        sm.setRnautas(RNauta.GetAll(context));
        sm.setNotas(Notas.GetAll(context));
        sm.setPropias(PROPIA.GetAll(context));
        sm.setBank(Bank.GetAll(context));
        // Both block lists use getAllUnorder here, whereas BlockNumberExporter reads the rules
        // with getAll.
        sm.setBlocks(BlockCallModel.getAllUnorder(context));
        sm.setBlocksExcep(BlockExceptsModel.getAllUnorder(context));
        final Gson gson = new Gson();
        // The key bytes come from String.getBytes with the platform default charset. The String
        // returned by encrypt is what reaches the file, so the saved content turns back into JSON
        // only by decrypting with the same key.
        final String json = LicenseManager2.encrypt(gson.toJson(sm), LicenseManager.passkey().getBytes());
        // Truncates any existing file at the path and encodes with the platform default charset.
        final OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(filename)));
        osw.write(json);
        osw.flush();
        osw.close();

        return 7;
    }

    @Override
    public String[] getExportedFilenames()
    {
        return new String[]{filename};
    }

    @Override
    public boolean isEncrypted()
    {
        return true;
    }
}
