/*
 * Holds one access record: the bank concerned, when it happened and whether it succeeded, through
 * plain getters and setters with no checks.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

import java.util.Date;

public class Auths {
    Operation.TipoBanco tipoBanco;

    public Operation.TipoBanco getTipoBanco() {
        return tipoBanco;
    }

    public void setTipoBanco(Operation.TipoBanco tipoBanco) {
        this.tipoBanco = tipoBanco;
    }

    Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Boolean getSucces() {
        return succes;
    }

    public void setSucces(Boolean succes) {
        this.succes = succes;
    }

    /**
     * Boxed, so it stays null until setSucces is called.
     */
    Boolean succes;
}
