/*
 * Collects a period's operations split into credit and debit lists, with income and expense totals
 * and the month they belong to. The totals are set from outside; nothing here sums the lists.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

import java.util.ArrayList;
import java.util.Date;

public class Balance {
    /**
     * Both lists start empty, but the setters accept any list, including null.
     */
    ArrayList<Operation> creditList = new ArrayList<>();
    ArrayList<Operation> debitList = new ArrayList<>();
    Double ingresos, gastos;
    Date dateMonth;

    public ArrayList<Operation> getCreditList() {
        return creditList;
    }

    public void setCreditList(ArrayList<Operation> creditList) {
        this.creditList = creditList;
    }

    public ArrayList<Operation> getDebitList() {
        return debitList;
    }

    public void setDebitList(ArrayList<Operation> debitList) {
        this.debitList = debitList;
    }

    /**
     * Turns a null total into 0 and stores it, so callers never get null here; getGastos does the
     * same for expenses.
     */
    public Double getIngresos() {
        if (this.ingresos == null) {
            ingresos = 0D;
        }
        return ingresos;
    }

    public void setIngresos(Double ingresos) {
        this.ingresos = ingresos;
    }

    public Double getGastos() {
        if (this.gastos == null) {
            gastos = 0D;
        }
        return gastos;
    }

    public void setGastos(Double gastos) {
        this.gastos = gastos;
    }

    public Date getDateMonth() {
        return dateMonth;
    }

    public void setDateMonth(Date dateMonth) {
        this.dateMonth = dateMonth;
    }
}
