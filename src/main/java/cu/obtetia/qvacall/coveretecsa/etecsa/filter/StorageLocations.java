/*
 * Finds storage locations on an Android device in two independent ways: getMountedVolumes parses
 * the output of the mount command, and getStoragePaths reads the storage environment variables.
 * Neither method keeps state, and both return path strings without checking that the paths exist.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.filter;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class StorageLocations {
    private static final Pattern SLASH = Pattern.compile("/");

    public static List<String> getMountedVolumes() {
        List<String> volumes = new ArrayList<>();
        String output = "";
        // Any failure to run or read the command is printed and leaves output empty, so the method
        // then returns an empty list.
        try {
            final Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            process.waitFor();
            final InputStream in = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                String s = new String(buffer, 0, read);
                output += s;
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (String line : output.split("\n")) {
            // Do not find the application asec partition.
            if (!line.toLowerCase(Locale.US).contains("asec") &&
                    line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                for (String part : line.split(" ")) {
                    if (part.startsWith("/") && !part.toLowerCase(Locale.US).contains("vold"))
                        volumes.add(part);
                }
            }
        }
        return volumes;
    }

    public static String[] getStoragePaths() {
        // Final set of paths
        final Set<String> rv = new HashSet<>();

        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");

        // Try the normal way
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            if (TextUtils.isEmpty(rawExternalStorage))
                rv.add("/storage/sdcard0");
            else
                rv.add(rawExternalStorage);
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            final String rawUserId;
            // Below API 17 no user id is appended. Otherwise the last segment of the external
            // storage directory is used when it parses as an integer, so /storage/emulated/0 gives
            // user id 0 and the path EMULATED_STORAGE_TARGET/0.
            if (Build.VERSION.SDK_INT < 17) {
                rawUserId = "";
            } else {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = SLASH.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignore) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }

            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }

        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            // SECONDARY_STORAGE may list several paths joined by the platform path separator.
            String[] rawSecondaryStorages = rawSecondaryStorage.split(File.pathSeparator);
            Collections.addAll(rv, rawSecondaryStorages);
        }

        return rv.toArray(new String[rv.size()]);
    }
}
