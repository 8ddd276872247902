/*
 * Drives the account screen for a Wi-Fi portal session held by PortalNautaManager. It shows the
 * cached account data, and each button opens a dialog or starts a request: refresh, recharge by
 * code, fund recharge, balance transfer, password or email change, history browsing or logout.
 * Remote requests share one pattern: set the progress title and message, run the
 * PortalNautaManager call on a new Thread, call showProgressDialog, and post UI work back from the
 * listener with runOnUiThread. History details reach PortalWifiDetailsActivity through static list
 * fields plus intent extras. Contact picks and code scans run for a result, with their targets
 * kept in fields until onActivityResult reads them.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited progress helpers (setProgressDialogTitle, setProgressDialogMessage,
 * showProgressDialog, hideProgressDialog) for every network action, and on showBackButton for the
 * toolbar home arrow handled in onOptionsItemSelected.
 */
public class PortalWifiActivity extends BaseActivity2 {

	/**
	 * Saved recharge accounts. showRechargeDialog reloads this list each time the dialog opens,
	 * and the static showAccountPicker reads it. It is static so that static method can reach it
	 * without an instance.
	 */
	private static List<RNauta> nautas;
	/**
	 * Held in a field only for this dialog, so onBackPressed can close it. Every other dialog here
	 * lives in a local variable and is closed by its own cancel handling.
	 */
	private DialogPlus changePassDialog;
	/**
	 * Targets of the pending contact pick. pickContact sets them, and onActivityResult reads them
	 * when request 1235 returns. For the SMS path they are null, because that branch touches none
	 * of them.
	 */
	CircleImageView contactPhoto;
	EditText phoneField;
	TextView contactNameView;
	CallAction contactAction;
	/**
	 * Field that receives the scanned text when request 1236 returns; scanCode sets it just before
	 * launching the scanner.
	 */
	MaskedEditText ocrTarget;

	/**
	 * Taken once in onCreate from PortalNautaManager.get(). showAccountData and showOfferInfo call
	 * its getData() again each time they run, so they show whatever that object holds at that
	 * moment.
	 */
	private PortalNautaManager.MapSaveClass nautaSession;
	/**
	 * Detail tables for PortalWifiDetailsActivity. showHistoryDetails overwrites the one matching
	 * the chosen history page just before starting that activity, so each holds the last month
	 * fetched for its page.
	 */
	public static ArrayList<PortalNautaManager.RechargeDetail> rechargeDetails;
	public static ArrayList<PortalNautaManager.NHRechargeDetail> nhRechargeDetails;
	public static ArrayList<PortalNautaManager.ConDetail> connDetails;
	public static ArrayList<PortalNautaManager.TransferDetail> transferDetails;

	/**
	 * Vistas para el saldo
	 */
	TextView accountView;
	TextView accountTypeView;
	TextView serviceTypeView;
	TextView timeView;
	TextView balanceView;
	TextView balanceExpiryView;
	TextView accountExpiryView;
	TextView quotaFundView;
	TextView bonusView;
	LinearLayout infoButton;
	LinearLayout homeInfoLayout;
	LinearLayout homeButtonsLayout;
	LinearLayout homeInfoButton;
	LinearLayout rechargeButton;
	LinearLayout homeRechargeButton;
	LinearLayout homeFundButton;
	LinearLayout transferButton;
	LinearLayout changePassButton;
	private WifiManager wifiManager;
	LinearLayout changeEmailButton;
	LinearLayout closeButton;
	LinearLayout connHistoryButton;
	LinearLayout rechargeHistoryButton;
	LinearLayout transferHistoryButton;
	/**
	 * Recarga de cuentas
	 */
	public String rechargeCode;

	/**
	 * Binds the views, shows the cached account data and wires every button. Each click listener
	 * only delegates to one method below, so behaviour changes belong in those methods.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal_wifi);

		accountView = (TextView) findViewById(R.id.txtAccount);
		accountTypeView = (TextView) findViewById(R.id.txtAccountType);
		timeView = (TextView) findViewById(R.id.txtTiempo);
		balanceView = (TextView) findViewById(R.id.txtSaldo);
		balanceExpiryView = (TextView) findViewById(R.id.txtExpSaldo);
		accountExpiryView = (TextView) findViewById(R.id.txtExpCuenta);
		serviceTypeView = (TextView) findViewById(R.id.txtServiceType);
		quotaFundView = (TextView) findViewById(R.id.txtFondoCuota);
		bonusView = (TextView) findViewById(R.id.txtBono);
		infoButton = (LinearLayout) findViewById(R.id.btn_info);
		homeInfoLayout = (LinearLayout) findViewById(R.id.nautaHogarInfo);
		homeButtonsLayout = (LinearLayout) findViewById(R.id.nautaHogarButtons);
		homeInfoButton = (LinearLayout) findViewById(R.id.btn_nautahogar_info);
		homeFundButton = (LinearLayout) findViewById(R.id.btn_nautahogar_fondo);
		rechargeButton = (LinearLayout) findViewById(R.id.btn_recharge);
		homeRechargeButton = (LinearLayout) findViewById(R.id.btn_nautahogar_recharge);
		transferButton = (LinearLayout) findViewById(R.id.btn_transfer);
		changePassButton = (LinearLayout) findViewById(R.id.btn_change_pass);
		changeEmailButton = (LinearLayout) findViewById(R.id.btn_change_email_pass);
		connHistoryButton = (LinearLayout) findViewById(R.id.btn_history_con);
		rechargeHistoryButton = (LinearLayout) findViewById(R.id.btn_history_recharge);
		transferHistoryButton = (LinearLayout) findViewById(R.id.btn_history_transfers);
		closeButton = (LinearLayout) findViewById(R.id.btn_close);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		showBackButton(true);
		setTitle("Portal Nauta");

		// Registers this screen for theme changes with an empty callback, so a theme change runs
		// no refresh code here.
		LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
			@Override
			public void refresh(String key) {
			}
		});

		// Must run before showAccountData, which returns early when the session has no data yet
		// and leaves the layout's default texts in place.
		nautaSession = PortalNautaManager.get();
		showAccountData();

		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-fetches the account data from the portal instead of only redrawing the cached
				// values.
				refreshAccountInfo();
			}
		});
		homeFundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The four history buttons all call showHistoryMonths and differ only in the page
				// URL. That URL later selects the count key, the detail table and the extras used
				// for the details screen.
				showHistoryMonths(PortalNautaManager.getHistoryFondoNH());
			}
		});

		homeInfoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showOfferInfo();
			}
		});
		rechargeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRechargeDialog();
			}
		});
		homeRechargeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showFundRechargeDialog();
			}
		});
		transferButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTransferDialog();
			}
		});
		changePassButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showChangePassDialog();
			}
		});
		changeEmailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showChangeEmailDialog();
			}
		});
		connHistoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHistoryMonths(PortalNautaManager.getHistoryConnUrl());
			}
		});
		rechargeHistoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHistoryMonths(PortalNautaManager.getHistoryRechargeUrl());
			}
		});
		transferHistoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHistoryMonths(PortalNautaManager.getHistoryTranferUrl());
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout is never immediate; confirmLogout asks first and only then contacts the
				// portal.
				confirmLogout();
			}
		});

	}

	/**
	 * Moves balance into the quota fund. It refuses unless the parsed balance is at least 15, and
	 * otherwise reuses the transfer layout with only the amount field.
	 */
	private void showFundRechargeDialog() {
		float saldo;
		try {
			// Strips the currency marks and turns the decimal comma into a point. Example: "$15,50
			// CUC" becomes "15,50 CUC", then "15,50", then "15.50", which parses to 15.5.
			saldo = Float.parseFloat(PortalNautaManager.get().getData()
					.saldo.replace("$", "").replace(" CUC", "")
					.replace(",", "."));
		} catch (Exception e1) {
			// Any failure, including missing session data that throws before parsing, counts as a
			// balance of 0, so the fund recharge is refused below.
			saldo = 0;
		}
		// Example: 14.99 stops here with a toast and no dialog, while 15.0 or more continues to
		// the amount dialog.
		if (saldo < 15) {
			Utils.shownToast(
					PortalWifiActivity.this,
					"No puede recargar fondo de cuotas si tiene menos de 15 CUC de saldo.");
			return;
		}
		final DialogPlus transferDialog = DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(R.layout.dialog_transfer_nauta)).setCancelable(true)
				.setGravity(Gravity.CENTER)
				.setInAnimation(Preferences.usingAnimations(this) ? R.anim.enter : -1)
				.setOutAnimation(Preferences.usingAnimations(this) ? R.anim.exit : -1)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialog) {

					}
				}).create();

		View view = transferDialog.getHolderView();
		QvaButton transferButton = (QvaButton) view
				.findViewById(R.id.btn_recarga);
		final EditText user = (EditText) view.findViewById(R.id.txt_user);
		final EditText amount = (EditText) view.findViewById(R.id.txt_monto);

		// The destination is the account's own fund, so only the amount field is used and the user
		// field is hidden.
		user.setVisibility(android.view.View.GONE);

		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input dialog closes before the confirmation appears, so choosing Cancelar
				// means reopening it from the button to try again.
				transferDialog.dismiss();

				final MaterialDialogFragment dialog = new MaterialDialogFragment();
				dialog.setActivity(PortalWifiActivity.this);
				dialog.setTitle("Advertencia");

				dialog.setMessage(String
						.format("Se dispone a transferir $ %s CUC a su fondo de Cuotas, para el pago mensual del servicio. Si está seguro presione \"Continuar\".",
								amount.getText().toString()));
				dialog.setNegativeButton("Cancelar", null);
				// Nothing is sent until Continuar is pressed. The amount goes to rechargeNH as the
				// raw text of the field, not parsed in this class.
				dialog.setPositiveButton("Continuar", new OnClickListener() {

					@Override
					public void onClick(View v) {
						setProgressDialogTitle("Cargando");
						setProgressDialogMessage("Recargando ...");

						// The portal call runs on its own thread. showProgressDialog is called
						// right after start() on the UI thread, and both listener outcomes post
						// hideProgressDialog back through runOnUiThread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								PortalNautaManager.rechargeNH(
										amount.getText().toString(),
										new PortalNautaManager.UpdateInfoListener() {
											@Override
											public void onInfodate(
													PortalNautaManager.INFOUSERSTRUCT info) {
												PortalWifiActivity.this
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																hideProgressDialog();
																Utils.shownToast(
																		PortalWifiActivity.this,
																		"Transferencia realizada con éxito.");
																// After success the account info is fetched again so
																// the reduced balance and fund appear on screen.
																refreshAccountInfo();
															}
														});
											}

											@Override
											public void onInfoError(
													String message) {
												PortalWifiActivity.this
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																hideProgressDialog();
																Utils.shownToast(
																		PortalWifiActivity.this,
																		"Ha ocurrido un error al transferir el saldo.");
															}
														});
											}
										});
							}
						}).start();
						showProgressDialog();
					}
				});
				dialog.showDialog();
			}
		});

		transferDialog.show();
	}

	/**
	 * Two-step history browse. It fetches the months offered by the given page and lets the user
	 * pick one, then fetches that month's summary and, for the four known pages, offers a details
	 * view.
	 */
	private void showHistoryMonths(final String url) {
		setProgressDialogTitle("Cargando");
		setProgressDialogMessage("Obteniendo meses disponibles ...");
		showProgressDialog();

		new Thread(() -> PortalNautaManager.historyGetMonths(url,
                new PortalNautaManager.UpdateInfoListener() {
                    @Override
                    public void onInfodate(
                            final PortalNautaManager.INFOUSERSTRUCT info) {
                        // Only hiding the progress dialog is posted to the UI thread; the month
                        // list dialog is then built and shown from inside this callback.
                        PortalWifiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                            }
                        });

                        final MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(PortalWifiActivity.this);
                        dialog.setTitle("Elija Mes");
                        dialog.allowCancel(true);

                        // Item ids run 0, 1, 2… in key order, and list keeps that same order, so a
                        // click position maps back to its key. With three months, position 2 is
                        // the third key.
                        int id = 0;
                        final ArrayList<String> list = new ArrayList<String>();
                        for (String key : info.meses.keySet()) {
                            dialog.addItem(key, id);
                            list.add(key);
                            id++;
                        }
                        dialog.setItems(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // The key is the label the user saw; its value in the months map
                                // is what historyGetSummary receives as the month.
                                final String mes = info.meses.get(list
                                        .get(position));
                                setProgressDialogTitle("Cargando");
                                setProgressDialogMessage("Obteniendo información de "
                                        + list.get(position));
                                showProgressDialog();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PortalNautaManager.historyGetSummary(
                                                url,
                                                mes,
                                                new PortalNautaManager.UpdateInfoListener() {
                                                    @Override
                                                    public void onInfodate(
                                                            final PortalNautaManager.INFOUSERSTRUCT info2) {
                                                        PortalWifiActivity.this
                                                                .runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        hideProgressDialog();
                                                                    }
                                                                });

                                                        final MaterialDialogFragment dialog = new MaterialDialogFragment();
                                                        dialog.setActivity(PortalWifiActivity.this);
                                                        dialog.setTitle("Información");

                                                        ArrayList<String> keys = new ArrayList<>();
                                                        ArrayList<String> values = new ArrayList<>();

                                                        // Both arrays come from the same map, so index i of
                                                        // the keys and index i of the values form one label
                                                        // and value pair.
                                                        dialog.setDualItems(
                                                                info2.conInfo
                                                                        .keySet()
                                                                        .toArray(new String[0]),
                                                                info2.conInfo
                                                                        .values()
                                                                        .toArray(new String[0]),
                                                                null);

                                                        // Cerrar is set first. When the URL matches one of
                                                        // the four history pages, a Detalles positive button
                                                        // is set afterwards with a listener that opens the
                                                        // details.
                                                        dialog.setPositiveButton("Cerrar", null);

                                                        if (url.equals(PortalNautaManager
                                                                .getHistoryConnUrl()))
                                                            dialog.setPositiveButton(
                                                                    "Detalles",
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                View v) {
                                                                            // The connection count is read from the summary
                                                                            // under a key that starts with a space. It must be
                                                                            // present and numeric, or parseInt throws
                                                                            // NumberFormatException before any request is made.
                                                                            Integer totalDet = Integer.parseInt(info2.conInfo
                                                                                    .get(" Conexiones"));
                                                                            showHistoryDetails(
                                                                                    url, mes,
                                                                                    totalDet);
                                                                        }
                                                                    });

                                                        if (url.equals(PortalNautaManager
                                                                .getHistoryTranferUrl()))
                                                            dialog.setPositiveButton(
                                                                    "Detalles",
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                View v) {
                                                                            // Same as the connection case, but the transfer page
                                                                            // reads its count from the key " Transferencias".
                                                                            Integer totalDet = Integer.parseInt(info2.conInfo
                                                                                    .get(" Transferencias"));
                                                                            showHistoryDetails(
                                                                                    url, mes,
                                                                                    totalDet);
                                                                        }
                                                                    });

                                                        if (url.equals(PortalNautaManager
                                                                .getHistoryRechargeUrl()))
                                                            dialog.setPositiveButton(
                                                                    "Detalles",
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                View v) {
                                                                            // The recharge page takes its count from "
                                                                            // Recargas", with the same leading space and the
                                                                            // same numeric requirement.
                                                                            Integer totalDet = Integer.parseInt(info2.conInfo
                                                                                    .get(" Recargas"));
                                                                            showHistoryDetails(
                                                                                    url, mes,
                                                                                    totalDet);
                                                                        }
                                                                    });

                                                        if (url.equals(PortalNautaManager
                                                                .getHistoryFondoNH()))
                                                            dialog.setPositiveButton(
                                                                    "Detalles",
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(
                                                                                View v) {
                                                                            // The home fund page takes its count from " Pagos
                                                                            // realizados"; that number becomes totalDet for
                                                                            // showHistoryDetails.
                                                                            Integer totalDet = Integer.parseInt(info2.conInfo
                                                                                    .get(" Pagos realizados"));
                                                                            showHistoryDetails(
                                                                                    url, mes,
                                                                                    totalDet);
                                                                        }
                                                                    });

                                                        dialog.showDialog();
                                                    }

                                                    @Override
                                                    public void onInfoError(
                                                            final String message) {
                                                        PortalWifiActivity.this
                                                                .runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        hideProgressDialog();
                                                                    }
                                                                });

                                                        // A summary error shows the portal's message in a
                                                        // dialog with only a close button; no retry is
                                                        // offered.
                                                        final MaterialDialogFragment dialog = new MaterialDialogFragment();
                                                        dialog.setActivity(PortalWifiActivity.this);
                                                        dialog.setTitle("Información");
                                                        dialog.setMessage(message);
                                                        dialog.setPositiveButton("Cerrar", null);
                                                        dialog.showDialog();
                                                    }
                                                });
                                    }
                                }).start();
                            }
                        });

                        dialog.showDialog();
                    }

                    @Override
                    public void onInfoError(final String message) {
                        PortalWifiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                            }
                        });

                        // A failure to list months shows the returned message in a dialog, and the
                        // user stays on the account screen.
                        final MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(PortalWifiActivity.this);
                        dialog.setTitle("Información");
                        dialog.setMessage(message);
                        dialog.setPositiveButton("Cerrar", null);
                        dialog.showDialog();
                    }
                })).start();
	}

	/**
	 * Fetches the detail rows for one month of a history page, passing the count from the summary,
	 * then stores the table and opens PortalWifiDetailsActivity. type is the page URL, not a
	 * label.
	 */
	private void showHistoryDetails(final String type, final String month,
			final Integer totalDet) {
		setProgressDialogTitle("Cargando");
		setProgressDialogMessage("Obteniendo detalles ...");
		showProgressDialog();

		new Thread(new Runnable() {
			@Override
			public void run() {
				PortalNautaManager.historyGetDetailsList(type, month, totalDet,
						new PortalNautaManager.UpdateInfoListener() {
							@Override
							public void onInfodate(
									final PortalNautaManager.INFOUSERSTRUCT info) {
								PortalWifiActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressDialog();
												// type is compared with the same four URLs the
												// buttons pass. Only those four open the details
												// screen; any other value just hides the progress
												// dialog.
												if (type.equals(PortalNautaManager
														.getHistoryConnUrl())) {
													// The table travels through a static field rather
													// than the intent; the intent carries only the page
													// URL, the month and the account name.
													PortalWifiActivity.connDetails = info.detailTable;

													Intent i = new Intent(
															PortalWifiActivity.this,
															PortalWifiDetailsActivity.class);
													i.putExtra("type",
															PortalNautaManager
																	.getHistoryConnUrl());
													i.putExtra("mes", month);
													i.putExtra("account",
															info.ussaername);

													startActivity(i);

												} else if (type
														.equals(PortalNautaManager
																.getHistoryTranferUrl())) {

													PortalWifiActivity.transferDetails = info.transferTable;

													Intent i = new Intent(
															PortalWifiActivity.this,
															PortalWifiDetailsActivity.class);
													i.putExtra("type",
															PortalNautaManager
																	.getHistoryTranferUrl());
													i.putExtra("mes", month);
													i.putExtra("account",
															info.ussaername);

													startActivity(i);

												} else if (type
														.equals(PortalNautaManager
																.getHistoryRechargeUrl())) {

													PortalWifiActivity.rechargeDetails = info.rechargeTable;

													Intent i = new Intent(
															PortalWifiActivity.this,
															PortalWifiDetailsActivity.class);
													i.putExtra("type",
															PortalNautaManager
																	.getHistoryRechargeUrl());
													i.putExtra("mes", month);
													i.putExtra("account",
															info.ussaername);

													startActivity(i);

												} else if (type
														.equals(PortalNautaManager
																.getHistoryFondoNH())) {

													PortalWifiActivity.nhRechargeDetails = info.nhrechargeTable;

													Intent i = new Intent(
															PortalWifiActivity.this,
															PortalWifiDetailsActivity.class);
													i.putExtra("type",
															PortalNautaManager
																	.getHistoryFondoNH());
													i.putExtra("mes", month);
													i.putExtra("account",
															info.ussaername);

													startActivity(i);

												}
											}
										});
							}

							@Override
							public void onInfoError(final String message) {
								PortalWifiActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressDialog();
											}
										});

								final MaterialDialogFragment dialog = new MaterialDialogFragment();
								dialog.setActivity(PortalWifiActivity.this);
								dialog.setTitle("Información");
								dialog.setMessage(message);
								dialog.setPositiveButton("Cerrar", null);
								dialog.showDialog();
							}
						});
			}
		}).start();
	}

	/**
	 * Copies the session fields into the text views. It does nothing when no data has been loaded
	 * yet.
	 */
	private void showAccountData() {
		if (nautaSession.getData() == null)
			return;

		accountView.setText(nautaSession.getData().ussaername);
		accountTypeView.setText(nautaSession.getData().accountType);
		timeView.setText(nautaSession.getData().time);
		balanceView.setText(nautaSession.getData().saldo);
		balanceExpiryView.setText(nautaSession.getData()
				.xpirationSaldoDate);
		accountExpiryView.setText(nautaSession.getData().xpirationAcoount);
		serviceTypeView.setText(nautaSession.getData().serviceType);
		// The home-service views are shown only when the account has an offer. This method never
		// hides them, so once shown they stay visible for the life of this activity.
		if (nautaSession.getData().oferta != null) {
			homeButtonsLayout.setVisibility(View.VISIBLE);
			homeInfoLayout.setVisibility(View.VISIBLE);
			bonusView.setText(nautaSession.getData().bono);
			quotaFundView.setText(nautaSession.getData().fondoCouta);
		}
	}

	/**
	 * Labels and values are parallel arrays matched by position, so adding a row means adding to
	 * both at the same index. It is reachable only through the home-info button, which
	 * showAccountData reveals when an offer exists.
	 */
	private void showOfferInfo() {
		MaterialDialogFragment dialog = new MaterialDialogFragment();
		dialog.setActivity(this);
		dialog.setTitle("Información");
		dialog.setDualItems(
				new String[] { "Oferta", "Cuota Mensual",
						"Velocidad de Bajada", "Velocidad de Subida",
						"Teléfono", "Identificador del enlace",
						"Estado del enlace", "Fecha de activación",
						"Fecha de bloqueo", "Fecha de eliminación",
						"Fondo de cuota", "Bono" },
				new String[] { nautaSession.getData().oferta,
						nautaSession.getData().cuotamensual,
						nautaSession.getData().velocidadBajada,
						nautaSession.getData().velocidadSubida,
						nautaSession.getData().telefono,
						nautaSession.getData().identificadorEnlace,
						nautaSession.getData().estadoEnlace,
						nautaSession.getData().fechaActivacion,
						nautaSession.getData().fechaBloqueo,
						nautaSession.getData().fechaEliminacion,
						nautaSession.getData().fondoCouta,
						nautaSession.getData().bono }, null);
		dialog.setPositiveButton("Cerrar", null);
		dialog.showDialog();
	}

	/**
	 * Lists the saved accounts by name and writes the chosen one's code into the given field.
	 * nautas must be loaded first; showRechargeDialog does this before wiring the button that
	 * leads here.
	 */
	private static void showAccountPicker(final Activity mActivity,
			final MaskedEditText code) {
		final MaterialDialogFragment dialog = new MaterialDialogFragment();
		dialog.setActivity(mActivity);
		dialog.setTitle("Elija cuenta");
		dialog.allowCancel(true);

		int id = 0;
		for (RNauta r : nautas) {
			dialog.addItem(r.getName(), id);
			id++;
		}
		dialog.setItems(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener's id is the value given to addItem in the loop above, so it indexes
				// the same entry in nautas.
				code.setText(nautas.get((int) id).getCode());
			}
		});
		dialog.showDialog();
	}

	/**
	 * Builds the recharge-code dialog. A code can recharge this account, be sent by SMS to a
	 * contact, be filled from a saved account, or be scanned with the camera plugin.
	 */
	private void showRechargeDialog() {
		final DialogPlus recargaDialog = DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(R.layout.dialog_recarga)).setCancelable(true)
				.setGravity(Gravity.CENTER)
				.setInAnimation(Preferences.usingAnimations(this) ? R.anim.enter : -1)
				.setOutAnimation(Preferences.usingAnimations(this) ? R.anim.exit : -1)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialog) {

					}
				}).create();

		View view = recargaDialog.getHolderView();
		QvaButton recargarButton = (QvaButton) view
				.findViewById(R.id.btn_recarga);
		QvaButton sendSMSButton = (QvaButton) view
				.findViewById(R.id.btn_sms_send);
		QvaButton appCameraButton = (QvaButton) view
				.findViewById(R.id.btn_camera);
		// All three buttons get the current style drawable so they follow the selected theme
		// colour.
		recargarButton.setBackgroundDrawable(getResources().getDrawable(
				Preferences.getDrawableStyleColor()));
		sendSMSButton.setBackgroundDrawable(getResources().getDrawable(
				Preferences.getDrawableStyleColor()));
		appCameraButton.setBackgroundDrawable(getResources().getDrawable(
				Preferences.getDrawableStyleColor()));
		final ImageView imgOK = (ImageView) view.findViewById(R.id.img_ok);
		final MaskedEditText rcodeField = (MaskedEditText) view
				.findViewById(R.id.etrecarga);
		rcodeField.setHint("Código de 12 o 16 dígitos");
		// The mask has room for 16 digits in four groups; a 12-digit code fills only the first
		// three.
		rcodeField.setMask("9999-9999-9999-9999");
		final FloatingActionButton pinclear = (FloatingActionButton) view
				.findViewById(R.id.fab_show_pin);

		// From Lollipop on, a tint list recolours the button. Older versions get a colour filter
		// on a mutated drawable, so other views sharing that drawable keep their colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			pinclear.setBackgroundTintList(ColorStateList.valueOf(ThemeManager
					.getColor()));
		} else {
			Drawable d = pinclear.getBackground();
			if (d != null) {
				d.mutate().setColorFilter(ThemeManager.getColor(),
						PorterDuff.Mode.SRC_ATOP);
			}
		}

		// Reloaded each time the dialog opens. With no saved accounts the saved-account button is
		// hidden, since the picker would be empty.
		nautas = RNauta.GetAll(this);
		if (!(this instanceof Activity) || nautas.size() == 0)
			pinclear.setVisibility(android.view.View.GONE);
		pinclear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved-account picker works only in the full version; otherwise a toast is
				// shown and nothing else happens.
				if (!LicenseManager2.isFullVersion(PortalWifiActivity.this)) {
					Utils.shownToast(PortalWifiActivity.this,
							"Solo disponible con versión completa.");
					return;
				}
				final LockManager lock = LockManager.getInstance();
				// Without an app passcode the picker opens directly. With one, it opens only after
				// the typed PIN passes checkPasscode.
				if (!lock.getAppLock().isPasscodeSet()) {
					showAccountPicker(PortalWifiActivity.this, rcodeField);
				} else {
					DialogManager.getInstance().showInputDialog(PortalWifiActivity.this,
							"Clave privada", true, new MaskedInputListener() {
								@Override
								public void onMaskedFieldReady(
										MaskedEditText maskedField) {
								}

								@Override
								public void onTextChanged(String pin) {
									// Runs on every text change, so the picker opens as soon as
									// the text equals the passcode, and each non-matching change
									// shows the wrong-key toast.
									if (lock.getAppLock().checkPasscode(pin)) {
										showAccountPicker(PortalWifiActivity.this,
												rcodeField);
										Utils.shownToast(PortalWifiActivity.this,
												"Clave aceptada.");
									} else
										Utils.shownToast(PortalWifiActivity.this,
												"Clave incorrecta.");
								}

								@Override
								public void onClear() {
									Utils.hideKeyboard(PortalWifiActivity.this,
											pinclear.getWindowToken());
								}

								@Override
								public void onValidate(String pin) {
								}
							});
				}
			}
		});
		rcodeField.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-up events update the marker, and returning false lets the field still
				// handle the key. Example: 16 digits show the OK image, 15 hide it, and 12 show it
				// again.
				if (event.getAction() == KeyEvent.ACTION_UP) {

					if (PhoneNumbers.normalizeNumber(
							rcodeField.getText().toString()).length() != 12
							&& PhoneNumbers
									.normalizeNumber(
											rcodeField.getText().toString())
									.length() != 16) {
						imgOK.setVisibility(android.view.View.GONE);
					} else
						imgOK.setVisibility(android.view.View.VISIBLE);
				}
				return false;
			}
		});
		recargarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts a code of 12 or 16 characters after stripSeparators. The dialog closes
				// only then, so a wrong length leaves it open for correction with a toast.
				String code = PhoneNumbers.stripSeparators(rcodeField.getText()
						.toString());
				if (code.length() == 12 || code.length() == 16) {
					rechargeAccount(code);
					recargaDialog.dismiss();
				} else
					Utils.shownToast(PortalWifiActivity.this,
							"El código debe tener 12 o 16 dígitos");

			}
		});
		sendSMSButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = PhoneNumbers.stripSeparators(rcodeField.getText()
						.toString());
				// The SMS path takes only a 12-character code. It stores the code in rechargeCode
				// and opens the mobile-only contact picker with null views, because the
				// SENDSMSTEXT branch uses none of them.
				if (code.length() == 12) {
					rechargeCode = code;
					pickContact(null, null, null, CallAction.SENDSMSTEXT, true);
					recargaDialog.dismiss();
				} else
					Utils.shownToast(PortalWifiActivity.this,
							"El código debe tener 12 o 16 dígitos");
			}
		});
		// The camera button is hidden below Gingerbread. It is also hidden when getPlugin returns
		// null for the OCR plugin package, so the scanner is never launched when the plugin is
		// absent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			appCameraButton.setVisibility(android.view.View.GONE);
		} else {
			if (PluginListFragment.getPlugin("cu.obtetia.qvacall.ocrcardplugin") != null) {
				appCameraButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scanCode(rcodeField);
					}
				});
			} else {
				appCameraButton.setVisibility(android.view.View.GONE);
			}
		}
		recargaDialog.show();
	}

	/**
	 * Recharges the current account with a validated code. The progress dialog shows while the
	 * call runs, and on success the account info is fetched again.
	 */
	private void rechargeAccount(final String code) {

		setProgressDialogTitle("Cargando");
		setProgressDialogMessage("Recargando cuenta ...");

		new Thread(new Runnable() {

			@Override
			public void run() {
				PortalNautaManager.recharges(code,
						new PortalNautaManager.UpdateInfoListener() {
							@Override
							public void onInfodate(
									final PortalNautaManager.INFOUSERSTRUCT info) {
								PortalWifiActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressDialog();
												Utils.shownToast(
														PortalWifiActivity.this,
														"Cuenta recargada con éxito.");
												refreshAccountInfo();
											}
										});
							}

							@Override
							public void onInfoError(String message) {
								PortalWifiActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressDialog();
												Utils.shownToast(
														PortalWifiActivity.this,
														"Ha ocurrido un error al recargar la cuenta.");
											}
										});
							}
						});
			}
		}).start();
		showProgressDialog();
	}

	/**
	 * showAccountData calls nautaSession.getData() again, so new values appear only if info()
	 * updated the object PortalNautaManager.get() returned in onCreate.
	 */
	private void refreshAccountInfo() {
		setProgressDialogTitle("Cargando");
		setProgressDialogMessage("Actualizando información ...");

		new Thread(new Runnable() {

			@Override
			public void run() {
				PortalNautaManager.info(new PortalNautaManager.UpdateInfoListener() {
					@Override
					public void onInfodate(PortalNautaManager.INFOUSERSTRUCT info) {
						PortalWifiActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								// Hides the progress dialog before redrawing; if the refreshed
								// data is null, showAccountData leaves the previous texts in
								// place.
								showAccountData();
							}
						});
					}

					@Override
					public void onInfoError(String message) {
						PortalWifiActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressDialog();
								Utils.shownToast(
										PortalWifiActivity.this,
										"Ha ocurrido un error al actualizar la información.");
							}
						});
					}
				});
			}
		}).start();
		showProgressDialog();
	}

	/**
	 * Asks for a destination user and an amount, completes a bare user name with the default
	 * domain, confirms with both values shown, then calls transfer.
	 */
	private void showTransferDialog() {
		float saldo;
		try {
			saldo = Float.parseFloat(PortalNautaManager.get().getData()
					.saldo.replace("$", "").replace(" CUC", "")
					.replace(",", "."));
		} catch (Exception e1) {
			saldo = 0;
		}

		final DialogPlus transferDialog = DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(R.layout.dialog_transfer_nauta)).setCancelable(true)
				.setGravity(Gravity.CENTER)
				.setInAnimation(Preferences.usingAnimations(this) ? R.anim.enter : -1)
				.setOutAnimation(Preferences.usingAnimations(this) ? R.anim.exit : -1)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialog) {

					}
				}).create();

		View view = transferDialog.getHolderView();
		QvaButton transferButton = (QvaButton) view
				.findViewById(R.id.btn_recarga);
		final EditText user = (EditText) view.findViewById(R.id.txt_user);
		final EditText amount = (EditText) view.findViewById(R.id.txt_monto);

		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transferDialog.dismiss();

				String username = user.getText().toString();
				// A name without @ gets the default domain suffix appended; for example, user1
				// becomes user1 followed by that suffix. A name that already contains @ is kept as
				// typed.
				if (username.indexOf("@") == -1)
					username += "@nauta.com.cu";
				// Copied into a final local so the confirmation and worker-thread listeners can
				// capture the completed name.
				final String username1 = username;

				final MaterialDialogFragment dialog = new MaterialDialogFragment();
				dialog.setActivity(PortalWifiActivity.this);
				dialog.setTitle("Advertencia");

				dialog.setMessage(String
						.format("Se dispone a transferir $ %s CUC al usuario %s. Si está seguro presione \"Continuar\".",
								amount.getText().toString(), username1));
				dialog.setNegativeButton("Cancelar", null);
				dialog.setPositiveButton("Continuar", new OnClickListener() {

					@Override
					public void onClick(View v) {
						setProgressDialogTitle("Cargando");
						setProgressDialogMessage("Transfiriendo ...");

						new Thread(new Runnable() {

							@Override
							public void run() {
								// The amount is read from the field again on the worker thread,
								// after the dialog was dismissed, so it is the same text the
								// confirmation showed.
								PortalNautaManager.transfer(amount.getText()
										.toString(), username1,
										new PortalNautaManager.UpdateInfoListener() {
											@Override
											public void onInfodate(
													PortalNautaManager.INFOUSERSTRUCT info) {
												PortalWifiActivity.this
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																hideProgressDialog();
																Utils.shownToast(
																		PortalWifiActivity.this,
																		"Transferencia realizada con éxito.");
																refreshAccountInfo();
															}
														});
											}

											@Override
											public void onInfoError(
													String message) {
												PortalWifiActivity.this
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																hideProgressDialog();
																Utils.shownToast(
																		PortalWifiActivity.this,
																		"Ha ocurrido un error al transferir el saldo.");
															}
														});
											}
										});
							}
						}).start();
						showProgressDialog();

					}
				});
				dialog.showDialog();
			}
		});

		transferDialog.show();
	}

	/**
	 * Password change dialog. It stores the dialog in changePassDialog so the back key can close
	 * it, and sends the old and new passwords only when the repeat matches.
	 */
	private void showChangePassDialog() {
		changePassDialog = DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(R.layout.dialog_change_pass)).setCancelable(true)
				.setGravity(Gravity.CENTER)
				.setInAnimation(Preferences.usingAnimations(this) ? R.anim.enter : -1)
				.setOutAnimation(Preferences.usingAnimations(this) ? R.anim.exit : -1)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialog) {

					}
				}).create();

		View view = changePassDialog.getHolderView();
		QvaButton transferButton = (QvaButton) view
				.findViewById(R.id.btn_recarga);
		final EditText olda = (EditText) view.findViewById(R.id.txt_old);
		final EditText newa = (EditText) view.findViewById(R.id.txt_new);
		final EditText newar = (EditText) view.findViewById(R.id.txt_new_r);

		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new password and its repeat must be equal strings before anything is sent.
				// On a mismatch a toast appears and the dialog stays open.
				if (!newa.getText().toString()
						.equals(newar.getText().toString())) {
					Utils.shownToast(PortalWifiActivity.this,
							"La clave nueva y su confirmación no coinciden");
					return;
				}
				changePassDialog.dismiss();
				setProgressDialogTitle("Cargando");
				setProgressDialogMessage("Ejecutando ...");
				new Thread(new Runnable() {

					@Override
					public void run() {
						PortalNautaManager.changePass(olda.getText()
								.toString(), newa.getText().toString(),
								new PortalNautaManager.UpdateInfoListener() {
									@Override
									public void onInfodate(
											PortalNautaManager.INFOUSERSTRUCT info) {
										PortalWifiActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														hideProgressDialog();
														// Stored credentials for the selected account are
														// removed, because the saved password no longer
														// matches; the screen then finishes so the user
														// signs in again.
														CredentialsManager
																.remove(NautaWifiFragment.selectedAccount);
														Utils.shownToast(
																PortalWifiActivity.this,
																"Clave cambiada con éxito. Su usuario se eliminó de qvacall, en el próximo inicio de sesión deberá autenticarse nuevamente.");
														finish();
													}
												});
									}

									@Override
									public void onInfoError(String message) {
										PortalWifiActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														hideProgressDialog();
														// The portal's own error text is shown when there is
														// one; a null message falls back to the generic
														// error.
														Utils.shownToast(
																PortalWifiActivity.this,
																message == null ? "Ha ocurrido un error al cambiar la clave."
																		: message);
													}
												});
									}
								});
					}
				}).start();
				showProgressDialog();
			}
		});

		changePassDialog.show();
	}

	/**
	 * Uses the same layout and match check as the password change but calls changeEmail with the
	 * old and new values. On success it keeps the screen open and leaves stored credentials
	 * untouched.
	 */
	private void showChangeEmailDialog() {
		final DialogPlus transferDialog = DialogPlus.newDialog(this)
				.setContentHolder(new ViewHolder(R.layout.dialog_change_pass)).setCancelable(true)
				.setGravity(Gravity.CENTER)
				.setInAnimation(Preferences.usingAnimations(this) ? R.anim.enter : -1)
				.setOutAnimation(Preferences.usingAnimations(this) ? R.anim.exit : -1)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialog) {

					}
				}).create();

		View view = transferDialog.getHolderView();
		QvaButton transferButton = (QvaButton) view
				.findViewById(R.id.btn_recarga);
		final EditText olda = (EditText) view.findViewById(R.id.txt_old);
		final EditText newa = (EditText) view.findViewById(R.id.txt_new);
		final EditText newar = (EditText) view.findViewById(R.id.txt_new_r);

		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!newa.getText().toString()
						.equals(newar.getText().toString())) {
					Utils.shownToast(PortalWifiActivity.this,
							"La clave nueva y su confirmación no coinciden");
					return;
				}
				transferDialog.dismiss();
				setProgressDialogTitle("Cargando");
				setProgressDialogMessage("Ejecutando ...");
				new Thread(new Runnable() {

					@Override
					public void run() {
						PortalNautaManager.changeEmail(olda.getText()
								.toString(), newa.getText().toString(),
								new PortalNautaManager.UpdateInfoListener() {
									@Override
									public void onInfodate(
											PortalNautaManager.INFOUSERSTRUCT info) {
										PortalWifiActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														hideProgressDialog();
														Utils.shownToast(
																PortalWifiActivity.this,
																"Clave cambiada con éxito.");
													}
												});
									}

									@Override
									public void onInfoError(String message) {
										PortalWifiActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														hideProgressDialog();
														Utils.shownToast(
																PortalWifiActivity.this,
																message == null ? "Ha ocurrido un error al cambiar la clave."
																		: message);
													}
												});
									}
								});
					}
				}).start();
				showProgressDialog();
			}
		});

		transferDialog.show();
	}

	/**
	 * Asks for confirmation, then logs out on a worker thread and reports whether the portal
	 * actually closed the session.
	 */
	private void confirmLogout() {

		final MaterialDialogFragment dialog = new MaterialDialogFragment();
		dialog.setActivity(this);
		dialog.setTitle("Advertencia");

		dialog.setMessage(String
				.format("Se dispone a cerrar la sesión. Si está seguro presione \"Continuar\"."));
		dialog.setNegativeButton("Cancelar", null);
		dialog.setPositiveButton("Continuar", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setProgressDialogTitle("Cargando");
				setProgressDialogMessage("Cerrando sesión ...");

				new Thread(new Runnable() {

					@Override
					public void run() {
						// isLogout tells whether the portal closed the session, and it selects
						// which message the result dialog shows.
						PortalNautaManager.logout(new WifiNautaManager.CloseListener() {

							@Override
							public void OnClose(final boolean isLogout) {

								PortalWifiActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												hideProgressDialog();
												final MaterialDialogFragment dialog = new MaterialDialogFragment();
												// Not cancelable, so the only way out is Aceptar.
												// That clears the selected account, resets
												// PortalNautaManager and finishes the activity, in
												// either outcome.
												dialog.setCancelable(false);
												dialog.setActivity(PortalWifiActivity.this);
												dialog.setTitle("Información");
												dialog.setPositiveButton(
														"Aceptar",
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																NautaWifiFragment.selectedAccount = null;
																PortalNautaManager
																		.reset();
																finish();
															}
														});

												if (isLogout)
													dialog.setMessage("Se ha cerrado la sesión correctamente. Si se conectó por datos, desconéctelos en caso de que estos sigan encendidos.");
												else
													dialog.setMessage("No se ha cerrado la sesión. Desconecte la wifi o los datos para desconectarse.");
												dialog.showDialog();
												// RESULT_OK is set whether or not the session was
												// closed, while the back key and the toolbar home
												// button set RESULT_CANCELED.
												setResult(Activity.RESULT_OK);
											}
										});
							}
						});
					}
				}).start();
				showProgressDialog();
			}
		});
		dialog.showDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home arrow enabled in onCreate ends the screen with RESULT_CANCELED, like
		// the back key.
		case android.R.id.home:
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open password dialog. Only when none is showing does it cancel and
		// leave the screen.
		if (changePassDialog != null && changePassDialog.isShowing()) {
			changePassDialog.dismiss();
		} else {
			setResult(Activity.RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	/**
	 * Keeps the target views and the action in fields because the picked contact arrives later in
	 * onActivityResult. onlycelular adds the only_movil action to the picker intent.
	 */
	public void pickContact(CircleImageView photo, EditText phone,
			TextView contactName, CallAction action, boolean onlycelular) {
		Utils.showRateBox(this, phone);

		contactPhoto = photo;
		phoneField = phone;
		contactAction = action;
		contactNameView = contactName;

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		Intent intent = new Intent(this, ContactsPickerActivity.class);
		if (onlycelular)
			intent.setAction("only_movil");
		// Request code 1235 must match the first branch of onActivityResult.
		startActivityForResult(intent, 1235);
	}

	/**
	 * Launches the OCR plugin's capture activity by explicit package and class name. It excludes
	 * it from recents and asks for codes of 12 or 16 digits through the lenght and options extras.
	 */
	public void scanCode(MaskedEditText code) {
		ocrTarget = code;
		Intent i = new Intent();
		i.setClassName("cu.obtetia.qvacall.ocrcardplugin",
				"cu.obtetia.qvacall.ocrcardplugin.ocr.CaptureActivity");
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.putExtra("lenght", 16);
		i.putExtra("options", "12,16");
		// Request code 1236 must match the OCR branch of onActivityResult, which writes the
		// returned data URI's text into ocrTarget.
		startActivityForResult(i, 1236);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, final Intent data) {

		// Handles the contact pick. It resolves a phone number, name and photo from either result
		// shape, then acts according to the action stored by pickContact.
		if (reqCode == 1235) {
			if (resultCode == Activity.RESULT_OK) {

				String phoneNo = null;
				String name = null;
				String photo = null;
				String contactId = null;

				// A result with a data URI uses its last path segment as the phone row _id;
				// otherwise the number, name and contact id come from the picker's extras.
				if (data.getData() != null) {

					Uri uri = data.getData();
					String lastPathSegment = uri.getLastPathSegment();

					String selectString = "_id=?";
					String ars[] = { lastPathSegment };
					Cursor cursor = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, selectString,
							ars,
							null);

					if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
						int phoneNumberIndex = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
						int nameIndex = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
						int thumbnailIndex = cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
						// From Honeycomb on, the photo is the row's PHOTO_URI. Before that it
						// comes from Utils.getPhotoUriById, and a failure there only leaves photo
						// null.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							photo = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
						} else {
							try {
								photo = Utils.getPhotoUriById(this,
										cursor.getLong(thumbnailIndex))
										.getPath();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						phoneNo = cursor.getString(phoneNumberIndex);
						name = cursor.getString(nameIndex);
						cursor.close();
					}
				} else {
					name = data.getStringExtra("contact_name");
					phoneNo = data.getStringExtra("phone_number");
					contactId = data.getStringExtra("contact_id");

					// The extras path already has the name and number; the contacts query here is
					// used only to find a photo.
					if (contactId != null) {
						String selectString = "_id=?";
						String ars[] = { contactId };
						Cursor cursor = getContentResolver().query(
								ContactsContract.Contacts.CONTENT_URI, null,
								selectString, ars, null);

						if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
							int thumbnailIndex = cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								photo = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
							} else {
								try {
									photo = Utils.getPhotoUriById(this,
											cursor.getLong(thumbnailIndex))
											.getPath();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}

				// A null or empty number stops here with a toast, before any action can use it.
				if (phoneNo == null || phoneNo.equals("")) {
					Utils.shownToast(this,
							"No se pudo extraer el número del contacto seleccionado.");
					return;
				}

				switch (contactAction) {
				case TRANSFER:
					// TRANSFER fills the views passed to pickContact, so it needs non-null views.
					// Only mobile numbers are accepted, and the number is trimmed and normalized
					// first.
					if (PhoneNumbers.isMobile(phoneNo)) {
						phoneField
								.setText(PhoneNumbers.normalizeNumber(phoneNo
										.trim()));
						contactNameView.setText(name);
						contactNameView
								.setTextColor(getResources().getColor(
										R.color.md_blue_400));
						// Without a photo URI the contact image falls back to the default contact
						// colour drawable from Preferences.
						if (photo != null) {
							contactPhoto.setImageBitmap(Utils.GetBitmapfromUri(
									PortalWifiActivity.this, photo));
						} else {
							contactPhoto.setImageBitmap(BitmapFactory
									.decodeResource(getResources(),
											Preferences.getContactColor()));
						}
					} else {
						Utils.shownToast(this,
								"El contacto seleccionado no es válido");
					}
					break;
				case SENDSMS:
					if (PhoneNumbers.isMobile(phoneNo)) {
						DialManager.senSMS(this, phoneNo, "");
					} else {
						Utils.shownToast(this, "Debe seleccionar un número de móvil");
					}
					break;
				case SENDSMSTEXT:
					// Sends the stored recharge code by SMS to the chosen mobile number, then
					// clears rechargeCode so the code cannot be sent twice.
					if (PhoneNumbers.isMobile(phoneNo)) {
						DialManager.sendDirectSMS(PortalWifiActivity.this,
								phoneNo, "Recarga nauta: " + rechargeCode);
						rechargeCode = null;
					} else {
						Utils.shownToast(this, "Debe seleccionar un número de móvil");
					}
					break;

				default:
					break;
				}

			}
		} else if (reqCode == 1236) {
			// The scanner's result is taken from the data URI's string form; a missing target,
			// intent or URI leaves the field unchanged.
			if (ocrTarget != null && data != null && data.getData() != null)
				ocrTarget.setText(data.getData().toString());
		}
	}
}
