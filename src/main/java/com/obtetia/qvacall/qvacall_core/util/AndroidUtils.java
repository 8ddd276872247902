/*
 * Static helpers for device, file and date work: detecting a two-SIM phone, rounding, zipping a
 * file or folder tree, unpacking an archive into a folder, turning day counts and dd-MM-yy text
 * into dates or day spans, asking for runtime permissions, and loading contact photos. The class
 * has no fields, so no state is kept between calls. zipPath first calls checkPermission and gives
 * up when it reports the storage permission missing, then either writes one entry itself or hands
 * a folder to the recursive addDirToZip. unzip runs each entry name through ensureInsideOutdir
 * before writing it, and daysFromToday builds a Calendar that daysBetween compares with today.
 */
package com.obtetia.qvacall.qvacall_core.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.callback.IndexClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class AndroidUtils {

    /**
     * Only API 23 and up can ask TelephonyManager for the phone count, so older devices report
     * false; a count of exactly 2 gives true, and a missing service also gives false.
     */
    public static Boolean hasDualSim(Context c){
        boolean dual = false;
        if(Build.VERSION.SDK_INT >= 23){
            TelephonyManager s = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if(s != null && s.getPhoneCount()==2){
                dual = true;
            }
        }
        return dual;
    }

    /**
     * new BigDecimal(double) takes the exact binary value and HALF_UP applies to that, so 2.675,
     * stored just below 2.675, gives 2.67 at two places. Negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Returns false without writing when checkPermission reports the storage permission missing
     * (its prompt then gets a null message) or when any step throws, and true once the archive is
     * closed.
     */
    public static boolean zipPath(Context context, String pathfile, String fileZip){
        if (checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, null)) {
            return false;
        }
        int BUFFER = 2048;
        File file = new File(pathfile);
        FileOutputStream dest = null;
        try {
            dest = new FileOutputStream(fileZip);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            if (file.isDirectory()) {
                // Paths are cut at the parent's length, so the folder keeps its own name: with
                // pathfile /sdcard/logs the file /sdcard/logs/a.txt becomes the entry /logs/a.txt.
                addDirToZip(out, file, file.getParent().length());
            } else {
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(pathfile);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                // A single file is stored under its last path segment only, with no folders.
                ZipEntry entry = new ZipEntry(getFileName(pathfile));
                entry.setTime(file.lastModified());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            }
            // Closing the zip stream finishes the archive; without it the archive is incomplete.
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Splits on '/' only, and Java drops trailing empty parts, so "a/b/" gives "b" while "/" gives
     * an empty array, hence the empty-string return.
     */
    public static String getFileName(String pathfile){
        String[] paths = pathfile.split("/");
        if(paths.length == 0 ) return "";
        return paths[paths.length-1];
    }

    /**
     * Walks depth first and passes the same basePathLength down, so every entry keeps its path
     * relative to the top folder's parent; empty subfolders add no entry because only files are
     * written.
     */
    private static void addDirToZip(ZipOutputStream out, File folder, int basePathLength) throws IOException {
        int BUFFER_SIZE = 2048;
        for (final File file : folder.listFiles()) {
            if (file.isDirectory()) {
                addDirToZip(out, file, basePathLength);
            } else {
                byte data[] = new byte[BUFFER_SIZE];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                BufferedInputStream origin = new BufferedInputStream(fi,
                        BUFFER_SIZE);
                ZipEntry entry = new ZipEntry(relativePath);
                entry.setTime(file.lastModified());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    /**
     * Returns true only after every entry is written; an IOException, including an entry rejected
     * by ensureInsideOutdir, stops the loop and returns false, leaving entries already written on
     * disk. outdir is joined to names by plain concatenation, so it needs a trailing separator to
     * act as a folder.
     */
    public static boolean unzip(String outdir, File zipFile){
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zEntry = null;
            byte[] buffer = new byte[1024];
            int count;
            while((zEntry = zipIs.getNextEntry()) != null){

                String fileName = zEntry.getName();
                ensureInsideOutdir(outdir, fileName);
                if(zEntry.isDirectory()){
                    File f = new File(outdir+fileName);
                    f.mkdirs();
                }else{
                    // The file is opened at outdir plus its name without creating parent folders,
                    // so its folder must already exist or come from an earlier directory entry,
                    // otherwise the open throws and unzip returns false.
                    FileOutputStream fos = new FileOutputStream(outdir+fileName);
                    // Reading a ZipInputStream returns -1 at the end of the current entry, so this
                    // copies one entry only.
                    while((count = zipIs.read(buffer))!=-1){
                        fos.write(buffer,0,count);
                    }
                    fos.close();
                    zipIs.closeEntry();
                }
            }
            zipIs.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getCanonicalPath folds away ".." segments: for outdir /data/out/ the entry ../x resolves to
     * /data/x and is rejected. When outdir lacks a trailing separator the check uses the folder up
     * to its last separator, and an empty outdir uses the current folder.
     */
    private static void ensureInsideOutdir(String outdir, String fileName) throws IOException {
        String baseDir = (outdir.isEmpty() || outdir.endsWith(File.separator))
                ? outdir : outdir.substring(0, outdir.lastIndexOf(File.separatorChar) + 1);
        String basePath = new File(baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
        String targetPath = new File(outdir + fileName).getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/outside/x from passing as a child
        // of /data/out.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry outside of target directory: " + fileName);
        }
    }

    /**
     * Reads a count such as "5 dias" or "5", adds that many 24-hour spans to now and formats the
     * date in the short style of the default locale; text that does not parse gives an empty
     * string.
     */
    public static String dateAfterDays(String dias){
        String date = "";
        try{
            String[] daysList = dias.split(" dias");
            Integer days = Integer.parseInt((dias.contains("dias"))? daysList[0] : dias);

            Calendar c = Calendar.getInstance();
            c.add(Calendar.HOUR, days*24);
            date = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(c.getTime());
        }catch(Exception e){

        }
        return date;
    }

    /**
     * A typed PIN as the int that the credential managers store, or null for text that is no int,
     * such as a PIN above 2147483647. Leading zeros are dropped, so "0123" gives 123.
     */
    public static Integer parsePin(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns a whole-day count between today and "dd-MM-yy" or "dd-MM-yyyy".
     * "yy" gets "20" in front. Past and future dates give the same count. Malformed input gives 0.
     */
    public static long daysFromToday(String date){
        Long difference = 0l;
        try{
            String[] daysList = date.split("-");
            Calendar c2 = Calendar.getInstance();
            if(daysList[2].length()==2){
                daysList[2] = "20"+daysList[2];
            }
            // Calendar months start at 0, so the month part 03 becomes index 2. The default
            // lenient Calendar rolls an out-of-range day into the next month instead of failing.
            c2.set(Integer.parseInt(daysList[2]),Integer.parseInt(daysList[1])-1,Integer.parseInt(daysList[0]));
            // The target keeps the current time of day, which daysBetween clears anyway.
            difference = daysBetween(Calendar.getInstance(), c2);
        }catch(Exception e){

        }
        return difference;
    }

    /**
     * Works on copies so the callers' Calendars stay untouched, zeroes the time of day on both in
     * their own time zones, then converts the absolute millisecond gap to days; TimeUnit.toDays
     * truncates, so a gap short of a whole 24 hours loses that day.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = Calendar.getInstance();
        date.setTimeZone(startDate.getTimeZone());
        date.setTimeInMillis(startDate.getTimeInMillis());

        Calendar endDate2 = Calendar.getInstance();
        endDate2.setTimeZone(endDate.getTimeZone());
        endDate2.setTimeInMillis(endDate.getTimeInMillis());

        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        endDate2.set(Calendar.HOUR_OF_DAY, 0);
        endDate2.set(Calendar.MINUTE, 0);
        endDate2.set(Calendar.SECOND, 0);
        endDate2.set(Calendar.MILLISECOND, 0);


        long end = endDate2.getTimeInMillis();
        long start = date.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toDays(Math.abs(end - start));
    }


    /**
     * Returns true when the permission is missing, not when it is granted; below API 23 it returns
     * false. It returns right after showing the prompt, without waiting for the user's answer. An
     * Activity gets a dialog whose listener requests the permission with request code 987, which
     * reaches the Activity's permission-result callback; any other Context gets only a toast.
     */
    public static boolean checkPermission(final Context context, final String permission, final String message) {
        if (Build.VERSION.SDK_INT >= 23) {
            if ( context.checkSelfPermission(permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                if(context instanceof Activity){
                    DialogHelper.getInstance().showDialog((Activity)context,"Información", message, "Solicitar", "Cancelar", new IndexClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(int index) {
                            List<String> requestPermissionsList = new ArrayList<>();
                            ((Activity)context).requestPermissions(new String[]{permission}, 987);
                        }
                    }, false);
                }else{
                    Toast.makeText(context, context.getString(R.string.permsactioncall), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }
        return false;
    }

    public static void showToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null URI gives null. Any Exception, a missing file included, falls back to the default
     * contact icon from resources, while an OutOfMemoryError leaves the result null.
     */
    public static Bitmap loadBitmap(Context context, String photo_uri){
        Bitmap imageBitmap = null;
        if(photo_uri==null) return null;
        try {
            imageBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photo_uri));
        } catch (FileNotFoundException e) {
            imageBitmap = AndroidUtils.decodeResource(context, AppPreferences.getDefaultContactIcon());
            e.printStackTrace();
        } catch (Exception e) {
            imageBitmap = AndroidUtils.decodeResource(context, AppPreferences.getDefaultContactIcon());
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return imageBitmap;
    }

    public static Bitmap decodeResource(Context context, int id){
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

}
