/*
 * Holds a list of Birthday records in one object; the getter and setter pass the same list
 * reference through without copying it.
 */
package cu.obtetia.qvacall.coveretecsa.backup.utils;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.util.List;

public class BirstdayModelHolder {
    private List<Birthday> list;
    /**
     * Leaves list null until setList is called.
     */
    public BirstdayModelHolder(){}
    public BirstdayModelHolder(List<Birthday> list){this.list=list;}
    public List<Birthday> getList() {
        return list;
    }

    public void setList(List<Birthday> list) {
        this.list = list;
    }
}
