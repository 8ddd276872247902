/*
 * Runs the licence screen, offering several ways to request a licence or enter one: by SMS, by a
 * copied text or QR code, by e-mail, or by scanning a QR code. onCreateView wires every button.
 * The SMS path registers smsReceiver and waits up to six minutes behind progressDialog for a
 * reply. The e-mail path goes through requestLicenseByEmail, which fills an EmailSenderTask; that
 * task sends the request, then polls the mailbox on a background thread and reports back through
 * waitDialog and UI-thread runnables. Fragment state such as responseReceived and attempts is
 * shared between that background thread and the UI thread.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.licence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.mail.MailReceiver;
import com.obtetia.mail.MailSender;
import com.obtetia.mail.filter.MessageFilter;
import com.obtetia.network.type.NetworkType;
import com.obtetia.qvacall.qvacall_core.managers.NautaCredentialsManager;
import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SMSmanager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.PhoneFeature;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.LicenceActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Recivers.OnSMSReciver;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.NetworkSwitcher;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.ListenerCountDownTimer;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.CountdownListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogClickListener;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaSwitch;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.QrCodeEncoder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Message;
import javax.mail.search.AndTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

public class LicenceFragment2 extends Fragment {

	/**
	 * Lazily filled by getInstance; once created, the same fragment object is returned on every
	 * later call.
	 */
	public static LicenceFragment2 instance ;

    /**
     * Spinner shown while an SMS reply is awaited. smsReceiver only dismisses it and finishes the
     * activity while it is non-null and showing; the countdown's onFinish nulls it.
     */
    public ProgressDialog progressDialog ;
	
	/**
	 * Created hidden at the end of onCreateView and reused by the e-mail flow; stays null if
	 * onCreateView returned early without an activity.
	 */
	private ProgressDialog waitDialog ;

	private EditText nameText;



	/**
	 * Static so the e-mail request can read the promo code; onDetach resets it to null.
	 */
	public static EditText promoText = null;
	public static LicenceFragment2 getInstance() {
		if (instance == null) {
			instance = new LicenceFragment2() ;	
		}
		return instance ;
	}
	
	public boolean licenseChecked = false;
	/**
	 * Registered only after the user confirms an SMS licence request, and unregistered by the
	 * countdown's onFinish. It joins the bodies of all PDUs in one broadcast before checking the
	 * reply.
	 */
	public BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getIntExtra falls back to Integer.MIN_VALUE when the extra is absent, so this passes
			// for every subscription value except Integer.MAX_VALUE.
			if (intent.getIntExtra("subscription", Integer.MIN_VALUE) < Integer.MAX_VALUE) {
				if (intent.getAction().equals(OnSMSReciver.smsReceiverAction)) {
					Bundle bundle = intent.getExtras();
					SmsMessage[] msgs = null;
					String str = "";
					if (bundle != null) {
						// A multipart SMS arrives as several PDUs, so their bodies are appended in
						// order to rebuild the whole text.
						Object[] pdus = (Object[]) bundle.get("pdus");
						msgs = new SmsMessage[pdus.length];
						for (int i = 0; i < msgs.length; i++) {
							msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
							if (i == 0) {
								msgs[i].getOriginatingAddress();
								String.valueOf(msgs[i].getTimestampMillis());
							}
							str += msgs[i].getMessageBody().toString();
						}

							// Only a text with the expected response prefix is handed to
							// SMSmanager.parseLic, and the screen closes only if parsing succeeds.
							if (str.startsWith("Licresponse qvacal ") && SMSmanager.parseLic(context, str)) {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
									getActivity().finish();
								}
							}
					}
				}
			}
		}	
	};



	/**
	 * Written both by the background mail task and by runnables posted to the UI thread, and read
	 * by both to decide when polling stops.
	 */
	Boolean responseReceived = false;
	/**
	 * Counts empty mailbox polls; sendLicenseEmail resets it to 0 before polling starts.
	 */
	int attempts = 0;
	private EmailSenderTask senderTask;


	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_licence_option,
				container, false);

        final QvaSwitch aceptChB = (QvaSwitch) rootView.findViewById(R.id.box_ok);

        nameText = (EditText) rootView.findViewById(R.id.txt_name);
        Utils.alredy = true;
		// Initialised before any Preferences lookup below, such as the style drawable for each
		// button.
		Preferences.Init(getActivity());
        QvaButton licenceRequestButton = (QvaButton) rootView
                .findViewById(R.id.btn_licencia);
		licenceRequestButton.setBackgroundDrawable(getActivity().getResources().getDrawable(Preferences.getDrawableStyleColor()));
		showPermissionInfo(getActivity());
		// A renewal reuses the same request button with different text; LicenceActivity.renewing
		// is also passed to Utils.sendLicReq so the request can tell a renewal apart.
		if (LicenceActivity.renewing) {
			licenceRequestButton.setText("Renovar por SMS");			
		}
        licenceRequestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A name is required by every request path; an empty field stops the click here
				// with a toast.
				if (nameText.getText().toString().equals("")) {
					Utils.shownToast(getActivity(), getActivity().getString(
                            R.string.license_error_name));
					return;
				} 
				
				Utils.hideKeyboard(getActivity(), nameText.getWindowToken());

				// An unchecked switch takes the longer route: ask for an optional number to dial,
				// confirm, then send the SMS request and wait for the reply. A checked switch only
				// confirms and sends.
				if (!aceptChB.isChecked()) {

                    DialogManager.getInstance().showTextInputDialog(getActivity(), null, true, new ContactEditListener() {
                        @Override
                        public void onTransfer(String number) {

							// An empty entry skips dialing but still goes on to the confirmation
							// dialog.
							if (!number.contentEquals("")) {
								DialManager.dial(getActivity(), number);
							}

                            DialogManager.getInstance().showChoiceDialog(getActivity(), getResources().getString(R.string.donate_warning),
                                    new DialogClickListener() {

                                        @Override
                                        public void onClick(DialogPlus dialog, int id) {
                                            if (id == R.integer.btn_ok) {
                                                // The receiver is registered before the request is
                                                // sent, so a quick reply cannot arrive while nothing
                                                // is listening.
                                                getActivity().registerReceiver(smsReceiver, new IntentFilter(OnSMSReciver.smsReceiverAction));

                                                Utils.sendLicReq(getActivity().getApplicationContext(),
                                                        nameText.getText().toString().trim(), LicenceActivity.renewing);

                                                progressDialog = new ProgressDialog(getActivity());
                                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                progressDialog.setMessage("Esperando respuesta, esto puede demorar unos minutos ...");
                                                progressDialog.setCancelable(false);
                                                progressDialog.setProgress(0);
                                                progressDialog.show();

                                                // Times out after 360000 ms, which is 6 minutes,
                                                // ticking each 1000 ms. When it ends, the spinner is
                                                // dropped, the receiver is unregistered and a help
                                                // dialog explains what to do next.
                                                new ListenerCountDownTimer(new CountdownListener() {
                                                    @Override
                                                    public void onFinish(CountDownTimer counter) {
                                                        progressDialog.dismiss();
                                                        progressDialog = null;
                                                        counter.cancel();
                                                        getActivity().unregisterReceiver(smsReceiver);
                                                        DialogManager.getInstance().showHelp(getActivity(), "Upss", getActivity().getResources().getString(R.string.help_licence_request));

                                                    }

                                                    @Override
                                                    public void onTick(Long timeLeftInMillis) {

                                                    }
                                                }, 360000L, 1000L).start();

                                                // The name is cleared only after a confirmed send;
                                                // cancelling leaves it for another try.
                                                nameText.setText("");
                                            }
                                            dialog.dismiss();

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }

                        @Override
                        public void onDissmis() {

                        }

                        @Override
                        public void onClickPhoto(CircleImageView photo, EditText phone, TextView display) {

                        }
                    });

				}else {
                    // With the switch checked, the request is sent without registering smsReceiver
                    // or starting the timeout.
                    DialogManager.getInstance().showChoiceDialog(getActivity(),getResources().getString(R.string.licence_warning), new DialogClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, int id) {
                            if (id == R.integer.btn_ok){
                                Utils.sendLicReq(getActivity(), nameText.getText().toString().trim(),LicenceActivity.renewing);
                                nameText.setText("");
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
				}

			}
		});
		final EditText text = (EditText) rootView.findViewById(R.id.codeText);
		QvaButton confirmBtn = (QvaButton) rootView.findViewById(R.id.btn_manual);
		confirmBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(Preferences.getDrawableStyleColor()));
		QvaButton automaticCheck = (QvaButton) rootView.findViewById(R.id.btn_automatic_search);
		automaticCheck.setBackgroundDrawable(getActivity().getResources().getDrawable(Preferences.getDrawableStyleColor()));
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (text.getText().toString().equals("")){
					Toast.makeText(getActivity(), "Licencia inválida.", Toast.LENGTH_LONG).show();
				}
				
				// Codes starting with either response prefix are parsed as SMS-style responses by
				// SMSmanager.parseLic. Anything else is treated as a raw licence key and checked
				// by LicenseManager2.
				if (text.getText().toString().startsWith("Licresponse ") || text.getText().toString().startsWith("Renresponse ")){
					boolean licValid = SMSmanager.parseLic(getActivity(), text.getText().toString());
					// Even a valid licence does not close the screen while Preferences.isCorrupt
					// reports true; only a toast is shown.
					if (licValid == true){
						if (Preferences.isCorrupt(getActivity()) == true){
							Utils.shownToast(getActivity(), "Para que se acepte su licencia debe usar una copia original de qvacall, desinstale la actual y descargue y instale una oficial.");
						}else {
							Utils.shownToast(getActivity(), "Licencia aceptada.");
                            getActivity().finish();
						}
					}else {
						Utils.shownToast(getActivity(), "Licencia no aceptada.");
					}
				}else {
					boolean LicValid = LicenseManager2.isValidLicense(getActivity(),
							text.getText().toString());
					if (LicValid) {
						// The key is stored before the isCorrupt check, so it stays saved even
						// when the screen is left open.
						LicenseManager2.saveLicense(getActivity(), "qvacal",
								text.getText().toString());
						if (Preferences.isCorrupt(getActivity()) == true) {
							Utils.shownToast(
									getActivity(),
									"Para que se acepte su licencia debe usar una copia original de qvacall, desinstale la actual y descargue y instale una oficial.");
						} else {
							Utils.shownToast(getActivity(),
									"Licencia aceptada.");
                            getActivity().finish();
						}
					} else {
						Utils.shownToast(getActivity(),
								"Licencia no aceptada.");
					}
				}
			}
		});

		automaticCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Automatic checking stops early when Preferences.isCorrupt is true.
				if (Preferences.isCorrupt(getActivity()) == true) {
		          Utils.shownToast(getActivity(), "Para que se acepte su licencia debe usar una copia original de qvacall, desinstale la actual y descargue y instale una oficial.");
		          return;
				}
				
				// The system SMS store is scanned only when no valid licence file is found,
				// limited to the QV2WORLD feature. The activity is finished in both cases.
				if (Utils.IsValidLicfromFile(getActivity()) == false) {
                    ArrayList<PhoneFeature>features = new ArrayList<PhoneFeature>();
                    features.add(PhoneFeature.QV2WORLD);
					SMSmanager.ExtracFromSMSSytemandTolic(getActivity(), features);
				}
                getActivity().finish();

			}
		});
		
		QvaButton licenceRequestButtonAlternative = (QvaButton) rootView
				.findViewById(R.id.btn_licencia_alternative);
		licenceRequestButtonAlternative.setBackgroundDrawable(getActivity().getResources().getDrawable(Preferences.getDrawableStyleColor()));

		licenceRequestButtonAlternative.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
				
				if (nameText.getText().toString().equals("")) {
					
					Utils.shownToast(getActivity(),
							getActivity().getString(
									R.string.license_error_name));
					return;
				}

                Utils.hideKeyboard(getActivity(), nameText.getWindowToken());

				// btn_ok is the "Copiar" button, which puts the request text on the clipboard and
				// hands an SMS to DialManager. Any other result builds a QR code instead.
				DialogManager.getInstance().showConfirmDialogWithButtons(getActivity(), getResources().getString(R.string.alternative_qr_choice_text), "Copiar", "   QR   ", new ClickDismissListener() {
					@Override
					public void onClick(int which) {

							if (which == R.integer.btn_ok) {
								String data;
								ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
								// The clipboard branch runs only on Honeycomb or later; older
								// versions get a toast instead.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									if (LicenceActivity.renewing) {
										data = Utils.getLicRenReString(getActivity(), "qvacall", nameText.getText().toString());
									} else {
										data = Utils.getLicReString(getActivity(), "qvacall", nameText.getText().toString());
									}
									clipboard.setText(data);
									DialManager.senSMS(getActivity(), "55550100", Utils.getLicReString(getActivity(), "qvacall", nameText.getText().toString()));
									Utils.shownToast(getActivity(), "Almacenado en el portapapeles. Puede pegarlo ahora en su aplicación de SMS por defecto.");

								} else {
									Utils.shownToast(getActivity(), "No soportado en su versión de android");
								}
							} else {
								// The QR path uses the renewal string when
								// LicenceActivity.renewing is set and the normal request string
								// otherwise.
								String data = null;
								if (LicenceActivity.renewing) {
									data = Utils.getLicRenReString(getActivity(), "qvacall", nameText.getText().toString());
								} else {
									data = Utils.getLicReString(getActivity(), "qvacall", nameText.getText().toString());
								}
								String phone = LicenseManager2.getPhoneNumber(getActivity());
								// Stays "fail" when no phone number is stored, so the QR text
								// always has a number field.
								String number = "fail";
								if (phone != null && !phone.equals("")) {
									// A 10-digit number only gets "+" added; an 8-digit one gets
									// "+53". For example 12345678 becomes +5312345678 before
									// PhoneNumbers.normalizeNumber runs. Any other length is
									// normalised as it is.
									if (phone.length() == 10) {
										phone = "+" + phone;
									} else if (phone.length() == 8) {
										phone = "+53" + phone;
									}
									number = PhoneNumbers.normalizeNumber(phone);
								}

								String phoneManufacter = Build.MANUFACTURER;
								String phoneModel = Build.MODEL;
								// Left at -1 when the package lookup throws, so the version field
								// is still filled.
								int version = -1;
								try {
									version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// Fields are joined with "-", so hyphens inside the manufacturer
								// and model become "+" to keep the separator unambiguous. For
								// example, model "AB-12" is written as "AB+12".
								final String parsedString = "May qvacal-" + number + "-" + phoneManufacter.replace("-", "+") + "-"
										+ phoneModel.replace("-", "+") + "-" + version + "-" + data;
								QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(parsedString, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 280);
								Bitmap bitmap = null;
								try {
									// A WriterException skips the dialog, so no QR image appears.
									bitmap = qrCodeEncoder.encodeAsBitmap();
									DialogManager.getInstance().showQrImageDialog(getActivity(), bitmap, new ClickDismissListener() {
										@Override
										public void onClick(int which) {

										}

										@Override
										public void onDissmis() {

										}
									});

								} catch (WriterException e) {
									e.printStackTrace();
								}
							}
					}

					@Override
					public void onDissmis() {

					}
				});

			}
		});


        QvaButton qrSearchButton = (QvaButton) rootView.findViewById(R.id.btn_qr);
		qrSearchButton.setBackgroundDrawable(getActivity().getResources().getDrawable(Preferences.getDrawableStyleColor()));

        qrSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan is started from the activity, so the result goes to the activity's
                // onActivityResult under request code QuickModel.QRRRESULT, not to this fragment.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt("Apunte al dispositivo del técnico.");
                integrator.setCameraId(0);
                integrator.setResultDisplayDuration(20L);
                Intent qrinte = integrator.createScanIntent();
                getActivity().startActivityForResult(qrinte, QuickModel.QRRRESULT);
            }
        });
        
        QvaButton tmpbtn = (QvaButton) rootView.findViewById(R.id.make_new);
        tmpbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Chooses by the number of stored mail credentials: none shows an explanation, one
				// is used directly, and several open a chooser.
				if (NautaCredentialsManager.isEmpty()) {
					MaterialDialogFragment dialog = new MaterialDialogFragment();
					dialog.setActivity(getActivity());
					dialog.setTitle("Información");
					dialog.setMessage("Para poder usar esta opción debe tener al menos una cuenta de correo almacenada en la sección correo nauta de la pantalla principal.");
					dialog.setPositiveButton("Cerrar", null);
					dialog.showDialog();
				} else if (NautaCredentialsManager.get().size() == 1) {
					requestLicenseByEmail(NautaCredentialsManager.get().get(0).getUsername(), NautaCredentialsManager.get().get(0).getPass());
				} else {
					MaterialDialogFragment dialog = new MaterialDialogFragment();
					dialog.setActivity(getActivity());
					dialog.setTitle("Elija cuenta");
					dialog.allowCancel(true);
					// Each item's id is its 0-based position in NautaCredentialsManager.get(); the
					// click handler uses that id as the index when it looks the credential up
					// again.
					int id = 0;
					for (Credential credential : NautaCredentialsManager.get()) {
						dialog.addItem(credential.getUsername(), id);
						id++;
					}
					dialog.setItems(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							Credential credential = NautaCredentialsManager.get().get((int)l);
							requestLicenseByEmail(credential.getUsername(), credential.getPass());
						}
					});
					dialog.showDialog();
				}
			}

		});


        promoText = (EditText) rootView.findViewById(R.id.promoText);
        final QvaButton tmpbtn2 = (QvaButton) rootView.findViewById(R.id.request_old);
        tmpbtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (nameText.getText().toString().equals("")) {

                    Utils.shownToast(getActivity(), getActivity().getString(    R.string.license_error_name));
                    return;
                }

            }


        });

        final LinearLayout correolayout = (LinearLayout) rootView.findViewById(R.id.correolayout);
        // A long press on the automatic-check button reveals the otherwise hidden mail section.
        automaticCheck.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                correolayout.setVisibility(View.VISIBLE);
                return true;
            }
        });

		// Without an activity, waitDialog is never created.
		if (getActivity() == null) return rootView;

		// The dialog is built once here and hidden straight away; requestLicenseByEmail later just
		// changes its message and shows it.
		waitDialog = ProgressDialog.show(getActivity(), "Licencia", "Solicitando ...", true, false);
		waitDialog.hide();

        return rootView;
	}

    /**
     * Explains, before any request is made, that SMS access is needed. The text depends on whether
     * ProxyUris.isPluginInstalled reports the READ_SMS permission. Pressing Ok opens a download
     * page in a viewer when the helper package is not installed.
     */
    private void showPermissionInfo(final Activity activity) {
        View ss = View.inflate(activity, R.layout.dialog_info, null);
        QvaTextView info = (QvaTextView) ss.findViewById(R.id.info);
        if (ProxyUris.isPluginInstalled(getActivity(), "android.permission.READ_SMS")){
            info.setText(R.string.license_superinfo);
        }else {
            if ("gplay".equals("gplay")) {
                info.setText("Es necesario que tenga instalada la app de soporte de qvacall, qvaservice, para poder obtener permiso para acceder al registro de mensajes(Paso extrictamente necesario para poder validar la licencia)");
            } else if ("gplay".equals("community")) {
                info.setText("Es necesario que qvacall tenga permisos de acceso a los SMS (Paso extrictamente necesario para poder validar la licencia)");
            }else {
                info.setText("Revise los permisos de acceso a los sms, es estrictamente necesario para este proceso");
            }
        }
        MaterialDialogFragment dialog  = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setCustomView(ss);
        dialog.setTitle("Información importante");
        dialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("gplay".equals("gplay")) {
                    if (Utils.isAppAvailable(activity, "cu.obtetia.qvacall.plugins.qvacallservices")!=true){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://downloads.example/qvacallservice1.0.0.apk?dl=1"));
                        startActivity(intent);
                    }
                }
            }
        });
        dialog.showDialog();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        promoText = null;
    }

	/**
	 * Requires a connection first. NetworkSwitcher.ensureConnection calls onConnected to build and
	 * send the request, or onError to show a toast.
	 */
	private void requestLicenseByEmail(final String username, final String password) {

		NetworkSwitcher.ensureConnection(getActivity(), new NetworkSwitcher.Callback() {
			@Override
			public void onConnected(NetworkType networkType) {
				waitDialog.setMessage("Solicitando ...");
				waitDialog.show();

				// A new task is made for each request because an AsyncTask can be executed only
				// once. The credentials are set before execute, since the background thread reads
				// them.
				senderTask = new EmailSenderTask();
				senderTask.username = username;
				senderTask.password = password;

				Map<String, String> params = new HashMap<String, String>();
				String method = "generatelic";
				params.put("method", method);
				// The promo code goes into the request only when one was typed.
				if (!promoText.getText().toString().equals("")) {
					params.put("promoText", promoText.getText().toString());
				}
				params.put("phone", PhoneNumbers.toFullNumber(LicenseManager2.getPhoneNumber(getActivity())));
				params.put("name", nameText.getText().toString());
				params.put("request", LicenseManager2.buildLicenseRequest(getActivity(), "qvacall", "qvacall", false));

				Gson gson = new Gson();
				String jsonParams = gson.toJson(params);
				// The first element becomes the mail subject, and replies are also searched for by
				// that subject. The second element is the JSON body.
				senderTask.execute(new String[]{"generatelic", jsonParams});
			}

			@Override
			public void onError(Exception err, String msg) {
				Utils.shownToast(getActivity(), "Debe conectarse a una red wifi o de datos para realizar esta operación.");
			}
		});
	}

    /**
     * Runs the whole e-mail round trip off the UI thread: send, wait, then poll the inbox. Every
     * dialog change is posted back with runOnUiThread.
     */
    private class EmailSenderTask extends AsyncTask {

		String username;
        String password;

		@Override
		protected Object doInBackground(Object[] objects) {
			// execute was given a String[] as its varargs array, so the array keeps that runtime
			// type and this cast succeeds.
			return sendLicenseEmail((String[]) objects);
		}

		protected Integer sendLicenseEmail(String... params) {
			final String subject = params[0];
			String body = params[1];
			// Base64.DEFAULT wraps the encoded text into lines; matchesHeader decodes the reply
			// the same way.
			body = Base64.encodeToString(body.getBytes(), Base64.DEFAULT);
            Log.d("SenderTask", "Enviando el correo.");
			try {
				MailSender
						.create(username, password)
						.setHost("smtp.nauta.cu")
						.setPort(25)
						.sendMail(subject, body, Preferences.getLicenseEmail());
				Log.d("SenderTask", "Correo enviado con exito");
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitDialog.setMessage("Esperando procesamiento ...");
					}
				});
				// Waits 15 s for the request to be handled before the first poll. Each poll then
				// waits another 5 s, so with no reply, three polls end about 30 s after the send.
				Thread.sleep(15 * 1000);
				attempts = 0;
                responseReceived = false;
				// Poll the mailbox for the license response
				while (attempts < 3 || responseReceived) {
                    Thread.sleep(5 * 1000);
                    try {
                        MailReceiver.create(username, password).receive(new MessageFilter() {

                            @Override
                            public SearchTerm getSearchTerm() {

                                // Only mail from the response address whose subject matches the
                                // sent subject is considered; javax.mail SubjectTerm matches a
                                // substring.
                                FromStringTerm fromStringTerm = new FromStringTerm(Preferences.getResponseEmail());
                                SubjectTerm subjectTerm = new SubjectTerm(subject);

                                return new AndTerm(fromStringTerm, subjectTerm);
                            }

                            @Override
                            public boolean matchesAny(Message[] messages) {
                                if (messages.length == 0) {
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public boolean matchesHeader(String s, String smsMessage) {
                                Log.d("Process100", "Analizando el correo");
                                // The decoded reply has the form status|-|payload. For "ok|-|ABC"
                                // the separator is at index 2, giving status "ok" and payload
                                // "ABC" from index 5.
                                smsMessage = new String(Base64.decode(smsMessage.getBytes(), Base64.DEFAULT));
                                int index = smsMessage.indexOf("|-|");
                                if (index == -1) {
                                    return false;
                                }
                                final String errorCode = smsMessage.substring(0, index);
                                final String receivedBody = smsMessage.substring(index + 3);

                                // If a licence is already present, the message is accepted without
                                // being processed again.
                                if (LicenseManager2.isLicensed(getActivity())) {
                                    return true;
                                }
                                // An "error" reply stops polling and shows its payload in an error
                                // dialog.
                                if (errorCode.equals("error")) {
                                    responseReceived = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitDialog.hide();
                                            showError(receivedBody);
                                        }
                                    });

                                } else if (errorCode.equals("ok")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Parsing runs on the UI thread. Either outcome
                                            // cancels the task with interruption, which breaks a
                                            // pending Thread.sleep in the background and sends
                                            // control to the outer catch.
                                            if (SMSmanager.parseLic(getActivity(), receivedBody, true)) {
                                                Log.d("Process100", "Encontrada la licencia.");
                                                responseReceived = true;
                                                attempts = 5;
												waitDialog.hide();
												senderTask.cancel(true);
                                            } else {
                                                Toast.makeText(getActivity(), "No se pudo procesar la licencia por correo. ", Toast.LENGTH_LONG).show();
                                                waitDialog.hide();
                                                senderTask.cancel(true);
                                            }
                                        }
                                    });

                                }

                                return true;
                            }

                            @Override
                            public boolean matchesField(String s, String s1) {
                                return false;
                            }

                            @Override
                            public boolean matchesText(String s) {
                                return true;
                            }

                            @Override
                            public boolean matchesMessage(Message message) {
                                return false;
                            }

                            @Override
                            public void reset() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checked after every poll; otherwise the poll counts toward the three allowed
                    // attempts.
                    if (responseReceived) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (waitDialog.isShowing()) {
                                    waitDialog.hide();
                                }
                            }
                        });
                        break;
                    } else {
                        attempts++;
                    }
                }
			} catch (Exception e) {
                e.printStackTrace();
                Log.d("SenderTask", "No se pudo enviar el correo. " + e.getMessage());
			}

			// Always runs at the end. It warns when no reply was recorded and makes sure the wait
			// dialog is hidden.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!responseReceived) {
						Toast.makeText(getActivity(), "No se pudo procesar la licencia por correo. ", Toast.LENGTH_LONG).show();
					}
					if (waitDialog.isShowing()) {
						waitDialog.hide();
					}
				}
			});


			return 1;
		}
	}

	/**
	 * Used for "error" replies from the mail flow; it must be called on the UI thread, as the
	 * caller does through runOnUiThread.
	 */
	public void showError(String error) {
		MaterialDialogFragment dialog = new MaterialDialogFragment();
		dialog.setActivity(getActivity());
		dialog.setTitle("Error");
		dialog.setMessage(error);
		dialog.setPositiveButton("Cerrar", null);
		dialog.showDialog();
	}
}
