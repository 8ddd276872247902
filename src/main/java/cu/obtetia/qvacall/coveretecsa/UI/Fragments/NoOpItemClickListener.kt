/*
 * Item click listener that ignores every click, passed where a dialog requires one.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments

import android.view.View
import android.widget.AdapterView

class NoOpItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {}
}
