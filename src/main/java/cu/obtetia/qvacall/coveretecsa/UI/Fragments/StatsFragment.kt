package cu.obtetia.qvacall.coveretecsa.UI.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.obtetia.qvacall.qvacall_core.session.CubacelSession

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.UI.adapter.item.CallItem
import cu.obtetia.qvacall.coveretecsa.UI.adapter.item.SessionAdapter
import cu.obtetia.qvacall.coveretecsa.UI.adapter.item.SessionItem
import cu.obtetia.qvacall.coveretecsa.UI.adapter.item.TimeItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The self-care usage stats: the saved data sessions grouped by the day they started, newest day
 * and newest session first, each session holding its balance readings in the order they were
 * taken. Days and sessions expand on a tap.
 */
class StatsFragment : Fragment() {

    companion object {
        fun newInstance(param: String): StatsFragment {
            val fragment = StatsFragment()
            val args = Bundle()
            args.putString("param", param)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portal_fragment_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val items = buildItems()
        val list = view.findViewById<RecyclerView>(R.id.portal_stats_list)!!
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = SessionAdapter(items)
        view.findViewById<View>(R.id.portal_stats_empty)!!.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun buildItems(): List<MultiItemEntity> {
        val format = SimpleDateFormat("dd/MM/yyyy H:mm", Locale.getDefault())
        val days = LinkedHashMap<Long, TimeItem>()
        val sessions = CubacelSession.loadSessions(activity).filter { it.startTime != null }.sortedByDescending { it.startTime }
        for (session in sessions) {
            val day = CubacelSession.startOfDayBefore(session.startTime)
            val time = days.getOrPut(day) { TimeItem(format.format(Date(day))) }
            val sessionItem = SessionItem(session)
            session.accounts?.forEach { sessionItem.subItems.add(CallItem(it)) }
            time.subItems.add(sessionItem)
        }
        return ArrayList<MultiItemEntity>(days.values)
    }
}
