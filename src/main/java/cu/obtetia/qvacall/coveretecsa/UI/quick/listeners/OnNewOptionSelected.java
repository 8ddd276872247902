/*
 * Callbacks for starting and finishing an edit at a list index with its chosen QuickModel, and for
 * a long press on a QuickModel.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.listeners;

import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

public interface OnNewOptionSelected {

    void OnEditBeginItemSelected(int selectIndex);

    void OnEditEndItemSelected(int selectIndex, QuickModel model);

    void OnEditModeLongPress(QuickModel model);
}
