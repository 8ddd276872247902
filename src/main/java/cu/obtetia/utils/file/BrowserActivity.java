package cu.obtetia.utils.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cu.obtetia.qvacall.R;

/**
 * Picks a file: lists the folders and the files with the given extension under the start folder;
 * a folder opens, a file is handed back to the caller as the result path.
 */
public class BrowserActivity extends Activity {

    public static final int REQUEST_CODE = 4321;
    private static final String EXTRA_EXTENSION = "extension";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_SHOW_HIDDEN = "show_hidden";
    private static final String EXTRA_START = "start";
    private static final String EXTRA_RESULT = "path";

    private File current;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, String extension, int iconRes, boolean showHidden, String startPath) {
        return new Intent(context, BrowserActivity.class)
                .putExtra(EXTRA_EXTENSION, extension)
                .putExtra(EXTRA_ICON, iconRes)
                .putExtra(EXTRA_SHOW_HIDDEN, showHidden)
                .putExtra(EXTRA_START, startPath);
    }

    public static String getResultPath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setTitle(R.string.browser_title);
        ListView list = findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, R.layout.list_item_simple);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picked = entries.get(position);
                if (picked.isDirectory()) {
                    show(picked);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, picked.getAbsolutePath()));
                    finish();
                }
            }
        });
        show(new File(getIntent().getStringExtra(EXTRA_START)));
    }

    @Override
    public void onBackPressed() {
        File parent = current.getParentFile();
        if (parent != null && parent.canRead()) show(parent);
        else super.onBackPressed();
    }

    private void show(File folder) {
        current = folder;
        entries.clear();
        adapter.clear();
        String extension = "." + getIntent().getStringExtra(EXTRA_EXTENSION);
        boolean showHidden = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (!showHidden && f.isHidden()) continue;
            if (f.isDirectory()) entries.add(f);
        }
        for (File f : files) {
            if (!showHidden && f.isHidden()) continue;
            if (f.isFile() && f.getName().endsWith(extension)) entries.add(f);
        }
        for (File f : entries) adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
    }
}
