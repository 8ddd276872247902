/*
 * Shows balance transfer messages as cards. bindView reads the _id, address, body and date columns
 * from each row. Only bodies starting with the received or transferred phrase are split by
 * SmsCubacelParsel into an amount and the other party's number. That number is looked up as a
 * contact to choose the name and avatar. swapCursor moves the adapter's observers to the new
 * cursor and notifies the list.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog;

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

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SmsCubacelParsel;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.PhoneFeature;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.HashMap;

public class StatsCursorAdapter extends CursorAdapter {

	/**
	 * Kept as the view tag; sms holds the message last bound into the card.
	 */
	public static class StatsViewHolder {

		public CircleImageView avatar;
		public TextView nameText;
		public TextView bodyText;
		public ImageView typeIcon;
		public LinearLayout typeLayout;
		public SMS sms;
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
	/**
	 * Used by animateItem to load the animation.
	 */
	public Context context;
	public HashMap<String, Integer > dateToPosition;
	public static String todayLabel;
	public static String yesterdayLabel;
	private DateRange lastRange = new DateRange(0, 0, 0);
	private int lastAnimatedPosition = -1;

	public StatsCursorAdapter(Context context, Cursor c, int flags) {
		// The flags argument is ignored; 0 turns off the base class auto-requery and content
		// observer.
		super(context, c, 0);
		this.context = context;
		dateToPosition = new HashMap<>();
		initDateLabels();
	}

	public static void initDateLabels() {
		todayLabel = Utils.getDateTimeString(Calendar.getInstance(), "d 'de' MMM");

		yesterdayLabel = Utils.getDateTimeString(Utils.getTimeBeforeDays(-1),"d 'de' MMM");
	}


	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		StatsViewHolder holder = (StatsViewHolder) view.getTag();
		SMS sms = new SMS();
		sms.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		sms.setNumber(cursor.getString(cursor.getColumnIndex("address")));
		sms.setSmsbody(cursor.getString(cursor.getColumnIndex("body")));
		sms.setDate(cursor.getString(cursor.getColumnIndex("date")));
		String phoneNumber = "";
		// A body counts as received only when it has the prefix and parseRecive returns non-null.
		// Index 0 is read as the amount and index 1 as the number.
		String[] received = sms.getSmsbody().startsWith("Usted ha recibido") ? SmsCubacelParsel.parseRecive(sms.getSmsbody()) : null;
		if(received != null){
			sms.setEnums(PhoneFeature.ETECSARECIBESALDO);
			// Float.parseFloat throws NumberFormatException on a non-numeric amount. For example,
			// "2.5" becomes "Me donó 2.5 CUC, " followed by the date text.
			float money = Float.parseFloat(received[0]);
			phoneNumber = received[1];
			holder.bodyText.setText("Me donó "+ money +" CUC, "+ Utils.callgetdate(context,sms.getDate()));
			holder.typeIcon.setImageBitmap(Utils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_statsin)));
			holder.typeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_icon));
		}else if(sms.getSmsbody().startsWith("Usted ha transferido")){
			sms.setEnums(PhoneFeature.ETECSADONASTESALDO);
			// parseSend's result is indexed directly, so it must return at least two fields.
			String[] infolocal = SmsCubacelParsel.parseSend(sms.getSmsbody());
			float money = Float.parseFloat(infolocal[0]);
			phoneNumber = infolocal[1];
			holder.bodyText.setText("Le doné "+money+" CUC, "+Utils.callgetdate(context,sms.getDate()));
			holder.typeIcon.setImageBitmap(Utils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_statsout)));
			holder.typeLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_icon_red));
		}
		ContactPhoneRegistry phoneReg = ContactLookup.findContactByNumber( context,phoneNumber);
		holder.bodyText.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));
		if(phoneReg!=null){
			holder.nameText.setText(phoneReg.getName());
			if(phoneReg.getPhotouri()!=null){
				holder.avatar.setImageBitmap(Utils.GetBitmapfromUri(context,phoneReg.getPhotouri()));
			}
			else holder.avatar.setImageBitmap(ThumbnailCache.getThumbnail(phoneReg.getNumber(), phoneReg.getName()));
		}
		else{
			// The label uses the parsed number, but the avatar is built from the message's own
			// address and name.
			holder.nameText.setText(phoneNumber + " (Desconocido)");
			holder.avatar.setImageBitmap(ThumbnailCache.getThumbnail(sms.getNumber(), sms.getName()));
		}
		holder.sms = sms;

		if (Preferences.usingAnimations(context)) {
			animateItem(view, cursor.getPosition());
		}
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.card_item_stats, null);
		StatsViewHolder holder = new StatsViewHolder();
		holder.nameText = (TextView) view.findViewById(R.id.txtRemitente);
		holder.bodyText = (TextView) view.findViewById(R.id.txtBody);
		holder.avatar = (CircleImageView) view
				.findViewById(R.id.img_icon);
		holder.typeIcon = (ImageView)view.findViewById(R.id.ivtypestats);
		holder.typeLayout = (LinearLayout)view.findViewById(R.id.layout_typestats);
		view.setTag(holder);
		return view;
	}

	// Swaps the cursor without looking up the "_id" column; the row id column is taken as 0.
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Passing the current cursor changes nothing and returns null rather than the cursor.
		if (cursor == mCursor) {
			return null;
		}
		// The old cursor is returned, not closed, so closing it is the caller's job.
		Cursor oldCursor = mCursor;
		if (oldCursor != null) {
			// Observers move from the old cursor to the new one, so only the current cursor
			// reports changes.
			if (mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
			if (mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
		}
		mCursor = cursor;
		if (cursor != null) {
			if (mChangeObserver != null) cursor.registerContentObserver(mChangeObserver);
			if (mDataSetObserver != null) cursor.registerDataSetObserver(mDataSetObserver);
			mRowIDColumn = 0;
			mDataValid = true;
			// Makes the list rebind its visible rows from the new cursor.
			notifyDataSetChanged();
		} else {
			// A null cursor marks the data invalid and tells the list to drop its rows.
			mDataValid = false;
			notifyDataSetInvalidated();
		}
		return oldCursor;
	}

	private void animateItem(View view,int position)
	{
		// Every bind starts the same animation, whatever the position, and records that position.
		if (position > lastAnimatedPosition) {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom));
			lastAnimatedPosition = position;
		} else {
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom));
			lastAnimatedPosition = position;
		}
	}
}
