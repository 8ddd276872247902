package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

import java.util.Date;

/**
 * One account listed by a global balance query ("La consulta de saldo ... Cuenta"): its name,
 * number and available balance, the bank, and when the message was received. OperationLists keeps
 * one per number, the most recent.
 */
public class CardAccount {
    String name;
    String number;
    Double saldoDisponible;
    Operation.TipoBanco tipoBanco;
    Date date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Double getSaldoDisponible() {
        return saldoDisponible;
    }

    public void setSaldoDisponible(Double saldoDisponible) {
        this.saldoDisponible = saldoDisponible;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
