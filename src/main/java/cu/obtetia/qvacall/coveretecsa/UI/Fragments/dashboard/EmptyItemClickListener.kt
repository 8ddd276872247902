/*
 * Item click listener with an empty body, so any row tap routed to it does nothing.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter

class EmptyItemClickListener() :
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {

    }
}
