package cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CalllogWithLoader;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ServiceNumber;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Swipeable call-log rows of the call log tab, read from a call-log cursor (_id, number, type,
 * duration, date). The row's back layer offers call, SMS and delete; a tap on the row and each
 * action are reported to the listener with the row position, and a long press asks for help.
 */
public class CallLogAdapter extends RecyclerSwipeAdapter<CallLogAdapter.ViewHolder> {

    /**
     * Rows whose back layer is open; opening one closes the others.
     */
    private final HashSet<SwipeLayout> openLayouts = new HashSet<>();
    private final Context context;
    private final ContactSwipeListener listener;
    private Cursor cursor;

    public CallLogAdapter(Context context, Cursor cursor, ContactSwipeListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
    }

    /**
     * Today's and yesterday's dates in the "d 'de' MMM" form that CalllogWithLoader.GetDate
     * compares against, worked out at each call so they follow the day change.
     */
    public static class DateLabels {
        public static String getToday() {
            return new SimpleDateFormat("d 'de' MMM").format(Calendar.getInstance().getTime());
        }

        public static String getYesterday() {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            return new SimpleDateFormat("d 'de' MMM").format(calendar.getTime());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SwipeLayout swipeLayout;
        final View frontLayout;
        final View callButton;
        final View smsButton;
        final View deleteButton;
        final TextView dividerText;
        final TextView nameText;
        final TextView numberText;
        final TextView dateText;
        final TextView durationText;
        final ImageView typeIcon;
        final LinearLayout typeLayout;
        final CircleImageView avatar;
        long callId;

        public ViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            frontLayout = v.findViewById(R.id.frontLayout);
            callButton = v.findViewById(R.id.call_button);
            smsButton = v.findViewById(R.id.sms_button);
            deleteButton = v.findViewById(R.id.delete_button);
            dividerText = (TextView) v.findViewById(R.id.dividerTextView);
            nameText = (TextView) v.findViewById(R.id.txtNombre);
            numberText = (TextView) v.findViewById(R.id.txtNumero);
            dateText = (TextView) v.findViewById(R.id.txtDate);
            durationText = (TextView) v.findViewById(R.id.txtDuracion);
            typeIcon = (ImageView) v.findViewById(R.id.ivtypecall);
            typeLayout = (LinearLayout) v.findViewById(R.id.layout_typecall);
            avatar = (CircleImageView) v.findViewById(R.id.img_icon);
        }

        public TextView getNumberText() {
            return numberText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public long getCallId() {
            return callId;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_item_calllog, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addSwipeListener(new SwipeStateListener());
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.swipeLayout.close();
        openLayouts.remove(holder.swipeLayout);
        cursor.moveToPosition(position);
        CalllogWithLoader loader = new CalllogWithLoader(cursor, context);
        String day = CalllogWithLoader.GetDate(loader._callDayTime);

        // The date header shows on the first row of each day only.
        boolean firstOfDay = true;
        if (position > 0 && cursor.moveToPosition(position - 1)) {
            firstOfDay = !day.equals(CalllogWithLoader.GetDate(new CalllogWithLoader(cursor, context)._callDayTime));
        }
        holder.dividerText.setText(day);
        holder.dividerText.setVisibility(firstOfDay ? View.VISIBLE : View.GONE);

        ContactPhoneRegistry contact = ContactRegistryCache.lookup(loader._phoneNumber);
        if (contact == null && loader.LoadContact()) {
            contact = loader._contact;
            ContactRegistryCache.cacheKeyed(loader._phoneNumber, loader._contact);
        }
        if (contact != null) {
            holder.nameText.setText(contact.getName());
            holder.avatar.setImageBitmap(ThumbnailCache.getThumbnail(loader._phoneNumber, contact.getName()));
        } else {
            // Not a contact: the directory's owner with a "(BD) " prefix when that option is on, as the
            // calllog.CallLogAdapter shows it; otherwise the service name.
            PhoneRegistry registry = Preferences.show_calllog_from_bd(context) ? PhoneRegistry.searchNumber(context,
                    loader._phoneNumber, false, !PhoneNumbers.isMobile(loader._phoneNumber)) : null;
            holder.nameText.setText(registry != null ? "(BD) " + Utils.cutName(context, registry.getName().toLowerCase())
                    : ServiceNumber.getServiceName(loader._phoneNumber));
            holder.avatar.setImageBitmap(ThumbnailCache.getThumbnail(loader._phoneNumber, "Desconocido"));
        }
        holder.numberText.setText(loader._phoneNumber);
        holder.dateText.setText(CalllogWithLoader.GetHourAndMinutes(loader._callDayTime));
        holder.durationText.setText(loader._durationCall);
        holder.typeIcon.setImageDrawable(loader._drawType);
        holder.typeLayout.setBackgroundDrawable(loader._callcolor);
        holder.callId = loader._id;

        holder.frontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.frontLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onSwipeReset();
                return true;
            }
        });
        holder.callButton.setOnClickListener(new ActionClick(holder, ContactAction.CALL));
        holder.smsButton.setOnClickListener(new ActionClick(holder, ContactAction.SMS));
        holder.deleteButton.setOnClickListener(new ActionClick(holder, ContactAction.DELETE));
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Swaps in a new cursor and returns the old one, not closed; the same cursor again returns null.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (cursor == newCursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        resetSwipes();
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Closes every open row.
     */
    public void resetSwipes() {
        for (SwipeLayout layout : new ArrayList<>(openLayouts)) {
            layout.close();
        }
        openLayouts.clear();
    }

    private class ActionClick implements View.OnClickListener {
        private final ViewHolder holder;
        private final ContactAction action;

        ActionClick(ViewHolder holder, ContactAction action) {
            this.holder = holder;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Reported before the row closes, while the holder still shows this row.
            listener.onActionSelected(action, holder.getAdapterPosition());
            holder.swipeLayout.close();
        }
    }

    private class SwipeStateListener implements SwipeLayout.SwipeListener {
        @Override
        public void onStartOpen(SwipeLayout layout) {
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            Iterator<SwipeLayout> iterator = openLayouts.iterator();
            while (iterator.hasNext()) {
                SwipeLayout other = iterator.next();
                if (other != layout) {
                    iterator.remove();
                    other.close();
                }
            }
            openLayouts.add(layout);
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openLayouts.remove(layout);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }
}
