package cu.obtetia.qvacall.coveretecsa.backup.helper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;

import cu.obtetia.qvacall.coveretecsa.backup.GoogleDriveFileHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's Google Drive service helper (the Drive v3 files calls: search by name,
 * create a folder, create/update/download a file). Google Drive is a sign-in service: this plain
 * stand-in keeps the files it is handed in a local folder (FOLDER), one sub-folder per Drive
 * folder; ids are paths relative to that folder. It is only built once an account is signed in.
 */
public class DriveServiceHelper {

    public static File FOLDER = new File(System.getProperty("java.io.tmpdir"), "drive");
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public DriveServiceHelper(Drive driveService) {
    }

    public Task<GoogleDriveFileHolder> searchFolder(final String folderName) {
        return Tasks.call(EXECUTOR, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() {
                return holder(find(FOLDER, folderName, true));
            }
        });
    }

    public Task<GoogleDriveFileHolder> createFolder(final String folderName, final String folderId) {
        return Tasks.call(EXECUTOR, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() throws IOException {
                File folder = new File(folderId == null ? FOLDER : new File(FOLDER, folderId), folderName);
                if (!folder.isDirectory() && !folder.mkdirs())
                    throw new IOException("No se pudo crear la carpeta " + folderName);
                return holder(folder);
            }
        });
    }

    public Task<GoogleDriveFileHolder> searchFile(final String fileName, String mimeType) {
        return Tasks.call(EXECUTOR, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() {
                return holder(find(FOLDER, fileName, false));
            }
        });
    }

    public Task<GoogleDriveFileHolder> createZipFile(final File file, final String folderId) {
        return Tasks.call(EXECUTOR, new Callable<GoogleDriveFileHolder>() {
            @Override
            public GoogleDriveFileHolder call() throws IOException {
                File folder = folderId == null ? FOLDER : new File(FOLDER, folderId);
                folder.mkdirs();
                File target = new File(folder, file.getName());
                copy(file, target);
                return holder(target);
            }
        });
    }

    public Task<Void> updateZipFile(final String fileId, final File file) {
        return Tasks.call(EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                copy(file, new File(FOLDER, fileId));
                return null;
            }
        });
    }

    public Task<Void> downloadFile(final File targetFile, final String fileId) {
        return Tasks.call(EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                copy(new File(FOLDER, fileId), targetFile);
                return null;
            }
        });
    }

    private static File find(File dir, String name, boolean folder) {
        File[] files = dir.listFiles();
        if (files == null)
            return null;
        for (File f : files) {
            if (f.getName().equals(name) && f.isDirectory() == folder)
                return f;
            if (f.isDirectory()) {
                File found = find(f, name, folder);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static GoogleDriveFileHolder holder(File file) {
        GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
        if (file != null) {
            holder.setId(FOLDER.toURI().relativize(file.toURI()).getPath());
            holder.setName(file.getName());
        }
        return holder;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
