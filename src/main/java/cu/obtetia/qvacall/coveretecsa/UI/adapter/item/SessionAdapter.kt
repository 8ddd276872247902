/*
 * Binds a three-level expandable list of time headers, sessions and call records, giving each
 * level its own layout by item type. A header totals usage over its sessions through
 * calculateCost, which takes account snapshots from both ends of the header's session list. A
 * session row shows its start, its end and its own usage. A call row shows when the account was
 * queried and how much data pack remained. Tapping a header or session row expands or collapses
 * it, and the icon views are registered as child-click targets.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapter.item

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager
import com.obtetia.qvacall.qvacall_core.session.CubacelSession

 class SessionAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Type codes returned by the item classes' getItemType; each must match a layout registered in
     * init.
     */
    companion object {
        private val TYPE_HEADER = 0
        private val TYPE_SESSION = 1
        private val TYPE_CALL = 2

        fun getTypeHeader() = TYPE_HEADER

        fun getTypeSession() = TYPE_SESSION

        fun getTypeCall() = TYPE_CALL

        /**
         * Returns usage text for a header's sessions, or an empty string when there are no
         * sessions or none has accounts; type is passed through to CubacelSession, and convert
         * labels true as Internet and false as Bolsa.
         */
        fun calculateCost(act: Context,eTime: TimeItem,type:Boolean):String{
            var totalCost = ""
            val sessions = eTime.getSubItems()
            // A single session is measured on its own; an empty list skips both branches and
            // returns an empty string.
            if(sessions.size==1) {
                totalCost = CubacelSession.computeUsage(act,sessions[0].session,type)
            }else if(sessions.size >1){
                // search backwards for the last session that has account data
                var firstData =  sessions[sessions.size-1]
                // current counts how far from the end firstData sits; with three sessions that all
                // lack accounts, current reaches 3 and the method returns an empty string instead
                // of indexing past the start.
                var current = 1

                while(firstData.session.accounts.size==0){
                    if(current >= sessions.size) return totalCost
                    current++
                    firstData =  sessions[sessions.size-current]
                }


                // First account snapshot of the session found nearest the end of the list.
                var actualAccount = firstData.session.accounts[0]

                // search forwards for the first session that has account data
                var lastData = sessions[0]
                // This loop needs no bound check: the loop above already found a session with
                // accounts, so this one stops at or before that index.
                var counter = 0

                while(lastData.session.accounts.size==0){
                    counter++
                    lastData = sessions[counter]
                }

                 val lastIndex = lastData.session.accounts.size
                var finalAccount = lastData.session.accounts[lastIndex-1] // that was count like indexes are start with 0

                // Usage runs from the snapshot taken near the end of the list to the one taken
                // near its start; a null on either side gives the placeholder text.
                if(actualAccount!=null && finalAccount!=null){
                    totalCost = CubacelSession.computeUsageBetween(act,actualAccount,finalAccount,type)
                }else
                {
                  totalCost = "?MB"
                }

            }


            return totalCost
        }
    }




    /**
     * Maps each item type to its layout, so the adapter can inflate the right row for each item's
     * getItemType.
     */
    init {
        addItemType(getTypeSession(), R.layout.item_session)
        addItemType(getTypeCall(), R.layout.item_data_session)
        addItemType(getTypeHeader(), R.layout.headerstats)
    }

    protected override fun convert(holder: BaseViewHolder?, item: MultiItemEntity) {
        if (holder == null) return
        // Header row: a TimeItem whose sub-items are SessionItems.
        if(holder.itemViewType==getTypeHeader()){
            val hour = item as TimeItem

            holder.setText(R.id.txtTime, hour.time.replace("0:00"," "))


            // Usage is computed once per type; an empty result hides the matching line, since
            // setGone with true shows the view and with false removes it from the layout.
            var gastos= calculateCost(holder.itemView.context,hour,true);

            if(gastos!=""){
                holder.setText(R.id.gastos, "Internet: $gastos")
                holder.setGone(R.id.gastos,true)
            }else
            {
                holder.setGone(R.id.gastos,false)
            }

            gastos= calculateCost(holder.itemView.context,hour,false);

            if(gastos!=""){
                holder.setText(R.id.gastosBolsa, "Bolsa: $gastos")
                holder.setGone(R.id.gastosBolsa,true)
            }else
            {
                holder.setGone(R.id.gastosBolsa,false)
            }
            var icb: ImageView = holder.itemView.findViewById<View>(R.id.icImage) as ImageView
            var ici: ImageView = holder.itemView.findViewById<View>(R.id.icbadge) as ImageView
            ici.setBackgroundColor(ThemeManager.getThemeColor())

            icb.setImageDrawable(IconicsDrawable(holder.itemView.context, CommunityMaterial.Icon2.cmd_information_variant).color(Color.WHITE))
            holder.setImageResource(R.id.indice, if (hour.isExpanded()) R.drawable.ic_ind_close else R.drawable.ic_ind_open)
            holder.addOnClickListener(R.id.icbadge)
            // Number of sessions under the header, or 0 when it has no sub-item list.
            holder.setText(R.id.childs,(hour.getSubItems()?.size ?: 0).toString())
            // The position is read at click time, not at bind time, because expanding or
            // collapsing rows above shifts this row's index.
            holder.itemView.setOnClickListener {
                val pos = holder.getAdapterPosition()
                if (hour.isExpanded()) {
                    collapse(pos)
                } else {
                    expand(pos)
                }
            }
        }else
        if(holder.itemViewType==getTypeSession()){
            val session = item as SessionItem

            var totalSessions = session.getSubItems()?.size ?: 0

            var sessionData = session.session


            var psesion: View = holder.itemView.findViewById(R.id.border)!!
             psesion.setBackgroundColor(ThemeManager.getThemeColor())

            holder.setText(R.id.childs,totalSessions.toString())
            // A missing start or end time is shown as unknown instead of being formatted.
            sessionData.startTime?.let{
                holder.setText(R.id.inicioSesion,"Inicio:${Utils.callgetdate(holder.itemView.context,it.toString())}")
            } ?: holder.setText(R.id.inicioSesion,"Inicio: Desconocido")

            sessionData.endTime?.let{
                holder.setText(R.id.finSesion,"Fin:${Utils.callgetdate(holder.itemView.context,it.toString())}")
            } ?: holder.setText(R.id.finSesion,"Fin: Desconocido")


            val gastos= CubacelSession.computeUsage(holder.itemView.context, sessionData, true)
            val gastosBolsa= CubacelSession.computeUsage(holder.itemView.context, sessionData, false)
            // Only non-empty figures are appended; for example, an Internet figure of 5MB with an
            // empty Bolsa figure gives "Gastos en Sesión: Int=5MB", and if both are empty the
            // label is cleared.
            var alltext = "Gastos en Sesión:"

            if(gastos!=""){
                alltext+=" Int=$gastos"
            }

            if(gastosBolsa!=""){
                alltext+=" Bolsa=$gastosBolsa"
            }

            if(alltext!="Gastos en Sesión:") {
                holder.setText(R.id.expense, alltext)
            }else{
                holder.setText(R.id.expense, "")
            }
            holder.setImageResource(R.id.indice, if (session.isExpanded()) R.drawable.ic_ind_close else R.drawable.ic_ind_open)

            holder.itemView.setOnClickListener {
                val pos = holder.getAdapterPosition()
                if (session.isExpanded()) {
                    collapse(pos)
                } else {
                    expand(pos)
                }
            }

            // Taps on this icon go to the adapter's item-child click listener.
            holder.addOnClickListener(R.id.icon)
        }
        else
        if(holder.itemViewType==getTypeCall()){
            val call = item as CallItem
            val resCall = call.data

            // The query time is written only when the snapshot has a timestamp.
            resCall.timestamp?.let{ data->
                holder.setText(R.id.timestamp,"Consultado: ${Utils.callgetdate(holder.itemView.context,data.toString())}")
            }

            var icb: ImageView = holder.itemView.findViewById<View>(R.id.icImage) as ImageView
            var ici: ImageView = holder.itemView.findViewById<View>(R.id.icbadge) as ImageView
            ici.setBackgroundColor(ThemeManager.getThemeColor())
            icb.setImageDrawable(IconicsDrawable(holder.itemView.context,CommunityMaterial.Icon.cmd_database_search).color(Color.WHITE))
            // Shows the data pack remaining in this snapshot's account data.
            holder.setText(R.id.saldo, "Restante: ${resCall.accountData.datapack}")


        }
    }
}
