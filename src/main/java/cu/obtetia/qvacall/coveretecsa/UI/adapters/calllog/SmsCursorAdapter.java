/*
 * Turns each SMS cursor row into a card. bindView builds an SMSWithLoader from the row and
 * resolves the sender name and avatar: it tries the contact cache first, then a contact load, then
 * an optional database search. It then sets the type icon, date and body, and calls bindSeparator.
 * Day headers are recorded lazily in dateToPosition as rows bind. lastRange keeps the header
 * positions around the last header shown, so rows between them skip the lookup. swapCursor resets
 * both because positions from an old cursor do not apply to a new one.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMSWithLoader;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Binds one SMS row per cursor position. It resolves the sender through the contact cache and
 * shows a day header only on the first row of each day.
 */
public class SmsCursorAdapter extends CursorAdapter {

	/**
	 * Kept for isFirstOfDay and animateItem; bindView's own context parameter shadows it inside
	 * that method.
	 */
	public Context context;
	/**
	 * Maps a day string to the position of the row that shows its header. Entries are added on
	 * first bind and are cleared when the cursor is swapped.
	 */
	public HashMap<String, Integer > dateToPosition;
	/**
	 * Static, so every instance shares the last values written by initDateLabels, which each
	 * constructor call rewrites.
	 */
	public static String todayLabel;
	public static String yesterdayLabel;
	/**
	 * (0, 0, 0) stands for no known range: the test previous < position < next can never hold, so
	 * every row takes the full lookup until a header is shown.
	 */
	private DateRange lastRange = new DateRange(0, 0, 0);
	/**
	 * Starts at -1 so that position 0 counts as beyond it.
	 */
	private int lastAnimatedPosition = -1;
	public SmsCursorAdapter(Context context, Cursor c, int flags) {
		// The flags argument is not forwarded; 0 means the base class neither requeries
		// automatically nor registers a content observer.
		super(context, c, 0);
		this.context = context;
		dateToPosition = new HashMap<String, Integer>();
		initDateLabels();
	}

	/**
	 * Built once per inflated card in newView and kept as the view tag; id and phoneNumber hold
	 * the row most recently bound into that card.
	 */
	public static class ViewHolder {

		public CircleImageView iconImage;
		public TextView senderText;
		public TextView bodyText;
		public long id;
		public String phoneNumber;
		public TextView dateText;
		public TextView dividerText;
		public ImageView typeIcon;
		public LinearLayout typeLayout;

	}

	/**
	 * The pattern gives the day number, a literal "de" and the abbreviated month, in the default
	 * locale.
	 */
	public static void initDateLabels() {
		todayLabel = Utils.getDateTimeString(Calendar.getInstance(), "d 'de' MMM");

		yesterdayLabel = Utils.getDateTimeString(Utils.getTimeBeforeDays(-1), "d 'de' MMM");
	}

	// Shows the day header only on the first row of each day; rows strictly between
	// the known neighbouring headers are hidden without a lookup.
	public void bindSeparator(TextView dividerTextView, SMSWithLoader sms, int currentPosition) {
		// Example: headers at 0, 5 and 12 and lastRange (0, 5, 12). Positions 6 to 11 are then
		// hidden without a position lookup, provided that their day already has a recorded header.
		if (currentPosition != lastRange.current && lastRange.previous < currentPosition && currentPosition < lastRange.next
				&& dateToPosition.containsKey(SMSWithLoader.GetDate(sms._callDayTime))) {
			((View)dividerTextView.getParent()).setVisibility(View.GONE);
			return;
		}

		// The formatted day is the map key, so every message that GetDate formats to the same
		// string shares one header.
		String day = SMSWithLoader.GetDate(sms._callDayTime);
		Integer position = dateToPosition.get(day);
		// The recorded header row is being bound again, for example after scrolling back up, so
		// its header is shown again.
		if (position != null && position == currentPosition) {
			dividerTextView.setText(day);
			((View)dividerTextView.getParent()).setVisibility(View.VISIBLE);
			lastRange = rangeAround(currentPosition);
		} else if (position == null && isFirstOfDay(day, currentPosition)) {
			dividerTextView.setText(day);
			((View)dividerTextView.getParent()).setVisibility(View.VISIBLE);
			// Recording the header before rangeAround runs puts this position in the list it
			// sorts; later rows of the same day then fall to the hidden branch.
			dateToPosition.put(day, currentPosition);
			lastRange = rangeAround(currentPosition);
		} else {
			((View)dividerTextView.getParent()).setVisibility(View.GONE);
		}

	}

	// Checks in the cursor whether the previous row belongs to another day.
	private boolean isFirstOfDay(String day, int currentPosition) {
		// The cursor is the one being bound, so moving it shifts the row bindView is reading.
		Cursor cursor = getCursor();
		// Position 0, or a failed move back, counts as the first row; otherwise the previous row
		// is compared. For example, if rows 3 and 4 share a day, row 4 gets false.
		boolean first = currentPosition == 0 || !cursor.moveToPosition(currentPosition - 1)
				|| !day.equals(SMSWithLoader.GetDate(new SMSWithLoader(cursor, context)._callDayTime));
		// Restores the cursor so that bindView's later cursor.getPosition() call, used for
		// animation, sees this row again.
		cursor.moveToPosition(currentPosition);
		return first;
	}

	// Finds the header positions just before and after the given header position.
	public DateRange rangeAround(int position) {
		// Copies and sorts all header positions on each call, so the cost grows with the number of
		// days seen.
		List<Integer> separatorsPositions = new ArrayList<Integer>(dateToPosition.values());
		Collections.sort(separatorsPositions);
		int indexOfPosition = separatorsPositions.indexOf(position);
		if (indexOfPosition != -1) {
			// A missing neighbour keeps the value equal to position. Headers {0, 5, 12} and
			// position 12 give (5, 12, 12); a position that is not recorded gives (0, 0, 0).
			DateRange range = new DateRange(position, position, position);
			if (indexOfPosition > 0) {
				range.previous = separatorsPositions.get(indexOfPosition - 1);
			}
			if (indexOfPosition + 1 < separatorsPositions.size()) {
				range.next = separatorsPositions.get(indexOfPosition + 1);
			}
			return range;
		} else {
			return new DateRange(0, 0, 0);
		}
	}

	public class DateRange {
		public int previous;
		public int current;
		public int next;

		public DateRange(int previous, int current, int next) {
			this.previous = previous;
			this.current = current;
			this.next = next;
		}
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		// The holder set by newView; every field below is overwritten on each bind because cards
		// are recycled.
		ViewHolder holder = (ViewHolder) view.getTag();
		final SMSWithLoader item = new SMSWithLoader(cursor,context);

		// The cache is keyed by number. On a miss the contact is loaded and cached only if
		// LoadContact succeeds, so failed numbers are loaded again on every bind.
		ContactPhoneRegistry phoneRegistry = ContactRegistryCache.lookup(item._phoneNumber);
		if(phoneRegistry == null){
			if(item.LoadContact()){
				phoneRegistry = item._contact;
				ContactRegistryCache.cacheKeyed(item._phoneNumber, item._contact);
			}
		}
		if (phoneRegistry != null) {
			holder.senderText.setText(Utils.cutName(context,phoneRegistry.getName()));
			if (phoneRegistry.getPhotouri() != null) {
				holder.iconImage.setImageBitmap(Utils.GetBitmapfromUri(context,phoneRegistry.getPhotouri()));
			} else {
				holder.iconImage.setImageBitmap(ThumbnailCache.getThumbnail(item._phoneNumber,phoneRegistry.getName()));
			}
		} else {
			// This preference gates a database search; names found there are lowercased and
			// prefixed with "(BD) ".
			if(Preferences.show_smslog_from_bd(context)){
				PhoneRegistry sm = PhoneRegistry.searchNumber(context,item._phoneNumber,false,false);
				if(sm!=null)
					holder.senderText.setText("(BD) "+sm.getName().toLowerCase());
				else
					holder.senderText.setText(item._phoneNumber);
			}else{
				holder.senderText.setText(item._phoneNumber);
			}
			holder.iconImage.setImageBitmap(ThumbnailCache.getThumbnail(item._phoneNumber, "Desconocido"));
		}
		// Only types 1 and 2 set the icon and background; other values leave those views as they
		// were last bound.
		if(item._SMSType == 1){
			holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_sms_in));
			holder.typeLayout.setBackgroundDrawable(context.getResources().getDrawable(Preferences.getDrawableStyleColor()));
		}
		else if(item._SMSType == 2){
			holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_sms_out));
			holder.typeLayout.setBackgroundDrawable(context.getResources().getDrawable(Preferences.getDrawableDarkStyleColor()));

		}
		holder.dateText.setText(SMSWithLoader.GetDate(item._callDayTime)+" "+SMSWithLoader.GetHourAndMinutes(item._callDayTime));
		holder.bodyText.setText(item._smsbody);
		holder.bodyText.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));
		holder.phoneNumber = item._phoneNumber;
		holder.id = item._id;

		// Runs after the other fields; the position comes from the cursor before bindSeparator
		// moves and restores it.
		bindSeparator(holder.dividerText, item, cursor.getPosition());

		// A new listener on each bind captures this row's item, replacing the one from the card's
		// previous row.
		holder.iconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no contact screen is opened, the number is searched in the registry. A match
				// has its number reformatted with the country code for its province before the
				// dialog shows it.
				boolean result = Utils.SeeContactInfo(context, item._phoneNumber);
				if(!result){
					final PhoneRegistry phoneRegistry = PhoneRegistry.searchNumber(context,item._phoneNumber,false);
					if(phoneRegistry != null){
						DialogManager.getInstance();
						phoneRegistry.setNumber(PhoneNumbers.formatWithCountryCode(phoneRegistry.getNumber(), phoneRegistry.getProvince()));
						// This cast requires bindView's context to be an Activity; any other
						// context throws ClassCastException.
						DialogManager.instance.showContactDetailDialog((Activity)context, phoneRegistry,new SmsClickListener() {
							@Override
							public void onClick(int action, SMS _sms) {
								// Actions are integer resource ids. Call and SMS use the number of
								// the SMS passed back by the dialog; the other actions use
								// phoneRegistry.
								switch (action) {
									case R.integer.btn_addcontact:
									{
										Utils.addContact(context, phoneRegistry);
									}
									break;
									case R.integer.btn_call:
									{
										DialManager.dial(context, _sms.getNumber());
									}
									break;
									case R.integer.btn_copy:
									{
										Utils.addClipBoard(context, phoneRegistry);
									}
									break;
									case R.integer.btn_share:
									{
										Utils.shareContact(context, phoneRegistry);
									}
									break;
									case R.integer.btn_sms:
									{
										DialManager.senSMS(context, _sms.getNumber(), "");
									}
									default:
										break;
								}
							}

							@Override
							public void onDissmis() {
							}
						});

					}
					else Utils.shownToast(context,"No encontrado");
				}
			}
		});
		if (Preferences.usingAnimations(context)) {
			animateItem(view, cursor.getPosition());
		}
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.card_item_sms, null);
		ViewHolder holder = new ViewHolder();
		holder.senderText = (TextView) view.findViewById(R.id.txtRemitente);
		holder.bodyText = (TextView) view.findViewById(R.id.txtBody);
		holder.dateText = (TextView) view.findViewById(R.id.txtDate);
		holder.iconImage = (CircleImageView) view
				.findViewById(R.id.img_icon);
		holder.dividerText = (TextView) view
				.findViewById(R.id.dividerTextView);
		holder.typeIcon = (ImageView)view.findViewById(R.id.ivtypesms);
		holder.typeLayout = (LinearLayout)view.findViewById(R.id.layout_typesms);
		// bindView reads the holder back from this tag.
		view.setTag(holder);
		return view;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Cleared before super.swapCursor, which notifies the list; rows rebound from that call
		// must not find header positions from the old cursor.
		dateToPosition.clear();
		lastRange = new DateRange(0, 0, 0);
		return super.swapCursor(cursor);
	}

	private void animateItem(View view,int position)
	{
		// Every bind starts the same grow-fade-in animation, whatever the position, and records
		// that position.
		if (position > lastAnimatedPosition) {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom));
			lastAnimatedPosition = position;
		} else {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom));
			lastAnimatedPosition = position;
		}
	}
}
