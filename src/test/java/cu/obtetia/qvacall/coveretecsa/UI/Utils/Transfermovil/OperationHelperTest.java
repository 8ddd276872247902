package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;

/**
 * The bank SMS formats that OperationHelper turns into operations, accounts and access records.
 */
public class OperationHelperTest {
    static final long RECEIVED = 1710500000000L; // 15 March 2024

    static SMS sms(String body) {
        SMS s = new SMS();
        s.setSmsbody(body);
        s.setDate(String.valueOf(RECEIVED));
        return s;
    }

    static OperationLists parse(String... bodies) {
        OperationLists lists = new OperationLists();
        for (int i = 0; i < bodies.length; i++) OperationHelper.smsToOperations(sms(bodies[i]), i, lists);
        return lists;
    }

    @Test
    public void singleMessagesGiveOneOperationEach() {
        OperationLists l = parse(
                "Banco Metropolitano. La Transferencia fue completada.\nBeneficiario: 9224069990123456\nTitular: Juan Perez\n"
                        + "Monto: 200.00 CUP\nSaldo restante es: 1320.50\nNro. Transaccion: MM1234567",
                "Se ha realizado una transferencia a la cuenta 9205129970123456 de 500.00 CUP. Nro. Transaccion TMW123456",
                "Banco Popular. La recarga se realizo con exito. Monto: 50.00 CUP. Telefono: 52345678. Transaccion: RM998877. Saldo restante: 950.00",
                "Banco Metropolitano. La consulta de saldo fue completada.\nEl Saldo Disponible: 1520.50 CUP");

        Operation tx = l.getCUP().get("MM1234567");
        assertEquals(Operation.TipoOperacion.TRANSFERENCIA, tx.getTipoOperacion());
        assertEquals(Operation.NaturalezaOperacion.DEBITO, tx.getNaturaleza());
        assertEquals(200.0, tx.getImporte(), 0);
        assertEquals(1320.5, tx.getSaldo(), 0);
        assertEquals("Beneficiario: 9224069990123456", tx.getObservaciones());
        assertEquals(Operation.TipoBanco.METROPOLITANO, tx.getTipoBanco());
        assertEquals(RECEIVED, tx.getFecha().getTime());

        Operation rx = l.getCUP().get("TMW123456");
        assertEquals(Operation.NaturalezaOperacion.CREDITO, rx.getNaturaleza());
        assertEquals(500.0, rx.getImporte(), 0);
        assertEquals("Cuenta: 9205129970123456", rx.getObservaciones());

        Operation recarga = l.getCUP().get("RM998877");
        assertEquals(Operation.TipoOperacion.RECARGA_MOVIL, recarga.getTipoOperacion());
        assertEquals(Operation.TipoBanco.BPA, recarga.getTipoBanco());
        assertEquals(50.0, recarga.getImporte(), 0);
        assertEquals("Movil: +5352345678", recarga.getObservaciones());

        Operation saldo = l.getCUP().get("3");
        assertEquals(Operation.TipoOperacion.SALDO, saldo.getTipoOperacion());
        assertEquals(1520.5, saldo.getSaldo(), 0);
        assertTrue(saldo.isSaldoReal());
        assertEquals(4, l.getCUP().size());
    }

    @Test
    public void paidInvoiceAndTaxAreDebits() {
        OperationLists l = parse(
                "Banco Metropolitano. El pago de la factura fue completado.\nFactura: 123\nEl Monto: 100.00 CUP\nNro. Transaccion: FP1\nSaldo restante es: 900.00",
                "Banco Metropolitano. El pago de la ONAT fue completado.\nNIT: 456\nConcepto: 789\nEl Monto: 80.00 CUP\nNro. Transaccion: ON1");
        Operation factura = l.getCUP().get("FP1");
        assertEquals(Operation.TipoOperacion.FACTURA, factura.getTipoOperacion());
        assertEquals(100.0, factura.getImporte(), 0);
        assertEquals(900.0, factura.getSaldo(), 0);
        Operation onat = l.getCUP().get("ON1");
        assertEquals(Operation.TipoOperacion.ONAT, onat.getTipoOperacion());
        assertEquals(80.0, onat.getImporte(), 0);
    }

    @Test
    public void creditIntoACucAccountIsConvertedAndKeyedByCurrency() {
        OperationLists l = parse("Se ha realizado una transferencia a la cuenta 9202129970123456 de 50.00 CUP. Nro. Transaccion TMW777");
        assertTrue(l.getCUP().isEmpty());
        assertEquals(2.0, l.getCUC().get("TMW777").getImporte(), 0);
    }

    @Test
    public void lastOperationsListOneLinePerMovementDatedByTheLine() {
        OperationLists l = parse(
                "Banco Metropolitano. Ultimas operaciones\nFecha;Descripcion;Tipo;Monto;Moneda;Ref\n"
                        + "10/03/2024;EV;CR;3000.00;CUP;EV5555 x\n12/03/2024;AP;DB;35.00;CUP;AP1234 x\n\nINFO: 2 consultas diarias",
                "Bandec. Ultimas operaciones\nFecha;Descripcion;Tipo;Monto;Moneda\n11/03/2024;AY Ref: 99881;DB;100.00;CUP");
        Operation salario = l.getCUP().get("EV5555");
        assertEquals(Operation.TipoOperacion.SALARIO, salario.getTipoOperacion());
        assertEquals(3000.0, salario.getImporte(), 0);
        Calendar c = Calendar.getInstance();
        c.setTime(salario.getFecha());
        assertEquals(10, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(Operation.TipoOperacion.POS, l.getCUP().get("AP1234").getTipoOperacion());
        Operation cajero = l.getCUP().get("99881");
        assertEquals(Operation.TipoOperacion.CAJERO, cajero.getTipoOperacion());
        assertEquals(Operation.TipoBanco.BANDEC, cajero.getTipoBanco());
        assertEquals(3, l.getCUP().size());

        // The same movement listed again is kept once.
        OperationHelper.smsToOperations(sms("Banco Metropolitano. Ultimas operaciones\nh\n12/03/2024;AP;DB;35.00;CUP;AP1234 x"), 0, l);
        assertEquals(3, l.getCUP().size());
    }

    @Test
    public void accessAccountsAndUnknownMessages() {
        OperationLists l = parse(
                "Usted se ha autenticado en la plataforma de pagos moviles del Banco Metropolitano",
                "Error de autenticacion, PIN incorrecto. Bandec",
                "Fallo la transferencia. Saldo insuficiente",
                "Banco Metropolitano. La consulta de saldo fue completada.\nNombre;Cuenta;Saldo\nAhorro;9205000011112222;1200.00\n3 consultas diarias permitidas");
        assertTrue(l.getCUP().isEmpty());
        assertEquals(2, l.getAccesControl().size());
        assertTrue(l.getAccesControl().get(0).getSucces());
        assertFalse(l.getAccesControl().get(1).getSucces());
        assertEquals(Operation.TipoBanco.BANDEC, l.getAccesControl().get(1).getTipoBanco());
        CardAccount account = l.getAccountCardList().get("9205000011112222");
        assertEquals("Ahorro", account.getName());
        assertEquals(1200.0, account.getSaldoDisponible(), 0);

        // A message of no known form is kept as an unknown movement with its text.
        OperationLists u = parse("Aviso del banco sin formato conocido");
        Operation unknown = u.getCUP().values().iterator().next();
        assertEquals(Operation.TipoOperacion.DESCONOCIDA, unknown.getTipoOperacion());
        assertEquals("Aviso del banco sin formato conocido", unknown.getObservaciones());
    }

    @Test
    public void monthBalanceAndEstimatedSaldo() {
        OperationLists l = parse(
                "Banco Metropolitano. La consulta de saldo fue completada.\nEl Saldo Disponible: 1000.00 CUP",
                "Banco Metropolitano. Ultimas operaciones\nh\n12/03/2024;EV;CR;300.00;CUP;EV1 x\n13/03/2024;AP;DB;40.25;CUP;AP2 x\n20/02/2024;AP;DB;99.00;CUP;AP3 x");
        ArrayList<Operation> sorted = OperationHelper.sortInfo(l.getCUP());
        Balance b = OperationHelper.getBalance(sorted);
        assertEquals(300.0, b.getIngresos(), 0);
        assertEquals(-40.25, b.getGastos(), 0);
        assertEquals(2, b.getCreditList().size() + b.getDebitList().size());
        assertEquals(1000.0, OperationHelper.getFirstSaldo(sorted, Operation.TipoBanco.METROPOLITANO), 0);
    }
}
