/*
 * Groups PlanStandar entries into four lists, sms, voz, bolsa and internet, each starting empty;
 * PlanStandar holds two long, three float, one int and one boolean field.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import java.util.ArrayList;
import java.util.List;

public class PLanesHolder {
    public class PlanStandar{
        long date;
        long end;
        float cant;
        float remaind;
        float desc;
        int vig;
        boolean complete;
    }
    List<PlanStandar> sms = new ArrayList<>();
    List<PlanStandar> voz = new ArrayList<>();
    List<PlanStandar> bolsa = new ArrayList<>();
    List<PlanStandar> internet = new ArrayList<>();
}
