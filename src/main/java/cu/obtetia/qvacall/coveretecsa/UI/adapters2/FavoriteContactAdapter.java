/*
 * Shows favorite contacts as cards with a round photo and a two-line name and number, backed by
 * the list passed in. Binding takes the photo from the stored URI when there is one, and otherwise
 * from ThumbnailCache keyed by number and name. Tapping the photo first tries
 * Utils.SeeContactInfo. Only when that returns false is the number looked up in PhoneRegistry,
 * reformatted with its country code and shown in DialogManager's detail dialog, whose buttons are
 * routed to Utils and DialManager helpers.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FavoriteContactAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list reference is kept, so getCount and getItem always read its current
     * contents.
     */
    List<FavoriteContact> contacts;
    /**
     * Used to inflate rows, load photos and fonts, and host the detail dialog and the toast.
     */
    private Activity activity;

    public FavoriteContactAdapter(Activity activity,
                                  List<FavoriteContact> contacts) {
        inflater = LayoutInflater.from(activity);
        this.contacts = contacts;
        this.activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_item_fav, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtNombre);
            holder.photo = (CircleImageView) convertView.findViewById(R.id.img_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fetched for this position on every bind, so a recycled card always shows the current
        // favorite.
        final FavoriteContact favorite = (FavoriteContact) getItem(position);
        // A stored photo URI takes priority; without one a thumbnail is taken from ThumbnailCache
        // using the number and name.
        if (favorite.getPhotouri() != null) {
            holder.photo.setImageBitmap(Utils.GetBitmapfromUri(activity, favorite.getPhotouri()));
        } else {
            holder.photo.setImageBitmap(ThumbnailCache.getThumbnail(favorite.getNumber(), favorite.getName()));
        }
        holder.nameView.setText(favorite.getName() + "\n" + favorite.getNumber());
        holder.nameView.setTypeface(Utils.getTypaface(activity, "RobotoLight.ttf"));

        // A new listener replaces the old one on every bind and captures this position's favorite,
        // so a recycled card never opens the previous contact.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When SeeContactInfo returns true it has handled the tap, and nothing more
                // happens here.
                if (!Utils.SeeContactInfo(activity, favorite.getNumber())) {
                    // A null result means no registry matched the number and leads to the toast
                    // instead of the dialog.
                    final PhoneRegistry registry = PhoneRegistry.searchNumber(activity, favorite.getNumber(), false);
                    if (registry != null) {
                        // Called before every use of DialogManager.instance.
                        DialogManager.init();
                        // The found registry's number is overwritten in place with the
                        // country-code form built from its province, so the dialog and the add,
                        // share and copy actions all see the formatted number.
                        registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));
                        DialogManager.instance.showContactDetailDialog(activity, registry, new SmsClickListener() {
                            @Override
                            public void onClick(int action, SMS sms) {
                                // Call and SMS use the number on the sms object the dialog hands
                                // back, while add, share and copy act on the whole registry.
                                switch (action) {
                                    case R.integer.btn_addcontact:
                                        Utils.addContact(activity, registry);
                                        break;
                                    case R.integer.btn_sms:
                                        DialManager.senSMS(activity, sms.getNumber(), "");
                                        break;
                                    case R.integer.btn_call:
                                        DialManager.dial(activity, sms.getNumber());
                                        break;
                                    case R.integer.btn_share:
                                        Utils.shareContact(activity, registry);
                                        break;
                                    case R.integer.btn_copy:
                                        Utils.addClipBoard(activity, registry);
                                        break;
                                }
                            }

                            @Override
                            public void onDissmis() {

                            }
                        });
                    } else {
                        // Shown when the lookup finds no registry for the favorite's number.
                        Utils.shownToast(activity,"No encontrado");
                    }

                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }


    static class ViewHolder {
        TextView nameView;
        CircleImageView photo;


    }

}
