package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One measured stretch of mobile data use: the balance read when the measure starts, and on its
 * end the amount spent (the difference of the two balances). Times are epoch milliseconds; a row
 * whose end_date is still 0 is a measure not finished yet.
 */
@DatabaseTable(tableName = "stat_data")
public class StatData {

    /**
     * ORMLite assigns this on insert.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "start_date")
    private long start_date;

    @DatabaseField(columnName = "end_date")
    private long end_date;

    @DatabaseField(columnName = "duration")
    private long duration;

    @DatabaseField(columnName = "value")
    private float value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStart_date() {
        return start_date;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
