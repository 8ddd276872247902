/*
 * Declares a static bind method that takes a View and does nothing.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.view.View;

public class PrivateModel {
    public static void bind(View view){

    }

}
