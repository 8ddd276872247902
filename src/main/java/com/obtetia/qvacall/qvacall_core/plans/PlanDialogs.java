/*
 * Builds the app's menus of operator services as MaterialDialogFragment dialogs and turns each tap
 * into either a USSD code dialed through DialHelper or an information dialog. Every menu follows
 * one sequence: create the fragment, attach the activity, add labelled items with long ids,
 * register a click listener that switches on those ids, and only then call showDialog. Menus chain
 * by calling one another from their listeners: the data menu opens the tariff, mail bag and
 * package menus, and each package entry opens a purchase confirmation. Where an allowCancel flag
 * exists it makes the menu non-cancelable, adds a Cancelar item with id 8 that finishes the host
 * activity, and in the voice, SMS and mail bag menus also makes some choices finish it. The
 * friends plan menu hands item visibility and the choice of built-in actions to an AmigoPlanState.
 */
package com.obtetia.qvacall.qvacall_core.plans;

import android.app.Activity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.AdapterView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.callback.ResultListener;
import com.obtetia.qvacall.qvacall_core.managers.DialHelper;
import com.obtetia.qvacall.qvacall_core.managers.PlanAmigoManager;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.util.AppPreferences;
import com.obtetia.qvacall.qvacall_core.util.DialogHelper;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

/**
 * Holds only static methods and no fields, so nothing is shared between calls. Each call builds
 * and shows a fresh dialog whose listeners capture the activity passed in.
 */
public class PlanDialogs {

    /**
     * Passes false, so the menu stays cancelable and gets no Cancelar item.
     */
    public static void showQueryMenu(final Activity activity) {
        showQueryMenu(activity, false);
    }

    /**
     * The listener switches on the id given to addItem, not on the list position. That is why Bono
     * (id 6) can sit second in the list while its branch comes last. When allowCancel is true,
     * only the Cancelar item (id 8) finishes the activity; the query entries dial and leave it
     * open.
     */
    public static void showQueryMenu(final Activity activity, boolean allowCancel) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setTitle("Elija el tipo de consulta");
        dialog.addItem("Principal", 1L);
        dialog.addItem("Bono", 6L);
        dialog.addItem("Internet", 2L);
        dialog.addItem("Voz", 3L);
        dialog.addItem("SMS", 4L);
        dialog.addItem("Plan amigos", 5L);
        if (allowCancel) {
            dialog.addItem("Cancelar", 8L);
            // These calls run after the default setup, so they decide the final mode.
            // setCancelable(false) stops back-key and outside-touch dismissal, which leaves the
            // items as the way out.
            dialog.allowCancel(false);
            dialog.setCancelable(false);
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every id used here is a single digit, so narrowing the long to int keeps its
                // value.
                switch ((int) id) {
                    case 1:
                        // The balance query code depends on the stored SIM type
                        int sim = AppPreferences.getSim1Type(activity);
                        // Stored SIM types 1 to 4 each select one balance code. Any other stored
                        // value matches no branch, and nothing is dialed.
                        if (sim == 1)
                            DialHelper.dial(activity, "*222#");
                        else if (sim == 2)
                            DialHelper.dial(activity, "*111#");
                        else if(sim == 3)
                            DialHelper.dial(activity, "*222*2#");
                        else if(sim == 4)
                            DialHelper.dial(activity, "*136#");
                        break;
                    // The remaining query entries dial fixed codes that do not depend on the SIM
                    // type. The Internet, Voz and SMS codes are reused by the status entries of
                    // the later plan menus.
                    case 2:
                        DialHelper.dial(activity, "*222*328#");
                        break;
                    case 3:
                        DialHelper.dial(activity, "*222*869#");
                        break;
                    case 4:
                        DialHelper.dial(activity, "*222*767#");
                        break;
                    case 5:
                        DialHelper.dial(activity, "*222*264#");
                        break;
                    case 6:
                        DialHelper.dial(activity, "*222*266#");
                        break;
                    case 8:
                        activity.finish();
                        break;
                }
            }
        });
        // Called last, so the item listener is already registered when the list appears.
        dialog.showDialog();
    }

    /**
     * Two-item menu. The status entry dials the same code as the Bono entry of showQueryMenu, and
     * the description entry opens a plain message dialog.
     */
    public static void showBonusMenu(final Activity activity) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setTitle("Bonos");
        dialog.addItem("Consultar estado", 1L);
        dialog.addItem("Descripci\u00f3n", 2L);
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        DialHelper.dial(activity, "*222*266#");
                        break;
                    case 2:
                        DialogHelper.getInstance().showMessage(activity, "Bonos", "Esta opci\u00f3n muestra el estado del bono que tenga activo.");
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Shows a package's terms in the dialog_info_ok layout and dials the purchase code when OK is
     * tapped. price must equal one of the four strings that showInternetPackages passes, for
     * example "10.0 CUC" selects the second code. Any other text matches no case, and OK does
     * nothing. size is used for the title and the text, while mbPrice appears only in the text.
     */
    public static void showPackageConfirm(final Activity activity, String size, final String price, String mbPrice) {
        View view = View.inflate(activity, R.layout.dialog_info_ok, null);

        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setTitle(size);
        dialog.setCustomView(view);
        // The dialog is shown before the text and the OK listener are set. This works because the
        // inflated view is kept in a local variable, and the later calls act on that same view
        // object.
        dialog.showDialog();

        AppCompatTextView info = view.findViewById(R.id.info);
        // For the 1GB entry the text contrasts the pay-per-use rate with the package. At 0.1 CUC
        // per MB, 1024 MB would cost 102.4 CUC, while 10 CUC / 1024 MB ≈ 0.00976 CUC per MB, which
        // is the mbPrice passed for that entry.
        info.setText("Este paquete por un costo de " + price + " habilita una bolsa de " + size + ", la cual debe consumir en un per\u00edodo de 30 d\u00edas. Comprar este paquete tiene como ventaja que cada MB tiene un costo de " + mbPrice + " lo cual es mas econ\u00f3mico que gastar " + size + " usando la tarifa por consumo (1MB = 0.1CUC) y adem\u00e1s se obtiene un bono de 300MB para navegaci\u00f3n nacional");
        ((AppCompatTextView)view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A switch on a String compares with equals, so the price text must match exactly,
                // including the decimal and the space before CUC.
                switch (price)
                {
                    case "7.0 CUC":
                        DialHelper.dial(activity, "*133*1*3*1#");
                        break;
                    case "10.0 CUC":
                        DialHelper.dial(activity, "*133*1*3*2#");
                        break;
                    case "20.0 CUC":
                        DialHelper.dial(activity, "*133*1*3*3#");
                        break;
                    case "30.0 CUC":
                        DialHelper.dial(activity, "*133*1*3*4#");
                        break;
                }
            }
        });
    }

    /**
     * Each of the five action items is added when state is null or when its show method returns
     * true. The description item (id 8) is always added. The show methods are called once, while
     * the menu is built. A tap calls the matching action method, and the built-in code or dialog
     * runs only when state is non-null and that method returns false.
     */
    public static void showAmigoPlanMenu(final Activity activity, final AmigoPlanState state) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setTitle("Plan amigos");
        if (state == null || (state != null && state.showStatus()))
            dialog.addItem("Menu estado", 1L);
        if (state == null || (state != null && state.showAddNumber()))
            dialog.addItem("Gestionar n\u00fameros", 3L);
        if (state == null || (state != null && state.showRemoveNumber()))
            dialog.addItem("Eliminar n\u00famero", 4L);
        if (state == null || (state != null && state.showActivate()))
            dialog.addItem("Activar plan", 6L);
        if (state == null || (state != null && state.showDeactivate()))
            dialog.addItem("Desactivar plan", 7L);
        dialog.addItem("Descripci\u00f3n", 8L);
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        // A true result from status() means the implementation dealt with the tap
                        // itself, so nothing is dialed here.
                        if (state != null && !state.status())
                            DialHelper.dial(activity, "*133*4*3*1*1#");
                        break;
                    case 2:
                        DialHelper.dial(activity, "*133*4*3*1*2#");
                        break;
                    case 3:
                        if (state != null && !state.addNumber())
                            DialogHelper.getInstance().showAddRemove(activity, new ResultListener() {
                                @Override
                                public void onResult(MaterialDialogFragment fragment, String result, boolean ok) {
                                    if (PhoneNumbers.isNumeric(result))
                                    {
                                        String n = PhoneNumbers.normalizeNumber(result);
                                        if (!ok)
                                            DialHelper.dial(activity, "*133*4*2*1*" + n + "#");
                                        // Called whatever ok is, so the manager receives the
                                        // number even when no code was dialed.
                                        PlanAmigoManager.Add(n);
                                        fragment.dismiss();
                                    } else
                                        AndroidUtils.showToast(activity, "N\u00famero no v\u00e1lido.");
                                }
                            }, true);
                        break;
                    case 4:
                        if (state != null && !state.removeNumber())
                            DialogHelper.getInstance().showAddRemove(activity, new ResultListener() {
                                @Override
                                public void onResult(MaterialDialogFragment fragment, String result, boolean ok) {
                                    if (PhoneNumbers.isNumeric(result))
                                    {
                                        String n = PhoneNumbers.normalizeNumber(result);
                                        if (!ok)
                                            DialHelper.dial(activity, "*133*4*2*2*" + n + "#");
                                        PlanAmigoManager.Remove(n);
                                        fragment.dismiss();
                                    } else
                                        AndroidUtils.showToast(activity, "N\u00famero no v\u00e1lido.");
                                }
                            }, false);
                        break;
                    case 6:
                        // Activation first shows a cancelable confirmation whose text comes from a
                        // string resource. Only Aceptar dials the activation code, and Cancelar
                        // has no listener beyond closing.
                        if (state != null && !state.activate())
                        {
                            MaterialDialogFragment dialog = new MaterialDialogFragment();
                            dialog.setActivity(activity);
                            dialog.setTitle("Informaci\u00f3n");
                            dialog.setMessage(R.string.plan_amigo_info);
                            dialog.setCancelable(true);
                            dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialHelper.dial(activity, "*133*4*1*1#");
                                }
                            });
                            dialog.setNegativeButton("Cancelar", null);
                            dialog.showDialog();
                        }
                        break;
                    case 7:
                        // Mirrors activation, with its own message resource and the deactivation
                        // code.
                        if (state != null && !state.deactivate())
                        {
                            MaterialDialogFragment dialog = new MaterialDialogFragment();
                            dialog.setActivity(activity);
                            dialog.setTitle("Informaci\u00f3n");
                            dialog.setMessage(R.string.plan_amigos_desactivar_info);
                            dialog.setCancelable(true);
                            dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DialHelper.dial(activity, "*133*4*1*2#");
                                }
                            });
                            dialog.setNegativeButton("Cancelar", null);
                            dialog.showDialog();
                        }
                        break;
                    case 8:
                        // Both title and body are read from string resources through the activity,
                        // not hard-coded like the other menus.
                        DialogHelper.getInstance().showMessage(activity, activity.getResources().getString(R.string.plan_amigos), activity.getResources().getString(R.string.plan_amigos_desc));
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Passes false: cancelable menu, no Cancelar item, and no choice finishes the activity.
     */
    public static void showVoicePlans(final Activity activity) {
        showVoicePlans(activity, false);
    }

    /**
     * Each of the five purchase entries opens a confirmation that states the charge and the
     * minutes added. The per-minute price in each label is that charge divided by the minutes, for
     * example $1.50 / 5 = 0.30 and $10.00 / 40 = 0.25. With allowCancel true, the status query,
     * both confirmation buttons and the Cancelar item all finish the activity; the description
     * entry does not.
     */
    public static void showVoicePlans(final Activity activity, final boolean allowCancel) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        // This default is overridden by the allowCancel block below because that block runs later.
        // Swapping the order would leave an allowCancel menu cancelable.
        dialog.setCancelable(true);
        dialog.setTitle("Planes Voz");
        dialog.addItem("Consultar saldo", 1L);
        dialog.addItem("Plan 1: 5 min ($ 0.30 c/min)", 2L);
        dialog.addItem("Plan 2: 10 min ($ 0.29 c/min)", 3L);
        dialog.addItem("Plan 3: 15 min ($ 0.28 c/min)", 4L);
        dialog.addItem("Plan 4: 25 min ($ 0.26 c/min)", 5L);
        dialog.addItem("Plan 5: 40 min ($ 0.25 c/min)", 6L);
        dialog.addItem("Descripci\u00f3n", 7L);
        if (allowCancel) {
            dialog.addItem("Cancelar", 8L);
            dialog.allowCancel(false);
            dialog.setCancelable(false);
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        // Same voice status code as the Voz entry of showQueryMenu. It is dialed
                        // before finish so the call is issued while the activity is still running.
                        DialHelper.dial(activity, "*222*869#");
                        if (allowCancel)
                            activity.finish();
                        break;
                    // The braces give each case its own scope, so every purchase branch can
                    // declare its own local named dialog.
                    case 2: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $1.50 de su saldo y agregar\u00e1 5 min a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*3*1*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        // Declining also finishes the activity under allowCancel, so the host
                        // activity is closed whichever button is pressed.
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 3: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        // $2.90 / 10 min = 0.29 per minute, matching the Plan 2 label.
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $2.90 de su saldo y agregar\u00e1 10 min a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*3*2*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 4: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        // $4.20 / 15 min = 0.28 per minute, matching the Plan 3 label.
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $4.20 de su saldo y agregar\u00e1 15 min a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*3*3*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 5: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        // $6.50 / 25 min = 0.26 per minute, matching the Plan 4 label.
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $6.50 de su saldo y agregar\u00e1 25 min a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*3*4*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 6: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $10.00 de su saldo y agregar\u00e1 40 min a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*3*5*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 7:
                        // Shown with showMessage and without finishing, so under allowCancel the
                        // menu's other exits are still needed to close the activity.
                        DialogHelper.getInstance().showMessage(activity, "Plan de voz", "El plan de voz permite comprar una determinada cantidad de minutos,donde las llamadas cuestan una menor cantidad. La cantidad en la que se disminuye el pago var\u00eda seg\u00fan el plan, as\u00ed mientras m\u00e1s minutos compremos, menos costar\u00e1n las llamadas. Una segunda ventaja de este plan es que cuando lo tenemos activo el costo de las llamadas se realiza en segundos. La validez de este plan una vez activado es de un mes y es acumulativo.");
                        break;
                    // Reachable only when allowCancel added the Cancelar item with id 8.
                    case 8:
                        activity.finish();
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Passes false: cancelable menu, no Cancelar item, and no choice finishes the activity.
     */
    public static void showSmsPlans(final Activity activity) {
        showSmsPlans(activity, false);
    }

    /**
     * Built like showVoicePlans. Each purchase entry confirms the charge and the SMS count, and
     * the Aceptar and Cancelar buttons finish the activity under allowCancel. The label prices are
     * charge divided by count, for example $0.70 / 10 = 0.07 and $1.30 / 20 = 0.065. The
     * description entry (id 6) goes through showConfirm instead of showMessage.
     */
    public static void showSmsPlans(final Activity activity, final boolean allowCancel) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setCancelable(true);
        dialog.setTitle("Planes SMS");
        dialog.addItem("Consultar saldo", 1L);
        dialog.addItem("Plan 1: 10 sms ($ 0.07 c/u)", 2L);
        dialog.addItem("Plan 2: 20 sms ($ 0.065 c/u)", 3L);
        dialog.addItem("Plan 3: 35 sms ($ 0.06 c/u)", 4L);
        dialog.addItem("Plan 4: 45 sms ($ 0.055 c/u)", 5L);
        dialog.addItem("Descripci\u00f3n", 6L);
        if (allowCancel) {
            dialog.addItem("Cancelar", 8L);
            dialog.allowCancel(false);
            dialog.setCancelable(false);
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        // Same SMS status code as the SMS entry of showQueryMenu.
                        DialHelper.dial(activity, "*222*767#");
                        if (allowCancel)
                            activity.finish();
                        break;
                    case 2: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $0.70 de su saldo y agregar\u00e1 10 SMS a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*2*1*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 3: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $1.30 de su saldo y agregar\u00e1 20 SMS a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*2*2*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 4: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        // $2.10 / 35 SMS = 0.06 each, matching the Plan 3 label.
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $2.10 de su saldo y agregar\u00e1 35 SMS a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*2*3*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 5: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        // $2.50 / 45 SMS ≈ 0.0556 each, which the Plan 4 label shows as 0.055.
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $2.50 de su saldo y agregar\u00e1 45 SMS a su plan por 30 d\u00edas.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*2*4*1#");
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (allowCancel)
                                    activity.finish();
                            }
                        });
                        dialog.showDialog();
                        break;
                    }
                    case 6:
                        // allowCancel is forwarded to showConfirm here, whereas the internet
                        // package description passes a fixed false.
                        DialogHelper.getInstance().showConfirm(activity, "Plan de SMS", "El plan de SMS permite comprar una determinada cantidad de mensajes que nos durar\u00e1n un per\u00edodo de 30 d\u00edas, en los cuales el costo de los mismos disminuye. La cantidad en la que se disminuye el pago var\u00eda seg\u00fan el plan, as\u00ed mientras m\u00e1s SMS compremos, menos costar\u00e1n los mismos al enviarlos.", allowCancel);
                        break;
                    case 8:
                        activity.finish();
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Passes false, and that value is then forwarded to every submenu opened from this menu.
     */
    public static void showDataPlans(final Activity activity) {
        showDataPlans(activity, false);
    }

    /**
     * A routing menu that dials nothing itself. It forwards allowCancel so each submenu gets the
     * same Cancelar item and non-cancelable mode.
     */
    public static void showDataPlans(final Activity activity, final boolean allowCancel) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setCancelable(true);
        dialog.setTitle("Planes de Datos");
        dialog.addItem("Tarifa por Consumo", 1L);
        dialog.addItem("Bolsa de Correos", 2L);
        dialog.addItem("Paquetes de Internet", 3L);
        if (allowCancel) {
            dialog.addItem("Cancelar", 8L);
            dialog.allowCancel(false);
            dialog.setCancelable(false);
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        // Each submenu receives the same allowCancel value, so a Cancelar item
                        // shown there finishes the same host activity.
                        showConsumptionTariff(activity, allowCancel);
                        break;
                    case 2:
                        showMailBagPlan(activity, allowCancel);
                        break;
                    case 3:
                        showInternetPackages(activity, allowCancel);
                        break;
                    case 8:
                        activity.finish();
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Two codes switch pay-per-use data on or off. These choices dial without finishing the
     * activity even under allowCancel; only the Cancelar item (id 8) finishes it.
     */
    public static void showConsumptionTariff(final Activity activity, final boolean allowCancel) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setCancelable(true);
        dialog.setTitle("Tarifa por Consumo");
        dialog.addItem("Habilitar", 1L);
        dialog.addItem("Desabilitar", 2L);
        if (allowCancel) {
            dialog.addItem("Cancelar", 8L);
            dialog.allowCancel(false);
            dialog.setCancelable(false);
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        DialHelper.dial(activity, "*133*1*1*1#");
                        break;
                    case 2:
                        DialHelper.dial(activity, "*133*1*1*2#");
                        break;
                    case 8:
                        activity.finish();
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Offers a balance query, a recharge and a description, with ids 1, 2 and 5. The balance query
     * finishes the activity under allowCancel. The recharge goes through a $1.00 confirmation
     * before its code is dialed.
     */
    public static void showMailBagPlan(final Activity activity, final boolean allowCancel) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setCancelable(true);
        dialog.setTitle("Bolsa Correo");
        dialog.addItem("Consulta de saldo", 1L);
        dialog.addItem("Recargar bolsa", 2L);
        dialog.addItem("Descripci\u00f3n", 5L);
        if (allowCancel) {
            dialog.addItem("Cancelar", 8L);
            dialog.allowCancel(false);
            dialog.setCancelable(false);
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    // Case order in a switch does not affect dispatch, so placing case 2 before
                    // case 1 changes nothing. The recharge confirmation's Aceptar dials without
                    // finishing the activity.
                    case 2: {
                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(activity);
                        dialog.setTitle("Informaci\u00f3n");
                        dialog.setMessage("Si acepta, esta acci\u00f3n descontar\u00e1 $1.00 de su saldo.");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialHelper.dial(activity, "*133*1*2*1#");
                            }
                        });
                        dialog.setNegativeButton("Cancelar", null);
                        dialog.showDialog();
                        break;
                    }
                    case 1:
                        // Same data status code as the Internet entry of showQueryMenu and the
                        // package status entry.
                        DialHelper.dial(activity, "*222*328#");
                        if (allowCancel)
                            activity.finish();
                        break;
                    case 5:
                        // The figures agree with the pay-per-use rate quoted in
                        // showPackageConfirm: 50 MB × 0.1 CUC = $5.00, against $1.00 for the bag.
                        DialogHelper.getInstance().showConfirm(activity, "Plan de datos", "Este plan permite adquirir 50 mb de intercambio de datos solo para correo por un valor de $1.00 CUC. La ventaja es que esa misma cantidad datos en otro caso tendr\u00eda un costo de $5.00 CUC. Tiene un per\u00edodo de validez de un mes.", allowCancel);
                        break;
                    case 8:
                        activity.finish();
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Passes false: cancelable menu and no Cancelar item.
     */
    public static void showInternetPackages(final Activity activity) {
        showInternetPackages(activity, false);
    }

    /**
     * Ids 0 to 3 are the packages in price order, 4 is the description, 5 to 7 are queries and 8
     * is Cancelar. The list order differs from the id order, which is fine because the listener
     * switches on ids. Package entries pass to showPackageConfirm a price string that must match a
     * case in its switch.
     */
    public static void showInternetPackages(final Activity activity, final boolean allowCancel) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setCancelable(true);
        dialog.setTitle("Paquetes de Internet");
        dialog.addItem("Consultar estado", 5L);
        dialog.addItem("Consultar estado (Nacional)", 6L);
        dialog.addItem("600MB(7CUC)", 0L);
        dialog.addItem("1GB(10CUC)", 1L);
        dialog.addItem("2.5GB(20CUC)", 2L);
        dialog.addItem("4GB(30CUC)", 3L);
        dialog.addItem("Descripci\u00f3n", 4L);
        dialog.addItem("Puedo acceder a internet?", 7L);
        if (allowCancel) {
            dialog.addItem("Cancelar", 8L);
            dialog.allowCancel(false);
            dialog.setCancelable(false);
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 0:
                        // Passes "7.0 CUC", which selects the first purchase code in
                        // showPackageConfirm.
                        showPackageConfirm(activity, "600MB", "7.0 CUC", "0.0166 CUC");
                        break;
                    case 1:
                        showPackageConfirm(activity, "1GB", "10.0 CUC", "0.00976 CUC");
                        break;
                    case 2:
                        showPackageConfirm(activity, "2.5GB", "20.0 CUC", "0.00781 CUC");
                        break;
                    case 3:
                        // The size passed is "4.0GB", shown as the confirmation title, while the
                        // menu label reads "4GB". The price "30.0 CUC" selects the last code, and
                        // 30 / 4096 MB ≈ 0.00732 CUC per MB.
                        showPackageConfirm(activity, "4.0GB", "30.0 CUC", "0.00732 CUC");
                        break;
                    case 4:
                        // Passes a fixed false to showConfirm, whatever this menu's allowCancel
                        // is.
                        DialogHelper.getInstance().showConfirm(activity, "Paquetes de internet", "Aqu\u00ed puede comprar con su saldo los diferentes paquetes de internet que brinda Etecsa, v\u00e1lidos por un per\u00edodo de 30 d\u00edas.", false);
                        break;
                    case 5:
                        // The two status entries reuse codes from showQueryMenu: id 5 dials the
                        // Internet query and id 6 dials the Bono query.
                        DialHelper.dial(activity, "*222*328#");
                        break;
                    case 6:
                        DialHelper.dial(activity, "*222*266#");
                        break;
                    case 7:
                        DialHelper.dial(activity, "*222*468#");
                        break;
                    case 8:
                        activity.finish();
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Combined packages (data, voice and SMS in one purchase). The offers change, so buying opens
     * the operator's data menu, which lists the current ones, instead of fixed codes.
     */
    public static void showCombinedPackages(final Activity activity) {
        // This menu has no allowCancel form: it is always cancelable, has no Cancelar item, and
        // never finishes the activity.
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setCancelable(true);
        dialog.setTitle("Paquetes Combinados");
        dialog.addItem("Consultar estado", 1L);
        dialog.addItem("Comprar paquete", 2L);
        dialog.addItem("Descripci\u00f3n", 3L);
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        // Same data status code as the Internet entry of showQueryMenu.
                        DialHelper.dial(activity, "*222*328#");
                        break;
                    case 2:
                        DialHelper.dial(activity, "*133*1#");
                        break;
                    case 3:
                        DialogHelper.getInstance().showMessage(activity, "Paquetes combinados", "Los paquetes combinados re\u00fanen en una sola compra datos, minutos de voz y SMS, v\u00e1lidos por un per\u00edodo de 30 d\u00edas. Al comprar se abre el men\u00fa de datos de Etecsa con los paquetes disponibles.");
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * Controls the friends plan menu. The show methods decide which items appear;
     * an action method returning false lets the default code be dialed.
     */
    public interface AmigoPlanState {

        /**
         * Called once while the menu is built; returning true adds the "Menu estado" item (id 1).
         */
        boolean showStatus();

        /**
         * Called once while the menu is built; returning true adds the "Gestionar números" item
         * (id 3).
         */
        boolean showAddNumber();

        /**
         * Called once while the menu is built; returning true adds the "Eliminar número" item (id
         * 4).
         */
        boolean showRemoveNumber();

        /**
         * Called once while the menu is built; returning true adds the "Activar plan" item (id 6).
         */
        boolean showActivate();

        /**
         * Called once while the menu is built; returning true adds the "Desactivar plan" item (id
         * 7).
         */
        boolean showDeactivate();

        /**
         * Called on each tap of item 1; returning true means the implementation handled it, and no
         * status code is dialed.
         */
        boolean status();

        /**
         * Called on each tap of item 3; returning true skips the built-in number entry dialog.
         */
        boolean addNumber();

        /**
         * Called on each tap of item 4; returning true skips the built-in number entry dialog.
         */
        boolean removeNumber();

        /**
         * Called on each tap of item 6; returning true skips the activation confirmation and its
         * code.
         */
        boolean activate();

        /**
         * Called on each tap of item 7; returning true skips the deactivation confirmation and its
         * code.
         */
        boolean deactivate();
    }
}
