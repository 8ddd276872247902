package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

import cu.obtetia.qvacall.R;
import com.obtetia.qvacall.qvacall_core.adapter.ContactAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Autocomplete over the device contacts. Each suggestion is a map with the keys Name, Phone, Photo
 * and Type.
 */
public class AutoCompleteContactView extends AutoCompleteTextView {
	private Context context;
	private boolean onlyMobile = true;



	public AutoCompleteContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoCompleteContactView(Context context) {
		super(context);
		init(context);
	}
	ArrayList<Map<String,String>> contacts;
	ContactAdapter adapter;

	private void init(final Context context){
		this.context = context;
		contacts = new ArrayList<>();
		adapter = new ContactAdapter(context, R.layout.card_item_transfer,contacts);
		setThreshold(1);//will start working from first character
		setAdapter(adapter);//setting the adapter data into the AutoCompleteTextView
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Choosing a suggestion replaces the typed text with its Phone value, stripped of
				// formatting.
				Map<String,String> m = (Map<String,String>)parent.getItemAtPosition(position);
				for(String key: m.keySet()) {
					if (key.equals("Phone")) {
						String cardnumber = m.get(key);
						setText(PhoneNumbers.removeFormatting(cardnumber));
					}
					else if (key.equals("Photo")) {
						String cardnumber = m.get(key);
					}
				}
			}
		});
		// The contact query runs off the UI thread and fills the list after the adapter is already
		// set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadContacts(context);
			}
		}).start();
	}

	/**
	 * The reload only happens when the value changes. It runs off the UI thread, after the field is
	 * updated, so the query reads the new value.
	 */
	public void setOnlyMobile(boolean onlyMobile) {
		if(onlyMobile != this.onlyMobile){
			this.onlyMobile = onlyMobile;
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadContacts(context);
				}
			}).start();
		}
	}

	//used to remove dropdown list when no result is found
	@Override
	public void onFilterComplete(int count){
		super.onFilterComplete(count);
		if (count == 0) {
			dismissDropDown();
		}
	}

	/**
	 * The list is cleared first, so when permission is missing the list stays empty and only a
	 * toast is shown. Exceptions are printed, not rethrown.
	 */
	public void loadContacts(Context c) {
		final ArrayList<Map<String,String>> list = new ArrayList<>();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (c.checkSelfPermission(Manifest.permission.READ_CONTACTS)
						!= PackageManager.PERMISSION_GRANTED) {
					AndroidUtils.showToast(c,"No hay permisos para cargar los contactos");
				} else {
					queryContacts(c, list);
				}

			} else {
				queryContacts(c, list);
			}
		}catch (Exception e){e.printStackTrace();}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				contacts.clear();
				contacts.addAll(list);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Adds one entry per phone number of each contact whose HAS_PHONE_NUMBER is above 0, only the
	 * mobile ones while onlyMobile is set. A row with a null number or null type is skipped, and
	 * so is a number whose area-code formatting throws.
	 */
	private void queryContacts(Context c, ArrayList<Map<String,String>> list){
		ContentResolver cr = c.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);

		while (cur.moveToNext()) {
			String photo = null;
			String name = cur.getString(cur.getColumnIndex(
					ContactsContract.Contacts.DISPLAY_NAME));
			String id = cur.getString(cur.getColumnIndex(
					ContactsContract.Contacts._ID));
			String hasnumber = cur.getString(cur.getColumnIndex(
					ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// PHOTO_URI is only read from Honeycomb on. Before that, Photo stays null.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			photo = cur.getString(cur.getColumnIndex(
					ContactsContract.Contacts.PHOTO_URI));
			}
			if (Integer.parseInt(hasnumber) > 0) {
				Cursor phones = cr.query(Phone.CONTENT_URI,
						null, Phone.CONTACT_ID + " = " + id, null,
						null);
				while (phones.moveToNext()) {
					String phnumber = phones.getString(phones.getColumnIndex(
							Phone.NUMBER));
					if(phnumber == null)
						continue;
					String type = phones.getString(phones.getColumnIndex(
							Phone.TYPE));
					if(type == null)
						continue;
					String objectPhone = PhoneNumbers.removeFormatting(phnumber);
					if(onlyMobile && !PhoneNumbers.isMobile(objectPhone))
						continue;

					// Mobile numbers get the full form, others are formatted by area code.
					if(PhoneNumbers.isMobile(objectPhone)) {
						objectPhone = PhoneNumbers.toFullNumber(objectPhone);
					}
					else{
						String areaCode = PhoneNumbers.extractAreaCode(objectPhone);
						try{
							if(areaCode != null){
								objectPhone = PhoneNumbers.formatWithAreaCode(objectPhone,
										Integer.parseInt(areaCode));
							}
							else {
								objectPhone = PhoneNumbers.normalizeNumber(objectPhone);
							}
						}
						catch (Exception e){
							continue;
						}


					}
					Map<String,String> hm = new HashMap<String,String>();
					hm.put("Name", name);
					hm.put("Phone",objectPhone);
					hm.put("Photo",photo);
					// Only type codes 1, 2 and 3 get their own label. Every other code becomes
					// "Otros".
					if(type.equals("3"))
						hm.put("Type", "Trabajo");
					else if(type.equals("1")) //home
						hm.put("Type", "Casa");
					else if(type.equals("2")) //mobile
						hm.put("Type", "Movil");
					else
						hm.put("Type","Otros");
					// HashMap equality compares all four keys. A number stored twice with the same
					// name, photo and type is listed once, but the same number under a different
					// type is listed twice.
					if(!list.contains(hm))
						list.add(hm);
				}
				phones.close();
			}
		}
		cur.close();
	}
}
