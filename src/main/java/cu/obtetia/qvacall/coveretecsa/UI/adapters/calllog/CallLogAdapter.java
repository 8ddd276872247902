package cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CalllogWithLoader;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ServiceNumber;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Cursor adapter for call log rows. It resolves a display name from the cache, the contacts or an
 * optional DB lookup, hides the cost under several rules, and shows a date header only on the
 * first row of each date.
 */
public class CallLogAdapter extends CursorAdapter
{
	
	// Used for showing date headers on call log cells.
	public HashMap<String, Integer> DatePositions;

	
	public static class CallLogViewHolder
	{
		public TextView nameText;
		public CircleImageView avatar;
		public TextView numberText;
		public TextView costText;
		public ImageView typeIcon;
		public TextView dateText;
		public TextView durationText;
		public LinearLayout typeLayout;
		public TextView dividerText;
		public long callId;
		
		// set to true once bindView has run on the view
		public boolean bound = false;
	}
	
	public Context context;
	
	/**
	 * (0,0,0) means no known range. The shortcut test in bindDateHeader can never pass with it.
	 */
	private DateRange lastDateRange = new DateRange(0, 0, 0);
	
	private int lastPosition = -1;
	
	//Constructor de la clase
	public CallLogAdapter(Context context,Cursor c,int flags)
	{
		// The flags argument is ignored and 0 is passed, so the adapter does not observe content
		// changes. A new cursor must be swapped in.
		super(context,c,0);
		this.context = context;
		this.DatePositions = new HashMap<>();
		//Iniciar etiquetas de fecha de hoy y ayer
		CallLogAdapter.InitDateLabels();
	}
	
	public static String todayLabel;
	public static String yesterdayLabel;
	/**
	 * The labels are static and shared by all instances. They stay fixed until this is called
	 * again, even after the day changes.
	 */
	public static void InitDateLabels()
	{
		Calendar calendar = Calendar.getInstance();
		todayLabel = Utils.getDateTimeString(calendar,"d 'de' MMM");
		yesterdayLabel = Utils.getDateTimeString(Utils.getTimeBeforeDays(-1),"d 'de' MMM");
	}
	
	/**
	 * Must be called whenever the row order changes. Otherwise the stored header positions point
	 * at the wrong rows.
	 */
	public void resetDateHeaders()
	{
		this.DatePositions.clear();
		this.lastDateRange = new DateRange(0, 0, 0);
	}
	
	
	// Muestra el encabezado de fecha solo en la primera posicion de cada fecha.
	public void bindDateHeader(TextView dateText,CalllogWithLoader model, int position)
	{
		// Si no es necesario asignar a un encabezado de fecha, ocultar el encabezado
		if (position != this.lastDateRange.current && this.lastDateRange.previous<position && position<this.lastDateRange.next) {
			((View) dateText.getParent()).setVisibility(View.GONE);
		}else
		{


			// The shortcut above hides rows strictly between headers known around the last shown
			// one. Example: with headers at 0, 5 and 12 and a range of (0,5,12), rows 1–4 and 6–11
			// are hidden without a lookup.
			String sectionString = CalllogWithLoader.GetDate(model._callDayTime);

			Integer newStart = this.DatePositions.get(sectionString);

			// Si se encontro una posicion de inicio anterior, comprueba si ahora era la primera entrada de seccion
			if (newStart != null && newStart == position)
			{
				dateText.setText(sectionString);
				((View) dateText  .getParent()).setVisibility(View.VISIBLE);
				// A header bound again at its recorded start recentres the range, so the shortcut
				// works for its neighbours.
				this.lastDateRange = this.dateRangeFor(position);
			}
			else
			{
				// Si no hay una posicion de inicio anterior, pone una
				if (newStart == null && this.isFirstOfDate(sectionString, position))
				{
                    dateText.setText(sectionString);
					((View) dateText.getParent()).setVisibility(View.VISIBLE);
					// The first row of a date is recorded as the header position.
					this.DatePositions.put(sectionString, position);
					this.lastDateRange = this.dateRangeFor(position);
				}
				else
				{
					((View) dateText.getParent()).setVisibility(View.GONE);
				}
			}
		}
	}


	// Comprueba en el cursor si la fila anterior tiene otra fecha
	private boolean isFirstOfDate(String sectionString, int position)
	{
		Cursor cursor = getCursor();
		boolean first = position == 0 || !cursor.moveToPosition(position - 1)
				|| !sectionString.equals(CalllogWithLoader.GetDate(new CalllogWithLoader(cursor, this.context)._callDayTime));
		cursor.moveToPosition(position);
		return first;
	}

	/**
	 * Returns the header positions around a recorded header. A missing neighbour defaults to the
	 * position itself, and an unrecorded position gives (0,0,0).
	 */
	public DateRange dateRangeFor(int position) {


		// Obtiene las posiciones de encabezado anterior y siguiente alrededor de la posicion dada

		List<Integer> positions = new ArrayList<>(this.DatePositions.values());
		// The values come from a HashMap in no defined order, so they are sorted before neighbours
		// are looked up.
		Collections.sort(positions);
		int index = positions.indexOf(position);
		if (index != -1) {
			// La posicion tiene una entrada en DatePositions
			DateRange result = new DateRange(position, position, position);
			if (index > 0)
				result.previous = positions.get(index - 1);
			if (index + 1< positions.size())
				result.next = positions.get(index + 1);
			return result;
		} else
			// La entrada no esta en el mapa
			return new DateRange(0, 0, 0);
	}



	// Rango de posiciones de encabezados de fecha guardadas en DatePositions
	public class DateRange
	{
		// Posicion del encabezado anterior
		public int previous;
		// Posicion actual
		public int current;
		// Posicion del encabezado siguiente
		public int next;
		
		public DateRange(int previous, int current, int next)
		{
			this.previous = previous;
			this.current = current;
			this.next = next;
		}
	}
	
	
	@Override
	public void bindView(final View view,final Context context,Cursor cursor)
	{
		ContactPhoneRegistry contact;
		final CallLogViewHolder holder = (CallLogViewHolder)view.getTag();
		final CalllogWithLoader loader = new CalllogWithLoader(cursor, context);
		
		// A leading "00" is looked up as "+", so "0012345" is looked up as "+12345".
		contact = ContactRegistryCache.lookup(loader._phoneNumber.startsWith("00") ? "+" + loader._phoneNumber.substring(2) : loader._phoneNumber);
		holder.bound = true;
		
		//Si no tengo en el cache info de ese telefono, la cargo en el cache
		if(contact == null)
		{
			//Si encuentra el contacto en loader, lo anado a la lista actual
			if(loader.LoadContact())
			{
				contact = loader._contact;
				//Agregar a la cache
				ContactRegistryCache.cacheKeyed(loader._phoneNumber,loader._contact);
			}
		}
		//Si lo encontro dentro de la lista de contactos, configuro el nombre y la fotito
		if(contact != null)
		{
			//Configurar el nombre
			holder.nameText.setText(Utils.cutName(context, contact.getName()));
			//Si tiene una foto pongo esa, si no la creo manualmente
			if(contact.getPhotouri() != null)
			{
				holder.avatar.setImageBitmap(Utils.GetBitmapfromUri(context,contact.getPhotouri()));
			}
			else
			{
				holder.avatar.setImageBitmap(ThumbnailCache.getThumbnail(loader._phoneNumber,contact.getName()));
			}
		}
		else
		{
            // Not a contact: the name comes from the DB with a "(BD) " prefix when that option is
            // on, otherwise from the service name.
            if (Preferences.show_calllog_from_bd(context))
            {
                PhoneRegistry phoneRegistry = PhoneRegistry.searchNumber(context,loader._phoneNumber,false, Boolean.valueOf(!PhoneNumbers.isMobile(loader._phoneNumber)));
                if(phoneRegistry != null)
                {
                    holder.nameText.setText("(BD) "+Utils.cutName(context, phoneRegistry.getName().toLowerCase()));
                }
                else
                {
                    //Configurar el nombre
                    holder.nameText.setText(ServiceNumber.getServiceName(loader._phoneNumber));
                }
            }
            else
            {
                //Configurar el nombre
                holder.nameText.setText(ServiceNumber.getServiceName(loader._phoneNumber));
            }



			holder.avatar.setImageBitmap(ThumbnailCache.getThumbnail(loader._phoneNumber,"Desconocido"));
		}
		
		holder.dateText.setText(CalllogWithLoader.GetHourAndMinutes(loader._callDayTime));
		holder.typeLayout.setBackgroundDrawable(loader._callcolor);
		holder.typeIcon.setImageDrawable(loader._drawType);
		holder.numberText.setText(loader._phoneNumber);
		holder.durationText.setText(loader._durationCall);
		
		// Ocultar el costo segun el tipo de llamada y de numero
		String prize = loader._precio.replace(",", ".");
		// Each rule below can only set "$0.00" or "", and both end up as an empty cost. A comma in
		// the price becomes a dot first.
		boolean isSpecial = PhoneNumbers.isSpecialNumber(loader._phoneNumber);
		if(loader._callType==1)
		{
			if (!isSpecial && PhoneNumbers.isMobile(loader._phoneNumber) && !Preferences.show_allprize(context))
			{
				prize = "$0.00";
			}
		}
		boolean is30660Number = PhoneNumbers.isStarCode(loader._phoneNumber);
		if(loader._callType==2)
		{
			if(is30660Number && PhoneNumbers.isMobile(loader._phoneNumber) && !Preferences.show_allprize(context))
			{
				prize = "$0.00";
			}
		}
        boolean isInvalidNumber = PhoneNumbers.isInvalidNumber(loader._phoneNumber);
        if(loader._callType==1)
        {
            if(isInvalidNumber && !Preferences.show_allprize(context))
            {
                prize = "$0.00";
            }
        }
	
		
		// A free-call number always hides its cost, whatever the preferences.
		if(loader.numberfreecall)
		{
			prize = "$0.00";
		}
		// With this setting, non-mobile numbers always show no cost. Both branches end as empty
		// text.
		if(Preferences.isParticularSim(context)==2)
		{
			if(!PhoneNumbers.isMobile(loader._phoneNumber))
			{
				if(!Preferences.show_allprize(context))
				{
					prize = "$0.00";
				}else{
					prize = "";
				}
			}
		}
		
		// A real price of "$0.00" is also shown as blank.
		if(!prize.equals("$0.00"))
		{
			holder.costText.setText(prize);
		}
		else
		{
			holder.costText.setText("");
		}
		
		
		// Set section header text
		bindDateHeader(holder.dividerText, loader,cursor.getPosition());
		
		holder.callId = loader._id;
		
		// The listener captures this bind's loader and is replaced on every bind, so a recycled
		// row opens its current number.
		holder.avatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Utils.SeeContactInfo(context,loader._phoneNumber))
				{
					final PhoneRegistry registry = PhoneRegistry.searchNumber(context, loader._phoneNumber, false);
					if(registry != null)
					{
                        // The return value is unused; DialogManager.instance is read directly
                        // below.
                        DialogManager.getInstance();
						// This rewrites the number on the registry object itself before it is
						// shown.
						registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));
						// This cast requires the adapter's context to be an Activity; any other
						// context throws ClassCastException.
						DialogManager.instance.showContactDetailDialog((Activity)context, registry, new SmsClickListener()
						{
									@Override
									public void onClick(int id,SMS smsModel)
									{
										switch (id)
										{
											//------------------------------------------------
											case R.integer.btn_call:
												DialManager.dial(context, smsModel.getNumber());
												break;
											//------------------------------------------------
											case R.integer.btn_addcontact:
												Utils.addContact(context, registry);
												break;
											//------------------------------------------------
											case R.integer.btn_share:
												Utils.shareContact(context, registry);
												break;
											//------------------------------------------------
											case R.integer.btn_copy:
												Utils.addClipBoard(context, registry);
												break;
                                            //------------------------------------------------
                                            case R.integer.btn_sms:
                                                DialManager.senSMS(context, smsModel.getNumber(), "");
                                                break;
											default:
												break;
										}
									}
									
									@Override
									public void onDissmis()
									{
									
									}
								});
                    }
                    else
                    {
                        Utils.shownToast(context, "No encontrado");
                    }
                }
			}
		});
		if(Preferences.usingAnimations(context))
		{
			animateItem(view, cursor.getPosition());
		}
	}
	
	@Override
	public View newView(Context context,Cursor cursor,ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View callLogItem = inflater.inflate(R.layout.card_item, null);
		final CallLogViewHolder holder = new CallLogViewHolder();
        holder.nameText=(TextView)callLogItem.findViewById(R.id.txtNombre);
        holder.durationText=(TextView)callLogItem.findViewById(R.id.txtDuracion);
		holder.numberText=(TextView)callLogItem.findViewById(R.id.txtNumero);
		holder.costText=(TextView)callLogItem.findViewById(R.id.txtCosto);
		holder.avatar=(CircleImageView)callLogItem.findViewById(R.id.img_icon);
		holder.typeIcon=(ImageView)callLogItem.findViewById(R.id.ivtypecall);
        holder.dateText=(TextView)callLogItem.findViewById(R.id.txtDate);
		holder.typeLayout = (LinearLayout)callLogItem.findViewById(R.id.layout_typecall);
		holder.dividerText = (TextView)callLogItem.findViewById(R.id.dividerTextView);
		// bindView reads the holder back from this tag.
		callLogItem.setTag(holder);
		return callLogItem;
	}
	
	/**
	 * The old cursor is returned, not closed, so the caller must close it. Date header positions
	 * are cleared here.
	 */
	@Override
	public Cursor swapCursor(Cursor cursor)
	{
		this.resetDateHeaders();
		return super.swapCursor(cursor);
	}
	
	
	/**
	 * Every bound row animates, whichever way the list scrolls. lastPosition only records the
	 * latest animated position.
	 */
	private void animateItem(View view, int position)
	{
		if (position > lastPosition)
		{
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom);
			view.startAnimation(animation);
			lastPosition = position;
		} else
		{
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom);
			view.startAnimation(animation);
			lastPosition = position;
		}
		
	}
	
}
