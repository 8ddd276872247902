package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.content.Context;

import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads one backup file back. A parser whose fileType is set reads the whole file itself in
 * fileTypeProcess; the others get the XML written by the exporters through SAX. The parser for a
 * file is the one whose public static NAME, followed by "_export_", starts the file name.
 */
public abstract class Parser extends DefaultHandler {
    public static Vector<Class<?>> PARSERS = new Vector<>();
    static {
        PARSERS.add(CallLogParser.class);
        PARSERS.add(SettingsParser.class);
        PARSERS.add(QvacallParser.class);
        PARSERS.add(SecurityParser.class);
        PARSERS.add(BirstdayParser.class);
        PARSERS.add(BlockNumberParser.class);
    }

    protected Context context;
    protected ImportTask importTask;
    protected boolean fileType;

    public Parser(Context context, ImportTask task) {
        this.context = context;
        this.importTask = task;
        this.fileType = false;
    }

    public void fileTypeProcess(File file) throws IOException {
    }

    public void parse(File file) throws Exception {
        if (fileType)
            fileTypeProcess(file);
        else
            SAXParserFactory.newInstance().newSAXParser().parse(file, this);
    }

    /**
     * Null when no parser knows the file.
     */
    public static Parser getParser(Context context, File file, ImportTask task) {
        for (Class<?> parserClass : PARSERS) {
            try {
                String name = (String) parserClass.getDeclaredField("NAME").get(null);
                if (file.getName().startsWith(name + "_export_"))
                    return (Parser) parserClass.getConstructor(Context.class, ImportTask.class).newInstance(context, task);
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }
}
