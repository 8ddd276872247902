package cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard

import android.view.View

import com.chad.library.a.a.b_2

class EmptyItemClickListener() :
    b_2.b_3 {
    /**
     * Ignores every click: no adapter, view or position is read.
     */
    override fun a(adapter: b_2<*, *>, view: View?, position: Int) {

    }
}
