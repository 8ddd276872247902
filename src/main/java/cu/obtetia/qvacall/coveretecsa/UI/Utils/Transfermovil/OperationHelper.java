/*
 * Turns banking SMS texts into Operation records and summaries for display. smsToOperations
 * classifies one SMS with getTipoBanco and getTipoSms, parses its lines by fixed separators and
 * word positions, and stores the results through proccesOperation into the caller's CUC and CUP
 * maps, or into the account and authentication lists held by the same OperationLists. sortInfo
 * turns such a map into a newest-first list, and getBalance and getFirstSaldo walk a list in that
 * order. BuildSections groups a list under month headers, and getInfoDialogForOperation builds the
 * detail dialog for one operation.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Operation.TipoBanco;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Operation.TipoSms;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner.ListSection;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner.OperationIcons;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OperationHelper {

    /**
     * Copies the map's values into a new list and sorts it by fecha, newest first; the map itself
     * is left unchanged. Because HashMap iteration order is unspecified, operations with equal
     * fecha end up in no fixed relative order.
     */
    public static ArrayList<Operation> sortInfo(HashMap<String, Operation> infoListx) {
        ArrayList<Operation> infoList = new ArrayList<>(infoListx.values());
        Collections.sort(infoList, new Comparator<Operation>() {
            public int compare(Operation o1, Operation o2) {
                return o2.getFecha().compareTo(o1.getFecha());
            }
        });
        return infoList;
    }

    /**
     * Sums the operations of the most recent calendar month. The list must already be sorted
     * newest first, as sortInfo returns it. The month is taken from the first element, and the
     * loop stops at the first operation dated before the start of that month. An empty list yields
     * a default Balance.
     */
    public static Balance getBalance(ArrayList<Operation> infoList) {
        if (infoList.isEmpty()) return new Balance();
        Double ingreso = 0.0, gastos = 0.0;
        ArrayList<Operation> creditos = new ArrayList<>();
        ArrayList<Operation> debitos = new ArrayList<>();
        Calendar cal2 = Calendar.getInstance();
        // Moves cal2 from the newest operation's date to the first day of its month at midnight,
        // so every operation from that instant on counts as part of the month.
        cal2.setTime(infoList.get(0).fecha);
        resetCalendar2Day0(cal2);
        for (Operation op : infoList) {
            if (op.getFecha().before(cal2.getTime())) {
                // Relies on the descending order: once one operation falls before the month start,
                // all later ones do too.
                break;
            } else {
                if (op.naturaleza == Operation.NaturalezaOperacion.CREDITO) {
                    // Credits add to ingreso, while debits are subtracted from gastos, so gastos
                    // ends as a negative total; for example, debits of 10 and 5 give gastos of
                    // -15.
                    ingreso += op.importe;
                    // Balance-query entries are still summed, but they are kept out of the credit
                    // and debit lists that the Balance exposes.
                    if (!op.tipoOperacion.equals(Operation.TipoOperacion.SALDO)) {
                        creditos.add(op);
                    }
                } else {
                    gastos -= op.importe;
                    if (!op.tipoOperacion.equals(Operation.TipoOperacion.SALDO)) {
                        debitos.add(op);
                    }
                }
            }
        }
        Balance b = new Balance();
        b.setGastos(gastos);
        b.setIngresos(ingreso);
        b.setDateMonth(cal2.getTime());
        b.setCreditList(creditos);
        b.setDebitList(debitos);
        return b;
    }

    /**
     * Builds but does not show a dialog that fills the operation layout with the operation's type,
     * id, date, amount, remaining balance and observations. The close icon dismisses the dialog.
     * For unrecognised SMS (tipoSms DEFAULT), a share row replaces the amount.
     */
    public static MaterialDialogFragment getInfoDialogForOperation(final Activity context, final Operation op) {

        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(context);
        dialog.setPositiveButton("Cerrar", null);
        View v = View.inflate(context, R.layout.dialog_transfermovil_operation, null);
        ImageView icono = (ImageView) v.findViewById(R.id.icImage);
        ImageView icDate = (ImageView) v.findViewById(R.id.icImageDate);
        ImageView icImporte = (ImageView) v.findViewById(R.id.icImageImporte);
        ImageView icObs = (ImageView) v.findViewById(R.id.icImageObs);
        ImageView close = (ImageView) v.findViewById(R.id.icClose);
        ImageView share = (ImageView) v.findViewById(R.id.icImageShare);
        QvaTextView tipo = (QvaTextView) v.findViewById(R.id.tipoOperacion);
        QvaTextView id = (QvaTextView) v.findViewById(R.id.idOperacion);
        QvaTextView date = (QvaTextView) v.findViewById(R.id.tvDate);
        QvaTextView importe = (QvaTextView) v.findViewById(R.id.tvImporte);
        QvaTextView saldoRestante = (QvaTextView) v.findViewById(R.id.tvSaldoRestante);
        QvaTextView observaciones = (QvaTextView) v.findViewById(R.id.tvObs);
        LinearLayout sharex = (LinearLayout) v.findViewById(R.id.share);
        icono.setImageDrawable(OperationIcons.Companion.getIcon(context, op.tipoOperacion));
        icDate.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_calendar));
        icImporte.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_cash_usd));
        icObs.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_eye));
        close.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_close_circle));
        share.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_email_plus));
        tipo.setText(op.tipoOperacion.name());
        // Balance queries have no real reference number, because their id is only the SMS index,
        // so a fixed label is shown instead.
        id.setText(op.tipoOperacion != Operation.TipoOperacion.SALDO ? op.idOperacion : "Consulta saldo");
        // Concatenates with no separator, so an amount of 12.5 in CUP displays as "$12.5CUP".
        importe.setText("$" + op.importe + op.moneda.name());
        if (op.observaciones.isEmpty()) {
            icObs.setVisibility(View.GONE);
        } else {
            icObs.setVisibility(View.VISIBLE);
        }
        // Debits are shown in red and everything else in green.
        if (op.naturaleza.equals(Operation.NaturalezaOperacion.DEBITO)) {
            importe.setTextColor(context.getResources().getColor(R.color.md_red_600));
        } else {
            importe.setTextColor(context.getResources().getColor(R.color.md_green_600));
        }
        observaciones.setText(op.observaciones);
        // Tapping the observations copies their full text to the clipboard.
        observaciones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.addClipBoard(context, op.observaciones);
            }
        });
        // The remaining balance row appears only for a non-negative saldo; any negative value
        // hides it.
        if (op.saldo >= 0) {
            saldoRestante.setText("$" + op.saldo + op.moneda.name());
            saldoRestante.setVisibility(View.VISIBLE);
            saldoRestante.setTextColor(context.getResources().getColor(R.color.md_blue_900));
        } else {
            saldoRestante.setVisibility(View.GONE);
        }
        SimpleDateFormat sdf0 = new SimpleDateFormat("E dd-M-yyyy HH:mm:ss", new Locale("es", "ES"));
        SimpleDateFormat sdf = new SimpleDateFormat("E dd-M-yyyy", new Locale("es", "ES"));
        // The time of day is shown only for operations with a real balance that are not ONAT; all
        // other operations show only the day.
        date.setText((op.isSaldoReal && !op.tipoOperacion.equals(Operation.TipoOperacion.ONAT) ? sdf0 : sdf).format(op.getFecha()));
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Unrecognised messages have no parsed amount, so the amount row is hidden and the share
        // row appears in its place.
        if (op.tipoSms.equals(Operation.TipoSms.DEFAULT)) {
            icImporte.setVisibility(View.GONE);
            importe.setVisibility(View.GONE);
            sharex.setVisibility(View.VISIBLE);
        } else {
            icImporte.setVisibility(View.VISIBLE);
            importe.setVisibility(View.VISIBLE);
            sharex.setVisibility(View.GONE);
        }
        sharex.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system chooser for a mailto intent whose subject marks the message as
                // unrecognised and whose body is the operation's observaciones, which for DEFAULT
                // operations hold the raw SMS text.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "soporte@mail.example", null));
                intent.putExtra(Intent.EXTRA_EMAIL, "soporte@mail.example");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Mensaje no reconocido");
                intent.putExtra(Intent.EXTRA_TEXT, op.getObservaciones());
                context.startActivity(Intent.createChooser(intent, "Send Email..."));
            }
        });
        dialog.setCustomView(v);
        return dialog;
    }

    /**
     * Estimates the balance for one bank from a newest-first list. It adds up the signed amounts
     * of that bank's operations until the first one that carries a real balance, then adds that
     * saldo and stops. For example, a credit of 100, a debit of 30 and then a real saldo of 500
     * give 570. If no real balance is found, the result is only the signed sum.
     */
    public static double getFirstSaldo(ArrayList<Operation> infoList, Operation.TipoBanco banco) {
        double d = 0;
        for (Operation operation : infoList) {
            if (operation.tipoBanco.equals(banco)) {
                // ONAT entries are marked as real balance, but they are excluded here, so they are
                // counted as a plain debit instead of ending the walk.
                if ((operation.isSaldoReal && !(operation.tipoOperacion == Operation.TipoOperacion.ONAT))) {
                    d += operation.saldo;
                    break;
                } else {
                    if (operation.naturaleza == Operation.NaturalezaOperacion.CREDITO) {
                        d += operation.importe;
                    } else {
                        d -= operation.importe;
                    }

                }
            }
        }
        return d;
    }

    /**
     * Calls getTipoSms twice, which scans the whole body each time; the result is true for both
     * single-account and global balance queries.
     */
    public static Boolean esConsultaDeSaldo(SMS p) {
        return getTipoSms(p) == Operation.TipoSms.CONSULTAR_SALDO || getTipoSms(p) == Operation.TipoSms.CONSULTAR_SALDO_GLOBAL;
    }

    /**
     * Parses one SMS into zero or more records and adds them to the maps and lists held by
     * operationLists; nothing is returned. The index is used as the id of balance-query
     * operations. The two if-chains test disjoint SMS types, so at most one branch runs, and types
     * that neither chain handles, such as the error types, add nothing. Any body that does not
     * match the expected layout can throw from split indexing or number parsing.
     */
    public static void smsToOperations(SMS p, int index, OperationLists operationLists) {

        HashMap<String, Operation> cuc = operationLists.getCUC();
        HashMap<String, Operation> cup = operationLists.getCUP();
        ArrayList<Auths> accesControl = operationLists.getAccesControl();
        Operation.TipoBanco tipoBanco = getTipoBanco(p);
        Operation.TipoSms tipoSms = getTipoSms(p);
        String[] values = p.getSmsbody().split("\n");
        Date dfrecibido = new Date();
        // The SMS date is read as a millisecond timestamp and serves as the date of every record
        // except those from the last-operations list.
        dfrecibido.setTime(Long.parseLong(p.getDate()));
        if (tipoSms == Operation.TipoSms.ULTIMAS_OPERACIONES) {
            // The first two lines are the header; lines with info or quota notices and blank lines
            // are skipped.
            for (int i = 2; i < values.length; i++) {
                if (values[i].contains("INFO:") || values[i].contains("permitidas") || values[i].contains("consultas diarias"))
                    continue;
                Operation op = new Operation();
                op.tipoSms = Operation.TipoSms.ULTIMAS_OPERACIONES;
                if (values[i].trim().isEmpty())
                    continue;
                // Each line holds the fields date;description;nature;amount;currency, and
                // non-BANDEC banks add a reference in the sixth field.
                String[] v = values[i].split(";");
                String fecha = v[0].trim();
                // The date is read as day/month/year; for example, day 15 and month 3 set
                // DAY_OF_MONTH to 15 and MONTH to 2, since Calendar months start at 0.
                String[] f = fecha.split("/");
                Date d = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                cal.set(Calendar.YEAR, Integer.parseInt(f[2]));
                cal.set(Calendar.MONTH, Integer.parseInt(f[1]) - 1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(f[0]));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                Date cd = cal.getTime();

                System.out.println(cal.getTime());
                // A parsed day later than the SMS itself is capped to the received time, so a
                // listed operation is never dated after the message that reported it.
                if (cd.getTime() > dfrecibido.getTime()) {
                    cd = dfrecibido;
                }

                op.moneda = getMoneda(v[4].trim());
                op.fullText = p.getSmsbody().trim();
                op.tipoBanco = tipoBanco;
                op.fecha = cd;
                op.importe = Double.parseDouble(v[3].trim());
                op.naturaleza = getNaturalezaOperacion(v[2].trim());
                /* si es banco Bandec */
                if (tipoBanco.equals(Operation.TipoBanco.BANDEC)) {
                    // For BANDEC the description reads like "<code> Ref: <id>". The id is the text
                    // after the colon, and the type key is the code before "Ref:", joined to the
                    // id by "@".
                    op.idOperacion = v[1].trim().split(":")[1].trim();
                    op.tipoOperacion = getTipoOperacion(v[1].trim().split("Ref:")[0].trim() + "@" + v[1].trim().split(":")[1].trim(), op.naturaleza);
                } else {
                    // For other banks the id is the first word of the sixth field, and the type
                    // key is the description joined to that id by "@".
                    op.idOperacion = v[5].trim().split(" ")[0].trim();
                    op.tipoOperacion = getTipoOperacion(v[1].trim() + "@" + v[5].trim().split(" ")[0].trim(), op.naturaleza);
                }
                proccesOperation(op, cuc, cup);
            }
        } else if (tipoSms == Operation.TipoSms.CONSULTAR_SALDO) {

            Operation op = new Operation();
            // A balance query has no reference, so the SMS index becomes the id; this keeps
            // queries from different SMS apart in the map.
            op.idOperacion = String.valueOf(index);

            op.tipoOperacion = Operation.TipoOperacion.SALDO;
            op.tipoSms = Operation.TipoSms.CONSULTAR_SALDO;

            op.fecha = dfrecibido;
            // The second line is split into words: the fourth word is the balance and the fifth is
            // the currency.
            op.moneda = getMoneda(values[1].trim().split(" ")[4].trim());
            op.saldo = Double.parseDouble(values[1].trim().split(" ")[3].trim());
            op.isSaldoReal = true;
            op.tipoBanco = tipoBanco;
            op.fullText = p.getSmsbody().trim();

            proccesOperation(op, cuc, cup);

        } else if (tipoSms == Operation.TipoSms.CONSULTAR_SALDO_GLOBAL) {
            ArrayList<CardAccount> accounts = new ArrayList<>();
            // Account lines start at the third line and are separated by ";". Quota notices are
            // skipped.
            for (int i = 2; i < values.length; i++) {
                if (values[i].contains("permitidas") || values[i].contains("consultas diarias")) continue;
                CardAccount cardAccount = new CardAccount();
                final String[] v = values[i].split(";");
                cardAccount.setDate(dfrecibido);
                // BANDEC lines become balance operations directly. Every such line gets the same
                // index as id, so within one currency map each later line replaces the earlier
                // one, because isSaldoReal is true.
                if (tipoBanco.equals(Operation.TipoBanco.BANDEC)) {

                    Operation op = new Operation();
                    op.idOperacion = String.valueOf(index);

                    op.tipoOperacion = Operation.TipoOperacion.SALDO;
                    op.tipoSms = Operation.TipoSms.CONSULTAR_SALDO;

                    op.fecha = dfrecibido;
                    op.moneda = getMoneda(v[3].trim().split(" ")[0].trim());
                    op.saldo = Double.parseDouble(v[1].trim().split(" ")[1].trim());
                    op.isSaldoReal = true;
                    op.tipoBanco = tipoBanco;
                    op.fullText = p.getSmsbody().trim();

                    proccesOperation(op, cuc, cup);

                } else {
                    // Other banks give name;number;available balance, and those lines are
                    // collected as card accounts to be merged by number after the loop.
                    cardAccount.setName(v[0]);
                    cardAccount.setNumber(v[1].trim());
                    cardAccount.tipoBanco = tipoBanco;
                    cardAccount.setSaldoDisponible(Double.parseDouble(v[2].trim()));
                    accounts.add(cardAccount);
                }
            }
            proccesAccount(accounts, operationLists);
        } else if (tipoSms == Operation.TipoSms.RECARGA_MOVIL) {

            Operation op = new Operation();
            // The first line is split into sentences on ". ": the third sentence holds the amount
            // and currency, the fourth the phone, the fifth the id and the sixth the balance, each
            // after ": ".
            String[] t = values[0].split("\\. ");
            op.idOperacion = t[4].split(": ")[1].toString();
            op.tipoOperacion = Operation.TipoOperacion.RECARGA_MOVIL;
            op.tipoSms = Operation.TipoSms.RECARGA_MOVIL;
            op.tipoBanco = tipoBanco;
            op.fecha = dfrecibido;
            op.importe = Math.abs(Double.parseDouble(t[2].split(": ")[1].split(" ")[0].trim()));
            op.saldo = Math.abs(Double.parseDouble(t[5].split(": ")[1].trim()));
            op.moneda = getMoneda(t[2]);
            op.isSaldoReal = true;
            String tel = t[3].split(": ")[1].trim();
            // An 8-character phone number gets "+53" prepended; any other length is kept as
            // written.
            op.observaciones = "Movil: " + (tel.length() == 8 ? "+53" + tel : tel);
            op.fullText = p.getSmsbody().trim();
            proccesOperation(op, cuc, cup);

        } else if (tipoSms == Operation.TipoSms.FACTURA_PAGADA || tipoSms == Operation.TipoSms.TRANSFERENCIA_RX_SALDO || tipoSms == Operation.TipoSms.ONAT || tipoSms == Operation.TipoSms.TRANSFERENCIA_TX_SALDO) {
            Operation op = new Operation();
            op.fecha = dfrecibido;
            op.fullText = p.getSmsbody().trim();
            op.tipoBanco = tipoBanco;
            String cuenta;
            if (tipoSms == Operation.TipoSms.FACTURA_PAGADA) {
                // Uses fixed word positions per line: the third word of line four is the id, the
                // third and fourth words of line three are the amount and currency, and the fourth
                // word of line five is the balance.
                op.idOperacion = values[3].trim().split(" ")[2].trim();
                op.observaciones = "Factura: " + values[1].trim().split(": ")[1].trim();
                op.importe = Double.parseDouble(values[2].trim().split(" ")[2].trim());
                op.naturaleza = Operation.NaturalezaOperacion.DEBITO;
                // A first line containing "@" is classified by getTipoOperacion, otherwise the
                // entry is a plain bill payment.
                op.tipoOperacion = values[0].contains("@") ? getTipoOperacion(values[0], op.naturaleza) : Operation.TipoOperacion.FACTURA;
                op.tipoSms = Operation.TipoSms.FACTURA_PAGADA;
                op.moneda = getMoneda(values[2].trim().split(" ")[3].trim());
                op.saldo = Double.parseDouble(values[4].trim().split(" ")[3].trim());
                op.isSaldoReal = true;

            } else if (tipoSms == Operation.TipoSms.TRANSFERENCIA_RX_SALDO) {
                // Everything comes from the first line: word 15 is the id, word 11 the amount,
                // word 12 the currency, and the account is the first word after "cuenta".
                op.idOperacion = values[0].trim().split(" ")[14].trim();
                cuenta = values[0].trim().split("cuenta")[1].trim().split(" ")[0].trim();
                op.observaciones = "Cuenta: " + cuenta;
                op.tipoOperacion = Operation.TipoOperacion.TRANSFERENCIA;
                op.tipoSms = Operation.TipoSms.TRANSFERENCIA_RX_SALDO;
                op.naturaleza = Operation.NaturalezaOperacion.CREDITO;
                Double peso = Double.parseDouble(values[0].trim().split(" ")[10].trim());
                Operation.MONEDA mon = getMoneda(values[0].trim().split(" ")[11].trim());
                // Accounts whose number starts with 9202 or 9200 are stored as CUC, any other as
                // CUP, and the amount is converted when the sent currency differs. For example, 50
                // CUP into such an account becomes 2.0, and 3 CUC into another account becomes
                // 72.0. The result is rounded to two decimals.
                if (cuenta.substring(0, 4).equals("9202") || cuenta.substring(0, 4).equals("9200")) {
                    op.moneda = Operation.MONEDA.CUC;
                    if (mon.equals(Operation.MONEDA.CUP)) {
                        peso = peso / 25.0;
                    }
                } else {
                    op.moneda = Operation.MONEDA.CUP;
                    if (mon.equals(Operation.MONEDA.CUC)) {
                        peso = peso * 24.0;
                    }
                }
                peso = AndroidUtils.round(peso, 2);
                op.importe = peso;
            } else if (tipoSms == Operation.TipoSms.TRANSFERENCIA_TX_SALDO) {
                // The third word of line six is the id, the second word of line two the
                // beneficiary, line four holds the amount and currency, and line five the balance.
                op.idOperacion = values[5].trim().split(" ")[2].trim();
                op.observaciones = "Beneficiario: " + values[1].trim().split(" ")[1].trim();
                op.tipoOperacion = Operation.TipoOperacion.TRANSFERENCIA;
                op.tipoSms = Operation.TipoSms.TRANSFERENCIA_TX_SALDO;
                op.naturaleza = Operation.NaturalezaOperacion.DEBITO;
                op.moneda = getMoneda(values[3].trim().split(" ")[2].trim());
                op.importe = Double.parseDouble(values[3].trim().split(" ")[1].trim());
                op.saldo = Double.parseDouble(values[4].trim().split(" ")[3].trim());
                op.isSaldoReal = true;
            } else if (tipoSms == Operation.TipoSms.ONAT) {
                op.idOperacion = values[4].trim().split(" ")[2].trim();
                // The observations keep lines two and three joined by a newline. No saldo is
                // parsed here, although isSaldoReal is set.
                op.observaciones = values[1].trim() + "\n" + values[2].trim();
                op.importe = Double.parseDouble(values[3].trim().split(" ")[2].trim());
                op.naturaleza = Operation.NaturalezaOperacion.DEBITO;
                op.tipoOperacion = values[0].contains("@") ? getTipoOperacion(values[0], op.naturaleza) : Operation.TipoOperacion.ONAT;
                op.tipoSms = Operation.TipoSms.ONAT;
                op.moneda = getMoneda(values[3].trim().split(" ")[3].trim());
                op.isSaldoReal = true;
            }
            proccesOperation(op, cuc, cup);
        }


        //########################################## PASO ESPECIAL ###############################################

        if (tipoSms == Operation.TipoSms.FACTURAS_PAGADAS) {
            // Bill lines start at the third line; those containing "@" are skipped, and each
            // remaining line reads id;bill;amount currency. They are stored with the single-bill
            // SMS type.
            for (int i = 2; i < values.length; i++) {
                if (!values[i].contains("@")) {
                    String[] f = values[i].split(";");
                    Operation op = new Operation();
                    op.fecha = dfrecibido;
                    op.fullText = p.getSmsbody().trim();
                    op.tipoBanco = tipoBanco;
                    op.idOperacion = f[0].trim();
                    op.observaciones = "Factura: " + f[1].trim();
                    op.moneda = getMoneda(f[2].trim().split(" ")[1].trim());
                    op.importe = Double.parseDouble(f[2].trim().split(" ")[0].trim());
                    op.naturaleza = Operation.NaturalezaOperacion.DEBITO;
                    op.tipoOperacion = Operation.TipoOperacion.FACTURA;
                    op.tipoSms = Operation.TipoSms.FACTURA_PAGADA;
                    op.isSaldoReal = true;
                    proccesOperation(op, cuc, cup);
                }
            }
        } else if (tipoSms == Operation.TipoSms.AUTENTICAR) {
            // Successful and failed logins are recorded with the SMS time and bank. proccesAuth
            // only appends, so the same SMS parsed twice gives two entries.
            Auths auths = new Auths();
            auths.date = dfrecibido;
            auths.succes = true;
            auths.setTipoBanco(tipoBanco);
            proccesAuth(auths, accesControl);

        } else if (tipoSms == Operation.TipoSms.ERROR_AUTENTICACION) {
            Auths auths = new Auths();
            auths.date = dfrecibido;
            auths.succes = false;
            auths.setTipoBanco(tipoBanco);
            proccesAuth(auths, accesControl);
        } else if (tipoSms == Operation.TipoSms.DEFAULT) {
            // Unrecognised messages are kept whole, with the raw text as observations, so they can
            // be shown and shared from the detail dialog.
            Operation op = new Operation();
            op.tipoOperacion = Operation.TipoOperacion.DESCONOCIDA;
            op.tipoSms = Operation.TipoSms.DEFAULT;
            op.tipoBanco = tipoBanco;
            op.fecha = dfrecibido;
            op.fullText = p.getSmsbody();
            op.observaciones = p.getSmsbody();
            proccesOperation(op, cuc, cup);
        } else if (tipoSms == Operation.TipoSms.AMORTIZACION_CREDITO) {
            Operation op = new Operation();
            op.tipoOperacion = Operation.TipoOperacion.AMORTIZACION_CREDITO;
            op.tipoSms = Operation.TipoSms.AMORTIZACION_CREDITO;
            op.tipoBanco = tipoBanco;
            op.fecha = dfrecibido;
            op.fullText = p.getSmsbody();
            op.observaciones = p.getSmsbody();
            // The amount and currency are the first two words after "Monto Pagado:", and the
            // balance is the second word after "Saldo disponible:".
            String montoPagado = values[0].trim().split("Monto Pagado:")[1].trim().split(" ")[0].trim();
            String moneda = values[0].trim().split("Monto Pagado:")[1].trim().split(" ")[1].trim();
            String saldo = values[0].trim().split("Saldo disponible:")[1].trim().split(" ")[1].trim();
            op.importe = Double.parseDouble(montoPagado);
            op.moneda = getMoneda(moneda);
            op.saldo = Double.parseDouble(saldo);
            op.isSaldoReal = true;
            proccesOperation(op, cuc, cup);
        }
    }

    private static void proccesAuth(Auths auths, ArrayList<Auths> accesControl) {
        accesControl.add(auths);
    }

    /**
     * Merges accounts into the shared map by card number. A number not yet stored is added, and a
     * stored card is replaced only when the new one has a strictly later date. A
     * NullPointerException, for example from a card without a date, is printed and stops the
     * merge, leaving the cards already put in place.
     */
    private static void proccesAccount(ArrayList<CardAccount> accounts, OperationLists operationLists) {
        HashMap<String, CardAccount> accountCardList = operationLists.getAccountCardList();
        try {
            for (CardAccount card : accounts) {
                if (!accountCardList.containsKey(card.number)) {
                    accountCardList.put(card.number, card);
                } else {
                    if (accountCardList.get(card.number).getDate().before(card.getDate())) {
                        accountCardList.put(card.number, card);
                    }
                }
            }
            operationLists.setAccountCardList(accountCardList);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Routes an operation to a currency map. Unrecognised SMS go to the CUP map keyed by the
     * string of their date, and the first one kept for that date wins. All others are keyed by
     * idOperacion in the CUC or CUP map according to their moneda. A duplicate id replaces the
     * stored entry only when the new one carries a real balance, so reparsing the last-operations
     * list does not overwrite a richer record.
     */
    private static void proccesOperation(Operation op, HashMap<String, Operation> cuc, HashMap<String, Operation> cup) {
        if (op.tipoSms.equals(Operation.TipoSms.DEFAULT)) {
            if (!cup.containsKey(op.fecha.toString())) {
                cup.put(op.fecha.toString(), op);
            }
        } else if (op.moneda.equals(Operation.MONEDA.CUC)) {
            if (!cuc.containsKey(op.idOperacion)) {
                cuc.put(op.idOperacion, op);
            } else if (op.isSaldoReal) {
                cuc.put(op.idOperacion, op);
            }
        } else {
            if (!cup.containsKey(op.idOperacion)) {
                cup.put(op.idOperacion, op);
            } else if (op.isSaldoReal) {
                cup.put(op.idOperacion, op);
            }
        }
    }

    /**
     * Picks the bank from a name in the body. The checks run in order, so a body mentioning two
     * names takes the first matching one, and a body matching none gives DESCONOCIDO.
     */
    static TipoBanco getTipoBanco(SMS p) {
        if (p.getSmsbody().contains("Metropolitano")) return TipoBanco.METROPOLITANO;
        if (p.getSmsbody().contains("Bandec")) return TipoBanco.BANDEC;
        if (p.getSmsbody().contains("Popular")) return TipoBanco.BPA;
        return TipoBanco.DESCONOCIDO;
    }

    /**
     * Classifies an SMS by fixed phrases in its body. The first matching test wins, so the order
     * matters: the global balance check with "Cuenta" runs before the single-balance check, and
     * the generic "Error "/"Fallo " test is last so that specific failures are matched first.
     * Anything else is DEFAULT.
     */
    static TipoSms getTipoSms(SMS p) {
        if (p.getSmsbody().contains("La consulta de saldo") && p.getSmsbody().contains("Cuenta"))
            return TipoSms.CONSULTAR_SALDO_GLOBAL;
        if (p.getSmsbody().contains("La consulta de saldo") && (p.getSmsbody().contains("Saldo Contable") || p.getSmsbody().contains("Saldo Disponible")))
            return TipoSms.CONSULTAR_SALDO;
        if (p.getSmsbody().contains("Fallo la consulta de saldo")) return TipoSms.CONSULTAR_SALDO_ERROR;
        if (p.getSmsbody().contains("La Transferencia")) return TipoSms.TRANSFERENCIA_TX_SALDO;
        if (p.getSmsbody().contains("Se ha realizado una transferencia"))
            return TipoSms.TRANSFERENCIA_RX_SALDO;
        if (p.getSmsbody().contains("Fallo la transferencia")) return TipoSms.TRANSFERENCIA_FALLIDA;
        if (p.getSmsbody().contains("Consulta de Servicio Error") || p.getSmsbody().contains("Fallo el pago de la factura"))
            return TipoSms.ERROR_FACTURA;
        if (p.getSmsbody().contains("La consulta de las facturas")) return TipoSms.FACTURA;
        if (p.getSmsbody().contains(" Factura: ")) return TipoSms.FACTURA;
        if (p.getSmsbody().contains("El pago de las facturas")) return TipoSms.FACTURAS_PAGADAS;
        if (p.getSmsbody().contains("El pago de la factura") || p.getSmsbody().contains("El pago parcial de la factura"))
            return TipoSms.FACTURA_PAGADA;
        if (p.getSmsbody().contains("El pago de la ONAT")) return TipoSms.ONAT;
        if (p.getSmsbody().contains("consulta de la ONAT")) return TipoSms.CONSULTA_ONAT;
        if (p.getSmsbody().contains("Usted se ha autenticado en la plataforma"))
            return TipoSms.AUTENTICAR;
        if (p.getSmsbody().contains("El c\u00f3digo de activaci\u00f3n"))
            return TipoSms.INFO_CODIGO_ACTIVACION;
        if (p.getSmsbody().contains("Para obtener el codigo de activacion"))
            return TipoSms.ERROR_CODIGO_ACTIVACION;
        if (p.getSmsbody().contains("La operacion de registro fue completada"))
            return TipoSms.REGISTRAR_SUCESS;
        if (p.getSmsbody().contains("Error de autenticacion,"))
            return TipoSms.ERROR_AUTENTICACION;
        if (p.getSmsbody().contains("Fallo la consulta de servicio. Para realizar esta operacion"))
            return TipoSms.ERROR_SERVICIO_SIN_AUTENTICACION;
        if (p.getSmsbody().contains("Fallo la consulta de las ultimas operaciones") || p.getSmsbody().contains("No se pudo procesar la solicitud de ultimas operaciones"))
            return TipoSms.ERROR_ULTIMAS_OPERACIONES;
        if (p.getSmsbody().contains("Ultimas operaciones")) return TipoSms.ULTIMAS_OPERACIONES;
        if (p.getSmsbody().contains("La consulta de saldo") && p.getSmsbody().contains("Nombre Cuenta"))
            return TipoSms.CONSULTAR_ALL_ACCOUNTS;
        if (p.getSmsbody().contains("La recarga se realizo con exito")) return TipoSms.RECARGA_MOVIL;
        if (p.getSmsbody().contains("La asociacion de la tarjeta"))
            return TipoSms.ASOCIACION_TARJETA;
        if (p.getSmsbody().contains("Cambio de limite")) return TipoSms.CAMBIO_LIMITE;
        if (p.getSmsbody().contains("Consulta de Limites")) return TipoSms.CONSULTA_LIMITE;
        if (p.getSmsbody().contains("Fallo el registro")) return TipoSms.FALLO_REGISTRO;
        if (p.getSmsbody().contains("Cancelacion de Registro")) return TipoSms.CANCEL_REGISTRO;
        if (p.getSmsbody().contains("Prueba de mensaje")) return TipoSms.TEST;
        if (p.getSmsbody().contains("cambio de Pin")) return TipoSms.CAMBIO_PIN;
        if (p.getSmsbody().contains("acceso al servicio") && p.getSmsbody().contains("ha sido habilitado"))
            return TipoSms.HABILITACION_SERVICIO;
        if (p.getSmsbody().contains("amortizacion de credito fue completada"))
            return TipoSms.AMORTIZACION_CREDITO;

        if (p.getSmsbody().contains("Error ") || p.getSmsbody().contains("Fallo "))
            return TipoSms.ERROR;

        return TipoSms.DEFAULT;
    }

    /**
     * Maps a key "<code>@<reference>" to an operation type. opCode is the part before the first
     * "@", and opCode2 is the first two characters after it, so that part must have at least two
     * characters or substring throws. The tests run in order, the first match wins, and a key that
     * matches none stays DESCONOCIDA.
     */
    static Operation.TipoOperacion getTipoOperacion(String textoTmp, Operation.NaturalezaOperacion naturaleza) {
        String opCode = textoTmp.split("@")[0];
        String opCode2 = textoTmp.split("@")[1].substring(0, 2);
        Operation.TipoOperacion tipoOperacion = Operation.TipoOperacion.DESCONOCIDA;
        if (textoTmp != null) {
            if (opCode.equals("AY") || opCode.contains("ATM")) {
                tipoOperacion = Operation.TipoOperacion.CAJERO;
            } else if (opCode.equals("TELF") || textoTmp.contains("telef") || opCode.equals("TEL")) {
                tipoOperacion = Operation.TipoOperacion.TELEFONO;
            } else if (opCode.equals("ELECT") || textoTmp.contains("electricidad") || opCode.equals("ELE")) {
                tipoOperacion = Operation.TipoOperacion.ELECTRICIDAD;
            } else if (opCode.equals("AGUA") || textoTmp.contains("agua")) {
                tipoOperacion = Operation.TipoOperacion.AGUA;
            } else if (opCode.equals("RECA") || textoTmp.contains("recarga")) {
                tipoOperacion = Operation.TipoOperacion.RECARGA_MOVIL;
            } else if (opCode.equals("ONAT") || textoTmp.contains("ONAT") || opCode.equals("IMP")) {
                tipoOperacion = Operation.TipoOperacion.ONAT;
            } else if (opCode.equals("UU")) {
                tipoOperacion = Operation.TipoOperacion.AJUSTE;
            } else if ((opCode.equals("YY")) && opCode2.equals("YY")) {
                tipoOperacion = Operation.TipoOperacion.TRANSFERENCIA;
            } else if ((opCode.equals("TRAN")) && opCode2.equals("MM")) {
                tipoOperacion = Operation.TipoOperacion.TRANSFERENCIA;
            } else if (opCode.equals("TRA")) {
                tipoOperacion = Operation.TipoOperacion.TRANSFERENCIA;
            } else if (opCode.contains("Transferencia")) {
                tipoOperacion = Operation.TipoOperacion.TRANSFERENCIA;
            } else if ((opCode.equals("MULT")) && opCode2.equals("YY")) {
                tipoOperacion = Operation.TipoOperacion.MULTA;
            } else if (opCode.equals("EV") && naturaleza == Operation.NaturalezaOperacion.CREDITO) {
                tipoOperacion = Operation.TipoOperacion.SALARIO;
            } else if (opCode.equals("EV") && naturaleza == Operation.NaturalezaOperacion.DEBITO) {
                tipoOperacion = Operation.TipoOperacion.DESCUENTO_NOMINA;
            } else if (opCode.equals("TL")) {
                tipoOperacion = Operation.TipoOperacion.OP_VENTANILLA;
            } else if (opCode.equals("EB")) {
                tipoOperacion = Operation.TipoOperacion.JUBILACION;
            } else if (opCode.equals("IO") || opCode.contains("Intereses") || opCode2.equals("IO")) {
                tipoOperacion = Operation.TipoOperacion.INTERES;
            } else if (opCode.equals("AP") || opCode.contains("POS")) {
                tipoOperacion = Operation.TipoOperacion.POS;
            } else if (opCode2.equals("AY")) {
                tipoOperacion = Operation.TipoOperacion.CAJERO;
            } else if (opCode.equals("OTR") || opCode.isEmpty()) {
                tipoOperacion = Operation.TipoOperacion.OTRAS;
            }
        }
        return tipoOperacion;
    }

    /**
     * Any text containing "CR" or "Cr" is a credit. Everything else, null included, defaults to
     * debit.
     */
    static Operation.NaturalezaOperacion getNaturalezaOperacion(String naturaleza) {
        Operation.NaturalezaOperacion naturalezaOperacion = Operation.NaturalezaOperacion.DEBITO;
        if (naturaleza != null) {
            if (naturaleza.contains("CR") || naturaleza.contains("Cr"))
                naturalezaOperacion = Operation.NaturalezaOperacion.CREDITO;
        }
        return naturalezaOperacion;
    }

    /**
     * Any text containing "CUC" gives CUC; everything else, null included, gives CUP. Callers may
     * pass a whole sentence and not only a currency code.
     */
    static Operation.MONEDA getMoneda(String textoTmp) {
        Operation.MONEDA moneda = Operation.MONEDA.CUP;
        if (textoTmp != null) {
            moneda = textoTmp.contains("CUC") ? Operation.MONEDA.CUC : Operation.MONEDA.CUP;
        }
        return moneda;
    }

    /**
     * Sorts the given list in place, newest first, then emits one month header followed by the
     * operations of that month, each time the walk crosses into an earlier month. For example, two
     * March operations and one February operation give a March header, two rows, a February header
     * and one row.
     */
    public static ArrayList<ListSection> BuildSections(List<Operation> infolist) {
        ArrayList<ListSection> sections = new ArrayList<ListSection>();
        Collections.sort(infolist, new Comparator<Operation>() {
            @Override
            public int compare(Operation o1, Operation o2) {
                return o2.getFecha().compareTo(o1.getFecha());
            }
        });
        // cal holds the current operation's date, while cal2 marks the first instant of the month
        // of the latest header. An operation before cal2 starts a new month.
        Calendar cal = Calendar.getInstance(new Locale("es", "ES"));
        Calendar cal2 = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM 'de' yyyy", new Locale("es", "ES"));
        for (Operation operation : infolist) {
            cal.setTime(operation.getFecha());
            if (cal2 == null) {
                cal2 = Calendar.getInstance();
                cal2.setTime(cal.getTime());
                resetCalendar2Day0(cal2);
                sections.add(new ListSection(true, sdf.format(cal2.getTime()), false));
            } else {
                if (cal.before(cal2)) {
                    cal2.setTime(cal.getTime());
                    resetCalendar2Day0(cal2);
                    sections.add(new ListSection(true, sdf.format(cal2.getTime()), false));
                }
            }
            sections.add(new ListSection(operation));
        }
        return sections;
    }

    /**
     * Moves the calendar to the first day of its month at 00:00:00.000. The same instance is
     * changed in place, and the year and month are kept.
     */
    public static void resetCalendar2Day0(Calendar cal2) {
        cal2.set(Calendar.DAY_OF_MONTH, 1);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
    }
}
