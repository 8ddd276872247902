/*
 * Holds a bank choice and an operation-type choice, each starting at the same unknown value that
 * Operation uses as its own default.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

public class FILTER {
    Operation.TipoBanco bankFilter = Operation.TipoBanco.DESCONOCIDO;
    Operation.TipoOperacion operationFilter = Operation.TipoOperacion.DESCONOCIDA;

    public Operation.TipoBanco getBankFilter() {
        return bankFilter;
    }

    /**
     * No null check; any value, including null, is kept as given.
     */
    public void setBankFilter(Operation.TipoBanco bankFilter) {
        this.bankFilter = bankFilter;
    }

    public Operation.TipoOperacion getOperationFilter() {
        return operationFilter;
    }

    public void setOperationFilter(Operation.TipoOperacion operationFilter) {
        this.operationFilter = operationFilter;
    }
}
