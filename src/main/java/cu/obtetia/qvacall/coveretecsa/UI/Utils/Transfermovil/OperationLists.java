/*
 * Groups stored operations into two maps, one for CUC and one for CUP, with a map of card
 * accounts, a list of access records and a last-query value. Each collection getter creates an
 * empty container on first use, so callers can add to the result directly.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

import java.util.ArrayList;
import java.util.HashMap;

public class OperationLists {
    HashMap<String, Operation> CUC;
    HashMap<String, Operation> CUP;

    HashMap<String, CardAccount> AccountCardList;
    ArrayList<Auths> accesControl;
    /**
     * Unlike the collections it has no lazy default, so getLastQuerry returns null until set.
     */
    Long lastQuerry;

    public ArrayList<Auths> getAccesControl() {
        if (this.accesControl == null) {
            this.accesControl = new ArrayList<>();
        }
        return accesControl;
    }

    public void setAccesControl(ArrayList<Auths> accesControl) {
        this.accesControl = accesControl;
    }

    public HashMap<String, Operation> getCUC() {
        if (this.CUC == null) {
            this.CUC = new HashMap<>();
        }
        return CUC;
    }

    public Long getLastQuerry() {
        return lastQuerry;
    }

    public void setLastQuerry(Long lastQuerry) {
        this.lastQuerry = lastQuerry;
    }

    /**
     * Setting null is allowed; the next getCUC call then replaces it with a fresh empty map.
     */
    public void setCUC(HashMap<String, Operation> CUC) {
        this.CUC = CUC;
    }

    public HashMap<String, Operation> getCUP() {
        if (this.CUP == null) {
            this.CUP = new HashMap<>();
        }
        return CUP;
    }

    public void setCUP(HashMap<String, Operation> CUP) {
        this.CUP = CUP;
    }

    public HashMap<String, CardAccount> getAccountCardList() {
        if (this.AccountCardList == null) {
            this.AccountCardList = new HashMap<>();
        }
        return AccountCardList;
    }

    public void setAccountCardList(HashMap<String, CardAccount> accountCardList) {
        AccountCardList = accountCardList;
    }
}
