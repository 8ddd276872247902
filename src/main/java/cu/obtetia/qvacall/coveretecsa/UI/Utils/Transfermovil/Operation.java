/*
 * Models one bank operation and the text it came from, with the enums that classify it by bank,
 * operation type, message type, direction and currency. Every field starts with a default, so a
 * fresh instance holds no null until a setter passes one. The defaults are empty strings, the
 * unknown enum values, debit, CUP, and the creation time as the date. Only code in this package
 * can build instances, because the sole constructor is package-private.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

import java.util.Calendar;
import java.util.Date;

public class Operation {

    String idOperacion = "";
    /**
     * Taken when the object is built, so an operation whose date is never set carries its creation
     * time rather than null.
     */
    Date fecha = Calendar.getInstance().getTime();
    TipoOperacion tipoOperacion = TipoOperacion.DESCONOCIDA;
    TipoSms tipoSms = TipoSms.DEFAULT;
    /**
     * Debit is the default direction; a credit has to be set explicitly.
     */
    NaturalezaOperacion naturaleza = NaturalezaOperacion.DEBITO;
    MONEDA moneda = MONEDA.CUP;
    TipoBanco tipoBanco = TipoBanco.DESCONOCIDO;

    public TipoBanco getTipoBanco() {
        return tipoBanco;
    }

    public void setTipoBanco(TipoBanco tipoBanco) {
        this.tipoBanco = tipoBanco;
    }

    /**
     * Empty: all initial state comes from the field initializers.
     */
    Operation() {
    }


    public enum TipoBanco {
        METROPOLITANO, BANDEC, BPA, DESCONOCIDO
    }

    double importe = 0;
    /**
     * Starts at -1 rather than 0, and isSaldoReal starts false; neither setter touches the other,
     * so the two are set independently.
     */
    double saldo = -1;
    boolean isSaldoReal = false;
    String observaciones = "";
    String fullText = "";

    public String getIdOperacion() {
        return idOperacion;
    }

    public void setIdOperacion(String idOperacion) {
        this.idOperacion = idOperacion;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public TipoOperacion getTipoOperacion() {
        return tipoOperacion;
    }

    public void setTipoOperacion(TipoOperacion tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }

    public TipoSms getTipoSms() {
        return tipoSms;
    }

    public void setTipoSms(TipoSms tipoSms) {
        this.tipoSms = tipoSms;
    }

    public NaturalezaOperacion getNaturaleza() {
        return naturaleza;
    }

    public void setNaturaleza(NaturalezaOperacion naturaleza) {
        this.naturaleza = naturaleza;
    }

    public MONEDA getMoneda() {
        return moneda;
    }

    public void setMoneda(MONEDA moneda) {
        this.moneda = moneda;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public boolean isSaldoReal() {
        return isSaldoReal;
    }

    public void setSaldoReal(boolean saldoReal) {
        isSaldoReal = saldoReal;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    /**
     * DESCONOCIDA is the default operation type both here and in FILTER.
     */
    public enum TipoOperacion {
        SALARIO, DESCUENTO_NOMINA, JUBILACION, INTERES, SALDO, CAJERO, TRANSFERENCIA, RECARGA_MOVIL, OP_VENTANILLA,
        ELECTRICIDAD, TELEFONO, AGUA, MULTA, AJUSTE, POS, MISSING, ONAT, OTRAS, AMORTIZACION_CREDITO, FACTURA, DESCONOCIDA
    }

    /**
     * DEFAULT is the initial tipoSms of every Operation.
     */
    public enum TipoSms {
        CONSULTAR_ALL_ACCOUNTS, CONSULTAR_SALDO, CONSULTAR_SALDO_GLOBAL, CONSULTAR_SALDO_ERROR, RECARGA_MOVIL, TRANSFERENCIA_TX_SALDO,
        TRANSFERENCIA_RX_SALDO, TRANSFERENCIA_FALLIDA, ERROR_FACTURA, FACTURA, FACTURAS_PAGADAS, FACTURA_PAGADA,
        ONAT, CONSULTA_ONAT, AUTENTICAR, INFO_CODIGO_ACTIVACION, ERROR_CODIGO_ACTIVACION, REGISTRAR_SUCESS, ERROR, ERROR_AUTENTICACION,
        ERROR_SERVICIO_SIN_AUTENTICACION, ERROR_ULTIMAS_OPERACIONES, ULTIMAS_OPERACIONES, ASOCIACION_TARJETA, CAMBIO_PIN,
        CAMBIO_LIMITE, CONSULTA_LIMITE, FALLO_REGISTRO, CANCEL_REGISTRO, HABILITACION_SERVICIO, TEST, AMORTIZACION_CREDITO, DEFAULT
    }

    public enum NaturalezaOperacion {
        DEBITO, CREDITO
    }

    public enum MONEDA {
        CUP, CUC
    }


}
