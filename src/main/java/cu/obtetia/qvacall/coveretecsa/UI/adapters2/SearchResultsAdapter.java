/*
 * Lists phone-registry search results as cards with name, number and photo, and puts a banner ad
 * in some rows. The list given to the constructor is the backing store, and addResults appends to
 * that same list. Each bind inflates a fresh card and fills it from the registry at that position.
 * It also makes the card's main area open DialogManager's contact detail dialog, hosted by
 * SearchResultsActivity.instance, whose buttons are dispatched to Utils and DialManager.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.AdsManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.SearchResultsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchResultsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Caller-owned list; getCount, getItem and addResults all work on this same reference.
     */
    List<PhoneRegistry> results;

    public SearchResultsAdapter(Context context, List<PhoneRegistry> results) {
        inflater = LayoutInflater.from(context);
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    /**
     * Appends each given registry in order to the backing list, and the new items count toward
     * getCount from then on; an empty argument changes nothing.
     */
    public void addResults(List<PhoneRegistry> results) {
        for (PhoneRegistry phoneRegistry : results) {
            this.results.add(phoneRegistry);
        }
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        PublisherAdView mPublisherAdView;
        // A new card is inflated on every call whatever convertView holds, so each bind gets its
        // own holder and its own ad container.
        convertView = inflater.inflate(R.layout.card_item_search, parent, false);
        holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.txtRemitente);
        holder.number = (TextView) convertView.findViewById(R.id.txtBody);
        holder.photo = (CircleImageView) convertView.findViewById(R.id.img_icon);
        holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivtypesms);

        convertView.setTag(holder);
        // Contacts is the container that receives the banner ad; primaryresult is the clickable
        // part of the card.
        LinearLayout Contacts = (LinearLayout) convertView.findViewById(R.id.containers);
        LinearLayout primaryresult = (LinearLayout) convertView.findViewById(R.id.primaryresult);
        final PhoneRegistry phone = (PhoneRegistry) getItem(position);
        final Context context = parent.getContext();
        mPublisherAdView = (PublisherAdView) convertView.findViewById(R.id.adView);
        // A banner ad is shown on every fifth result
        if (position % 5 == 0) {
            // For example, positions 0, 5 and 10 get the banner because 5 % 5 is 0, while position
            // 7 gives 2 and takes the else branch.
            AdsManager.createPublishedBannerAds(parent.getContext(), Contacts, 0, AdSize.BANNER);
        } else {
            // Rows without an ad remove the ad view from the layout so it takes no space.
            mPublisherAdView.setVisibility(View.GONE);
        }

        primaryresult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogManager.init();
                // The number is rewritten in place with the country-code form from the province,
                // so the dialog and the action callbacks see the formatted number. Each tap
                // applies the formatting again to the value already stored.
                phone.setNumber(PhoneNumbers.formatWithCountryCode(phone.getNumber(), phone.getProvince()));
                // The dialog is hosted by the static SearchResultsActivity.instance, while the
                // actions below use the parent view's context.
                DialogManager.instance.showContactDetailDialog(SearchResultsActivity.instance, phone, new SmsClickListener() {
                    @Override
                    public void onClick(int action, SMS sms) {
                        // Call and SMS take the number from the sms object the dialog returns;
                        // add, share and copy take the whole registry.
                        switch (action) {
                            case R.integer.btn_addcontact:
                                Utils.addContact(context, phone);
                                break;
                            case R.integer.btn_sms:
                                DialManager.senSMS(context, sms.getNumber(), "");
                                break;
                            case R.integer.btn_call:
                                DialManager.dial(context, sms.getNumber());
                                break;
                            case R.integer.btn_share:
                                Utils.shareContact(context, phone);
                                break;
                            case R.integer.btn_copy:
                                Utils.addClipBoard(context, phone);
                                break;
                        }
                    }

                    @Override
                    public void onDissmis() {

                    }
                });
            }
        });
        // The name goes through Utils.cutName with a limit of 30 before display.
        holder.name.setText(Utils.cutName(parent.getContext(), phone.getName(), 30));
        holder.number.setText(phone.getNumber());
        // A stored photo URI takes priority; otherwise ThumbnailCache supplies a bitmap from the
        // number and name.
        if (phone.getPhotouri() != null) {
            holder.photo.setImageBitmap(Utils.GetBitmapfromUri(context, phone.getPhotouri()));
        } else {
            holder.photo.setImageBitmap(ThumbnailCache.getThumbnail(phone.getNumber(), phone.getName()));
        }


        // The type icon from the card layout is always hidden for search results.
        holder.typeIcon.setVisibility(View.GONE);
        return convertView;
    }


    static class ViewHolder {
        TextView name;
        TextView number;
        CircleImageView photo;
        ImageView typeIcon;


    }

}
