/*
 * Restores birthday records from a backup file whose first line holds a JSON BirstdayModelHolder;
 * each listed Birthday is inserted through Birthday.Add using the parser's context.
 */
package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.content.Context;

import com.google.gson.Gson;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.utils.BirstdayModelHolder;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class BirstdayParser extends Parser {
    public static final String NAME = "birstday_settings";
    public static final int NAMEID = R.string.birstdaysettings;
    public BirstdayParser(Context context, ImportTask task) {
        super(context, task);
        // Sets the inherited fileType flag, as each parser here that overrides fileTypeProcess
        // also does.
        this.fileType=true;
    }

    @Override
    public void fileTypeProcess(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        // Only the first line is read, so the whole JSON must sit on one line; an empty file gives
        // null and imports nothing.
        String line = in.readLine();
        in.close();
        if (line != null) {
            //Use Gson for json parser
            Gson gson=new Gson();
            BirstdayModelHolder mh=gson.fromJson(line, BirstdayModelHolder .class);
            List<Birthday> birthdays=mh.getList();
            for (Birthday birthday : birthdays) {
                Birthday.Add(context, birthday);
            }
        }
    }
}
