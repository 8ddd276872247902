/*
 * Base class and registry for backup exporters, where each concrete exporter declares static NAME,
 * NAMEID and ID fields. Both the instance helpers and the static lookups read those fields by
 * reflection. A caller gets an instance from getById and calls export(), which ensures the backup
 * folder exists and builds a timestamped path. The subclass then writes to that path and reports
 * it through getExportedFilenames.
 */
package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.content.Context;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.BackupActivity;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Vector;

public abstract class Exporter {	
	public static class ExporterInfos {
		public int[] ids;
		public String[] names;
		
		public ExporterInfos(int[] ids, String[] names) {
			this.ids = ids;
			this.names = names;
		}
		
		public int length() {
			return this.ids != null ? this.ids.length : 0;
		}
	}
	
	/**
	 * getById takes the first class with a matching ID and getExporterInfos keeps this order;
	 * ContactsExporter is listed only when API_LEVEL exceeds 4.
	 */
	public static Vector<Class<?>> EXPORTERS = new Vector<>();
	static {
		EXPORTERS.add(CallLogExporter.class);
		EXPORTERS.add(SMSExporter.class);
		EXPORTERS.add(QvacallExporter.class);
		EXPORTERS.add(SecurityExporter.class);
		EXPORTERS.add(BirstdayExporter.class);
		EXPORTERS.add(BlockNumberExporter.class);
		if(BackupActivity.API_LEVEL > 4)
			EXPORTERS.add(ContactsExporter.class);
	}
	
	protected ExportTask exportTask;
	protected boolean canceled;
	private static final String S_DATE = "s date=\"";
	private static final String _COUNT = "\" count=\"";
	private static final String TAGS_END = "s>\n";
	private static final String XML_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
	protected static final String TAG_END_QUOTE = "\">\n";
	protected static final String TAG_END = ">\n";
	protected static final String ENDTAG_START = "</";
	
	public Exporter(ExportTask exportTask) {
		this.exportTask = exportTask;
		this.canceled = false;
	}
	
	public int export() throws Exception {
		if (!BackupActivity.DIR.exists()) {
            // mkdir creates only the last folder level, so the parent of DIR must already exist or
            // the export fails with the localized error.
            if (!BackupActivity.DIR.mkdir())
        		throw new Exception(exportTask.getContext().getString(R.string.error_couldnotcreatebackupfolder, BackupActivity.DIR.toString()));
        }
		// For CallLogExporter this yields DIR/calllogs_export_<millis>.xml; the .xml suffix is
		// added for every exporter, whatever format it writes.
		return this.export(BackupActivity.DIR.toString()+'/'+this.getContentName()+"_export_"+System.currentTimeMillis()+".xml");
	}
	
	protected abstract int export(String filename) throws Exception;
	
	public int getTranslatedContentName() {
		try {
			// getDeclaredField sees only fields declared on the runtime class. A subclass of a
			// concrete exporter that does not redeclare NAMEID therefore gets unknownName, and
			// NAME and ID fall back the same way.
			Field field = this.getClass().getDeclaredField("NAMEID");
			return field.getInt(null);
		} catch (Exception e) {
			return android.R.string.unknownName;
		} 
	}
	
	public String getContentName() {
		try {
			Field field = this.getClass().getDeclaredField("NAME");
			return (String)field.get(null);
		} catch (Exception e) {
			return "";
		}
	}
	
	public int getId() {
		try {
			Field field = this.getClass().getDeclaredField("ID");
			return field.getInt(null);
		} catch (Exception e) {
			return -1;
		} 
	}
	
	public void cancel() {
		this.canceled = true;
	}
	
	public abstract String[] getExportedFilenames();
	
	public boolean maybeIncomplete() {
		return false;
	}
	
	public String getIncompleteDataNames(Context context) {
		return context.getString(this.getTranslatedContentName());
	}
	
	/**
	 * What the parts that failed report; only an export of several parts has any.
	 */
	public String getRefusals() {
		return "";
	}
	
	public boolean isEncrypted(){
		return false;
	}
	
	/*
	 * Static methods
	 */
	
	public static Exporter getById(int id, ExportTask exportTask) {		
		if(id == 0)                                           
			return new EverythingExporter(exportTask);
		for (Class<?> exporterClass : EXPORTERS) {
			try {
				Field field = exporterClass.getDeclaredField("ID");
				if(field.getInt(null) == id) {
					// ID 0 never reaches this loop because it maps to EverythingExporter. Other
					// IDs need a public constructor taking an ExportTask. Any reflection failure
					// just skips that class, and null is returned if none matches.
					return (Exporter) exporterClass.getConstructor(ExportTask.class).newInstance(exportTask);
				}
			} catch (Exception e) {
				continue;
			} 
		}
		return null;
	}
	
	public static ExporterInfos getExporterInfos(Context context) {
		int[] ids = new int[EXPORTERS.size()];
		String[] names = new String[ids.length];
		
		for (int i = 0; i < ids.length; i++) {
			try {
				Class<?> c = EXPORTERS.get(i);
				Field idField = c.getDeclaredField("ID");
				ids[i] = idField.getInt(null);
				Field nameField = c.getDeclaredField("NAMEID");
				names[i] = context.getString(nameField.getInt(null));
			} catch (Exception e) {
				// On the first failure the loop stops, leaving later ids at 0 and names at null,
				// while length() still reports the full array size.
				break;
			}
		}
		return new ExporterInfos(ids, names);
	}
	
	public static void writeXmlStart(Writer writer, String name, int count) throws IOException {
		writer.write(XML_START);
		writer.write('<');
		writer.write(name);
		writer.write(Exporter.S_DATE);
		writer.write(Long.toString(System.currentTimeMillis()));
		writer.write(Exporter._COUNT);
		writer.write(Integer.toString(count));
		// With name "call" and count 3 this writes the XML declaration followed by <calls
		// date="<millis>" count="3">, because S_DATE supplies the plural s.
		writer.write(Exporter.TAG_END_QUOTE);
	}
	
	public static void writeXmlEnd(Writer writer, String name) throws IOException {
		writer.write(Exporter.ENDTAG_START);
		writer.write(name);
		writer.write(TAGS_END);
	}
}
