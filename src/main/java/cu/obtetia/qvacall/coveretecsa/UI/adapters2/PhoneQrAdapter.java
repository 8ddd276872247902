/*
 * Shows one card per phone string in the supplied list. Tapping the card's QR image encodes that
 * number into a QR bitmap and opens it in a dialog, and a long press opens a help dialog instead.
 * Unlike the fixed menus, count and items come straight from the list, so the list must be
 * non-null and its order defines the positions. Rows are recycled through a holder in the view
 * tag, while listeners are rebound on every bind.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.QrCodeEncoder;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;

import java.util.ArrayList;

public class PhoneQrAdapter extends BaseAdapter {

    ArrayList<String> phones;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * The list reference is stored as given; later changes to it show up after the adapter is told
     * its data changed.
     */
    public PhoneQrAdapter(Activity context,ArrayList<String> phones) {
        inflater = LayoutInflater.from(context);
        this.phones = phones;
        this.activity = context;
    }

    @Override
    public int getCount() {
        // A null list throws here on the first layout pass.
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneQrViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_item_promo_phones, parent, false);
            holder = new PhoneQrViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.txtNumero);
            holder.typeIcon = (TextView) convertView.findViewById(R.id.txtType);
            holder.qrImage = (ImageView) convertView.findViewById(R.id.img_qr);
            convertView.setTag(holder);
        } else {
            holder = (PhoneQrViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below captures the number shown by this bind.
        final String phone = (String) getItem(position);
        holder.label.setText(phone);
        holder.label.setTypeface(Utils.getTypaface(activity, "RobotoLight.ttf"));
        // Listeners are replaced on each bind, so a recycled row's image always acts on its
        // current number, not the one it first showed.
        holder.qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new encoder and bitmap are built on each tap; nothing is cached between taps.
                QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(phone, null,
                        "TEXT_TYPE",
                        BarcodeFormat.QR_CODE.toString(), 250);
                try {
                    // If encoding throws, the trace is printed and no dialog appears.
                    final Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                    // Both callbacks are empty, so choices or dismissal in the dialog trigger
                    // nothing further here.
                    DialogManager.getInstance().showQrImageDialog(activity, bitmap, new ClickDismissListener() {
                        @Override
                        public void onClick(int i) {

                        }

                        @Override
                        public void onDissmis() {

                        }
                    });
                } catch (WriterException e) {
                    e.printStackTrace();
                }


            }
        });
        holder.qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the tap listener does not also fire
                // and open the QR dialog.
                DialogManager.getInstance().showHelp(activity, "Llamada remota",activity.getResources().getString(R.string.help_quick_QR_call));
                return true;
            }
        });
        return convertView;
    }

    static class PhoneQrViewHolder {
        TextView label;
        TextView typeIcon;
        ImageView qrImage;
    }
}
