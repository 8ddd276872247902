/*
 * Callbacks for a contact editor: a dismissal, a photo click that is handed the circular photo
 * view, name field and number view, and a transfer carrying a number string.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import android.widget.EditText;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public interface ContactEditListener {
    void onDissmis();
    void onClickPhoto(CircleImageView vPhoto, EditText vName, TextView vNumber);
    void onTransfer(String number);
}
