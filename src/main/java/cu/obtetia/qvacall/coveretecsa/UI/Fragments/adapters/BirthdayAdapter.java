/*
 * Lists birthdays in a RecyclerView with card_item_cumple rows. Each row shows a short lowercased
 * name, the contact name with an ignored mark, the date and the days remaining. The constructor
 * keeps the caller's list itself, so replaceBirthdays, addBirthday and removeBirthday edit that
 * same list. Tapping the photo goes through Utils.SeeContactInfo, and tapping the row reports the
 * birthday to the BirthdayClickListener.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.BirsdayModelFragment.BirthdayClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.BirthdayViewHolder> {

    /**
     * final fixes only the reference; the three mutators below change the contents in place.
     */
    private final List<Birthday> birthdays;
    private final BirthdayClickListener listener;
    Activity activity;

    public BirthdayAdapter(Activity mContext, List<Birthday> items, BirthdayClickListener listener) {
        birthdays = items;
        this.listener = listener;
        activity = mContext;
    }

    @Override
    public BirthdayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_cumple, parent, false);
        return new BirthdayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BirthdayViewHolder holder, int position) {
        holder.birthday = birthdays.get(position);
        // A null name leaves the field blank. Otherwise the name is cut to 13 characters,
        // lowercased and always given '...', so 'Ana' shows 'ana...'.
        if (holder.birthday.getName() != null) {
            String number = holder.birthday.getName();
            number = number.length() > 13 ? number.substring(0, 13) : number;
            number = number.toLowerCase() + "...";
            holder.numberView.setText(number);
        } else {
            holder.numberView.setText("");
        }
        // A getDescartado() value of "1" appends ' (Ignorado)' to the contact name; any other
        // value shows the name alone.
        String nameEdit = holder.birthday.getContactName() + (holder.birthday.getDescartado().equals("1") ? " (Ignorado)" : "");
        holder.nameView.setText(nameEdit);
        // Day and month are zero-padded to two digits, so day 5, month 11, year 1990 shows
        // '05/11/1990'.
        String day = holder.birthday.getDay() < 10 ? "0" + holder.birthday.getDay() : holder.birthday.getDay() + "";
        String month = holder.birthday.getMonth() < 10 ? "0" + holder.birthday.getMonth() : holder.birthday.getMonth() + "";
        holder.dateView.setText(day + "/" + month + "/" + holder.birthday.getYear());
        // Zero or negative days left show 'Hoy', exactly 1 uses the singular '1 día', and 3 shows
        // '3 días'.
        String ld = "Hoy";
        if (holder.birthday.getDayLeft() == 1) {
            ld = "1 día";
        } else if (holder.birthday.getDayLeft() > 1) {
            ld = holder.birthday.getDayLeft() + " días";
        }
        holder.durationView.setText(ld);
        // A stored photo URI takes priority. Without one, a thumbnail is generated from the name,
        // or from the contact name when the name is null.
        if (holder.birthday.getPhotoUri() != null) {
            holder.iconView.setImageBitmap(Utils.GetBitmapfromUri(activity, holder.birthday.getPhotoUri()));
        } else {
            Bitmap bitmap = ThumbnailCache.getThumbnail(holder.birthday.getName() == null ? holder.birthday.getContactName() : holder.birthday.getName(), holder.birthday.getName() == null ? holder.birthday.getContactName() : holder.birthday.getName());
            holder.iconView.setImageBitmap(bitmap);
        }
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When SeeContactInfo returns false, a toast says the record is not a contact.
                if (!Utils.SeeContactInfo(activity, holder.birthday.getNumber())) {
                    Utils.shownToast(activity, "El registro no corresponde a un contacto.");
                }

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBirthdaySelected(holder.birthday);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return birthdays.size();
    }

    /**
     * Clears and refills the same list object, so the caller's reference stays current, then
     * redraws every row.
     */
    public void replaceBirthdays(List<Birthday> newBirthdays) {
        birthdays.clear();
        birthdays.addAll(newBirthdays);
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and notifies only that last position, so existing rows are not rebound.
     */
    public void addBirthday(Birthday birthday) {
        birthdays.add(birthday);
        notifyItemInserted(birthdays.size() - 1);
    }

    /**
     * List.remove drops the first element equal to the argument and does nothing if none matches;
     * the full redraw happens either way.
     */
    public void removeBirthday(Birthday Birthday) {
        birthdays.remove(Birthday);
        notifyDataSetChanged();
    }

    public class BirthdayViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final CircleImageView iconView;
        public final TextView nameView;
        public final TextView durationView;
        public final TextView numberView;
        public final TextView dateView;
        public Birthday birthday;

        public BirthdayViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.txtNombre);
            durationView = (TextView) view.findViewById(R.id.txtDuracion);
            numberView = (TextView) view.findViewById(R.id.txtNumero);
            dateView = (TextView) view.findViewById(R.id.txtFecha);
            iconView = (CircleImageView) view.findViewById(R.id.img_icon);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

}
