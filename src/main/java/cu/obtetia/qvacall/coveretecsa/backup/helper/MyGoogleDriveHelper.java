package cu.obtetia.qvacall.coveretecsa.backup.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.backup.BackupActivity;
import cu.obtetia.qvacall.coveretecsa.backup.GoogleDriveFileHolder;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.ExportTask;
import cu.obtetia.qvacall.coveretecsa.backup.interfaces.BackupInterface;
import cu.obtetia.qvacall.coveretecsa.backup.interfaces.DriveTask;
import cu.obtetia.qvacall.coveretecsa.backup.parser.ImportTask;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

public class MyGoogleDriveHelper {

    public static final String ZIP_MIMETYPE = "application/zip";
    /**
     * Serves as both the local zip name and the Drive file name that uploads replace and downloads
     * search for.
     */
    public static final String FILE_SETTING_NAME = "settings.zip";
    public static final int RC_SIGN_IN = 25268;


    public static void exportPrefThenUpload(final Context context){
        String storagePath = BackupActivity.getStorageLocation(context);
        BackupActivity.DIR = new File(storagePath);
        // The export and upload run only while the changed flag is set. The flag is cleared only
        // after a successful upload, so a failed upload leaves it set and a later call tries
        // again.
        if(Preferences.getPrefChageStatus(context)) {
            new ExportTask(new ProgressDialog(context), null,107, new BackupInterface() {
                @Override
                public void onSucces(String msg) {
                    // The upload starts only after the export has reported success.
                    preUploadRequeriments(context);
                }

                @Override
                public void onError(String msg) {

                }
            }).execute();
        }else{
            Utils.shownToast(context,"Sus preferencias no han cambiado desde la última sincronización");
        }
    }

    /**
     * Downloads settings.zip from the .qvacall Drive folder, unzips it, restores the bundled
     * license when allowed, then imports the newest save of each type.
     */
    public static void syncMethod(final Activity context) {

        Utils.shownToast(context,"Permiso ya concedido, trabajando en segundo plano");
        preDownloadRequeriments(context, new DriveTask() {
            @Override
            public void onSucces(String folderid, String msg) {
                //descomprimir el zip descargado
                File sourceLocation = new File(context.getExternalFilesDir(null), "Downloaded" + FILE_SETTING_NAME);
                File targetLocation = new File(context.getExternalFilesDir(null), "qvacall_backup");
                // The folder is created so that SelectLatestOnly gets an array from listFiles().
                // It is not emptied first, so files left over from an earlier upload also take
                // part in the newest-per-type selection.
                if(!targetLocation.exists()){
                    targetLocation.mkdir();
                }
                // Unzipping targets the external files root, while the restore below reads
                // qvacall_backup. The archive entries are therefore expected to land inside that
                // folder.
                if (AndroidUtils.unzip(context.getExternalFilesDir(null).getAbsolutePath(),sourceLocation)) {
                    Utils.shownToast(context, "Descompacto bien");
                    File fileLic = new File(context.getExternalFilesDir(null) + "/qvacall_backup/", "lic_000.xml");
                    if (fileLic.exists()) {
                        String appLic = Utils.GetFileLic(fileLic);
                        if (appLic != null) {
                            // A downloaded license is saved only if it validates, and only when
                            // there is no current license or the current one may be replaced.
                            if (LicenseManager2.isValidLicense(context, appLic))
                                if (!LicenseManager2.isLicensed(context) || LicenseManager2.canReplaceLicense(context)) {
                                    NotificationHelper.notifyLicenseRestore(context);
                                    LicenseManager2.saveLicense(context, "qvacal", appLic);
                                    Utils.generateFileLic(appLic);
                                }
                        }
                    }
                    //proceso de importacion y restauración
                    importLatestSavesOfEach(context,targetLocation);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });

    }

    /**
     * Returns at most one file per type: the one with the largest trailing timestamp. The result
     * follows the order of the type list, not the file order.
     */
    public static ArrayList<File> SelectLatestOnly(Context context, File DIR){
        //buscar últimas (más recientes) salvas de cada tipo.
        //NOTA: si el usuario salva ahora y luego la ronda siguiente o en otro tiempo de la app desea restaurar el error es que tendría
        //mezclados datos de distintos tiempos en su app
        File[] doc=DIR.listFiles();
        File latest = null;
        ArrayList<File> list = new ArrayList<>();
        ArrayList<TYPESAVE> listings = new ArrayList<>();
        listings.add(TYPESAVE.TYPE_QVACALL_SETTINGS);
        listings.add(TYPESAVE.TYPE_BIRSTDAY);
        listings.add(TYPESAVE.TYPE_SECURITY);
        listings.add(TYPESAVE.TYPE_BLOCK);
        //agregar conf para  compartir logs y sms
        if(Preferences.isDrivePrivateDataEnable(context)){
            listings.add(TYPESAVE.TYPE_CALL_LOG);
            listings.add(TYPESAVE.TYPE_SMS);
        }

        for (TYPESAVE typesave : listings){
            // Reset for each type so a file from the previous type is never carried over.
            latest = null;
            for (File f : doc) {
                String[] typePref = f.getName().split("_");
                // Matching uses the first underscore-separated token against the enum's toString()
                // value, not its constant name. So "blocknumber_..." matches TYPE_BLOCK, and
                // "lic_000.xml" matches no type and is never selected.
                if (typePref[0].equals(typesave.toString())) {
                    // The timestamp is the segment after the last underscore, without ".xml". For
                    // example, "qvacall_prefs_1500.xml" splits into ["qvacall", "prefs",
                    // "1500.xml"], giving 1500. A file whose prefix matches but whose last segment
                    // is not a plain number makes Long.parseLong throw NumberFormatException.
                    long secIni = Long.parseLong(typePref[typePref.length - 1].replace(".xml", ""));
                    long secLatest = 0;
                    if (latest != null) {
                        String[] pLatest = latest.getName().split("_");
                        secLatest = Long.parseLong(pLatest[pLatest.length - 1].replace(".xml", ""));
                        // The comparison is strict, so with equal timestamps the file that came
                        // first in listFiles() order is kept.
                        if (secIni > secLatest) {
                            latest = f;
                        }
                    } else {
                        latest = f;
                    }
                }
            }
            // A type with no matching file is skipped, so the list may be empty.
            if(latest!=null)
                list.add(latest);
        }


        return list;
    }

    public static void importLatestSavesOfEach(Context context,File DIR) {
        //restaurar ultimas salvas de cada tipo.

        ArrayList<File> latestSaves = SelectLatestOnly(context,DIR);

        if (latestSaves.size()>0){
            for (File f : latestSaves) {
                new ImportTask(new ProgressDialog(context), f, 100);
            }
        }

    }

    /**
     * Chains three steps: find the folder, download the zip, then notify the listener. With no
     * signed-in account, only a toast is shown and the listener is never called.
     */
    public static void preDownloadRequeriments(final Context context, final DriveTask listener){
        final DriveServiceHelper driveHelper =connect2Drive(context);
        if(driveHelper!=null){
            searchQvacalDriveFolder(driveHelper, new DriveTask() {
                @Override
                public void onSucces(String id, String msg) {
                    downloadZip(context,driveHelper,id, new DriveTask() {
                        @Override
                        public void onSucces(String id, String msg) {
                            Utils.shownToast(context,msg);
                            if(listener!=null)
                                listener.onSucces(id,msg);
                        }

                        @Override
                        public void onError(String msg) {
                            if(listener!=null)
                                listener.onError(msg);
                            Utils.shownToast(context,msg);
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    Utils.shownToast(context,msg);
                    if(listener!=null)
                        listener.onError(msg);
                }
            });//mirar primero si existe la carpeta ya creada
        }else {
            Utils.shownToast(context,"No se ha encontrado cuenta de google.");
        }


    }

    /**
     * Order matters here: the copy step below empties qvacall_backup, so the license file has to
     * be written after it or it would be deleted before zipping. The zip is built last, from
     * whatever the folder holds at that point, and is then uploaded into the .qvacall Drive
     * folder.
     */
    public  static void preUploadRequeriments(final Context context){

        File file = new File(context.getExternalFilesDir(null), FILE_SETTING_NAME);
        //elegir backup dependiendo de preferencias
        if(Preferences.isFullDriveSave(context)) {
            copyAllSaves(context, new File(BackupActivity.getStorageLocation(context)));
        }else {
            copyLatestSavesOnly(context, new File(BackupActivity.getStorageLocation(context)));
        }


        //guardar licencia con salvas para compartir
        if(LicenseManager2.isLicensed(context)) {
            String lic = LicenseManager2.getLicense(context,Utils.APPCODE);
            // Same folder and name that syncMethod looks for after unzipping.
            File licFile = new File(context.getExternalFilesDir(null) + "/qvacall_backup/", "lic_000.xml");
            try {
                if(licFile.exists())
                    licFile.delete();
                OutputStreamWriter outWriter = new OutputStreamWriter(new FileOutputStream(licFile));
                outWriter.write(lic);
                outWriter.flush();
                outWriter.close();
            }catch (Exception e) {
                // A failure here is only logged; the upload continues without the license file.
                Log.e("Ficheros", "Error al escribir fichero a tarjeta SD");
            }
        }

        // This writes to the same settings.zip that updateZipFile falls back to when it is passed
        // a null file, as it is below.
        if(AndroidUtils.zipPath(context, context.getExternalFilesDir(null) + "/qvacall_backup/", file.getPath())) {
            final DriveServiceHelper driveHelper =connect2Drive(context);
            if(driveHelper!=null){
                createQvacalDriveFolder(driveHelper, new DriveTask() {
                    @Override
                    public void onSucces(String id, String msg) {
                        updateZipFile(context, driveHelper, id, null, new DriveTask() {
                            @Override
                            public void onSucces(String id, String msg) {
                                Utils.shownToast(context, msg);
                                NotificationHelper.showDriveBackupNotification(context);
                                // Cleared only here, so the next export is skipped until
                                // preferences change again.
                                Preferences.setPrefChageStatus(context, false);
                                //subir salva correctamente
                            }

                            @Override
                            public void onError(String msg) {
                                Utils.shownToast(context,msg);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        Utils.shownToast(context,msg);
                    }
                });//mirar primero si existe la carpeta ya creada
            }else {
                Utils.shownToast(context,"No se ha encontrado cuenta de google.");
            }
        }else {
            Utils.shownToast(context,"Fallo preparar el Zip antes de subirlo");
        }

    }


    /**
     * Returns null when no Google account is signed in. The DRIVE_FILE scope limits access to
     * files this app created or opened.
     */
    public static DriveServiceHelper connect2Drive(Context context){
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        DriveServiceHelper driveServiceHelper = null;
        if(account!=null) {
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(
                            context, Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(account.getAccount());
            Drive googleDriveService = new Drive.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName("qvacall")
                    .build();
            driveServiceHelper = new DriveServiceHelper(googleDriveService);
        }
        return driveServiceHelper;
    }

     /**
      * A null file means the default settings.zip. The listener is called on success only when
      * Drive returns a non-null id.
      */
     public static void uploadZipFile(final Context context, DriveServiceHelper driveHelper, @Nullable String folderId, @Nullable File file, final DriveTask listener){
        File zipFile;
        if(file==null){
            zipFile = new File(context.getExternalFilesDir(null), FILE_SETTING_NAME);
        }else{
            zipFile = file;
        }
        try {
            driveHelper.createZipFile(zipFile, folderId)
                    .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                        @Override
                        public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                            if (googleDriveFileHolder.getId() != null) {
                                //subido correctamente
                                if (listener != null)
                                    listener.onSucces(googleDriveFileHolder.getId(), "Subido correctamente a Drive");

                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (listener != null)
                                listener.onError(e.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Treats a result with a null name as "not found" and only then creates ".qvacall". Either way
     * the listener receives the folder id.
     */
    public static void createQvacalDriveFolder(final DriveServiceHelper driveHelper, final DriveTask listener) {
        driveHelper.searchFolder(".qvacall")
                .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                        if(googleDriveFileHolder.getName()==null){
                            //si no existe la creo
                            driveHelper.createFolder(".qvacall", null)
                                    .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                                        @Override
                                        public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                                            if(googleDriveFileHolder.getId()!=null){
                                                if(listener!=null)
                                                    listener.onSucces(googleDriveFileHolder.getId(),"creada carpeta de qvacall");
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if(listener!=null)
                                                listener.onError(e.getMessage());
                                        }
                                    });
                        }else{
                            if(listener!=null)
                                listener.onSucces(googleDriveFileHolder.getId(),"carpeta de qvacall ya existe");
                        }
                    }
                });
    }


    /**
     * Looks the file up by name and MIME type. If it exists, its content is replaced under the
     * same Drive id; otherwise it is created in folderid. This keeps one settings.zip instead of
     * adding duplicates.
     */
    public static void updateZipFile(final Context context, final DriveServiceHelper driveHelper, @Nullable String folderid, @Nullable File file, final DriveTask listener){
        Utils.shownToast(context,"Subiendo....");

        final File finalFile;
        if(file==null){
            finalFile = new File(context.getExternalFilesDir(null), FILE_SETTING_NAME);
        }else{
            finalFile = file;
        }
        driveHelper.searchFile(finalFile.getName(),ZIP_MIMETYPE)
                .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(final GoogleDriveFileHolder googleDriveFileHolder) {
                        if(googleDriveFileHolder.getId()==null){
                            //si no existe lo escribo
                            uploadZipFile(context, driveHelper, folderid, finalFile, new DriveTask() {
                                @Override
                                public void onSucces(String fid, String msg) {
                                    //subido correctamente
                                    if (listener != null)
                                        listener.onSucces(fid, msg);
                                }

                                @Override
                                public void onError(String msg) {
                                    if (listener != null)
                                        listener.onError(msg);
                                }
                            });
                        }else{
                            driveHelper.updateZipFile(googleDriveFileHolder.getId(),finalFile)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            if(listener!=null)
                                                listener.onSucces(googleDriveFileHolder.getId(),"actualizado correctamente sus salvas en Drive");
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if(listener!=null)
                                                listener.onError(e.getMessage());
                                        }
                                    });
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(listener!=null)
                            listener.onError(e.getMessage());
                    }
                });
    }


    /**
     * Read-only counterpart of createQvacalDriveFolder: a missing folder is reported as an error
     * and nothing is created.
     */
    public static void searchQvacalDriveFolder(final DriveServiceHelper driveHelper, final DriveTask listener){
        driveHelper.searchFolder(".qvacall")
                .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                        if(googleDriveFileHolder.getName()==null){
                            if(listener!=null)
                                listener.onError("No hay salvas en Google Drive");
                        }else{
                            if(listener!=null)
                                listener.onSucces(googleDriveFileHolder.getId(),"Carpeta de qvacall encontrada");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if(listener!=null)
                            listener.onError("No se pudo conectar con Google Drive");
                    }
                });
    }

    //copia la ultima salva de cada tipo
    public static Boolean copyLatestSavesOnly(Context context, File src) {
        // When the source is missing, the destination is left untouched.
        if (!src.exists()) {
            return false;
        }
        File dest = new File(context.getExternalFilesDir(null), "qvacall_backup");
        try {
            // Only plain files and empty subfolders are removed, because File.delete() fails on a
            // non-empty directory.
            if (dest.exists()) {
                //eliminar antes todos los existentes
                File[] delete = dest.listFiles();
                if(delete.length>0){
                    for (File del: delete) {
                        del.delete();
                    }
                }
            }else{
                dest.mkdir();
            }
        }catch (Exception e){
        }

        // Uses the same per-type selection as the restore, so the private-data preference applies
        // here too.
        ArrayList<File> latestSaves =SelectLatestOnly(context,src);
        for (File toCopy :latestSaves) {
            File destFile = new File(dest, toCopy.getName());
            try {
                Utils.copyFile(new FileInputStream(toCopy), new FileOutputStream(destFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Copying stops at the first failure; files already copied stay in the
                // destination.
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    //copia todas las salvas existentes
    public static Boolean copyAllSaves(Context context, File src) {
        if (!src.exists()) {
            return false;
        }
        File dest = new File(context.getExternalFilesDir(null), "qvacall_backup");
        try {
            if (dest.exists()) {
                //eliminar antes todos los existentes
                File[] delete = dest.listFiles();
                if(delete.length>0){
                    for (File del: delete) {
                        del.delete();
                    }
                }
            }else{
                dest.mkdir();
            }
        }catch (Exception e){
        }
        // Copies every entry in the source, including older saves and files that match no save
        // type.
        File[] copys = src.listFiles();
        for (File toCopy :copys) {
            File destFile = new File(dest, toCopy.getName());
            try {
                Utils.copyFile(new FileInputStream(toCopy), new FileOutputStream(destFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }



    /**
     * Saves the Drive file as "Downloaded" plus FILE_SETTING_NAME, so the local upload zip is not
     * overwritten. On success the listener receives the Drive file id.
     */
    public static void downloadZip(final Context context, final DriveServiceHelper driveHelper, @Nullable String folderid, final DriveTask listener){

        driveHelper.searchFile(MyGoogleDriveHelper.FILE_SETTING_NAME,MyGoogleDriveHelper.ZIP_MIMETYPE)
                .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(final GoogleDriveFileHolder googleDriveFileHolder) {
                        // A null id means no file with that name and MIME type was found.
                        if(googleDriveFileHolder.getId()!=null){
                            final String fileId = googleDriveFileHolder.getId();
                            final File file = new File(context.getExternalFilesDir(null),"Downloaded" + MyGoogleDriveHelper.FILE_SETTING_NAME );
                            driveHelper.downloadFile(file,fileId).addOnSuccessListener(new OnSuccessListener<Void>() {

                                public void onSuccess(Void aVoid) {
                                if(listener!=null)
                                    listener.onSucces(googleDriveFileHolder.getId(),"Salva descargada");
                                }
                            });
                        }else{
                            if(listener!=null)
                                listener.onError("Salva no encontrada");
                        }

                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        if(listener!=null)
                            listener.onError("No se pudo conectar a Drive");
                    }
                });
    }


    /**
     * Each stringValue is the file-name prefix before the first underscore that SelectLatestOnly
     * matches on. Renaming one stops existing saves of that type from being found.
     */
    public enum TYPESAVE {
        //name(text , number)
        TYPE_QVACALL_SETTINGS("qvacall",0),
        TYPE_CALL_LOG("calllogs", 1),
        TYPE_SMS("messages",2),
        TYPE_SECURITY("security",3),
        TYPE_BIRSTDAY("birstday",4),
        TYPE_BLOCK("blocknumber",5);

        private String stringValue;
        private int intValue;
        //Constructor to convert int and string value
        TYPESAVE(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

}
