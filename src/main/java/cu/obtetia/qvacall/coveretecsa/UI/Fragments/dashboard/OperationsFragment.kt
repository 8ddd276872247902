/*
 * Shows stored Transfermovil operations as a sectioned list and lets the user narrow it by bank
 * and by operation type. When the view is created, the adapter is bound to the RecyclerView.
 * loadOperations then reads the operations from Preferences and filters them with the filter
 * object held by TransfermovilOperationsActivity. It builds header and item sections off the main
 * thread before handing them to the adapter. While the fragment is resumed, a local broadcast on
 * refresh_adapter repeats that load. The companion's dialogs write the chosen bank or type into
 * the same shared filter and then call the supplied ActionCallback.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.obtetia.dialog.MaterialDialogFragment

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.TransfermovilOperationsActivity
import cu.obtetia.qvacall.coveretecsa.UI.Preferences
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.FILTER
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Operation
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.OperationHelper
import cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner.ListSection
import cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner.OperationIcons
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.ActionCallback
import cu.obtetia.qvacall.coveretecsa.UI.view.EmptyView

import org.jetbrains.anko.doAsync

class OperationsFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    private lateinit var sectionAdapter: OperationIcons

    /**
     * Keys used by newInstance to write the arguments Bundle and by onCreate to read it back, so
     * both sides must keep using these same values.
     */
    private val param1Key = "param1"
    private val param2Key = "param2"

    /**
     * The latest section list built by buildSections, which is also the list given to the adapter.
     * It stays null until the first background build finishes, and both click listeners index into
     * it with the adapter position.
     */
    private var operationItems: MutableList<ListSection>? = null

    /**
     * A new receiver is created on every onResume and unregistered in onPause, so refresh
     * broadcasts only reach a resumed fragment.
     */
    lateinit var mMessageReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was not created through newInstance, there are no arguments and both
        // params stay null.
        arguments?.let {
            param1 = it.getString(param1Key)
            param2 = it.getString(param2Key)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_transaction_cuc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.mList)?.apply {
            layoutManager = LinearLayoutManager(view.context)
        }

        // The adapter starts with an empty list; real rows arrive later through setNewData once
        // the sections are built.
        sectionAdapter = OperationIcons(R.layout.item_data_trasfermovil, R.layout.item_section_head, ArrayList())
        sectionAdapter.openLoadAnimation(2)
        view.findViewById<RecyclerView>(R.id.mList)?.adapter = sectionAdapter
        sectionAdapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.mList))
        // The EmptyView stands in for rows while the adapter holds no data, which includes the
        // time before the first build completes.
        sectionAdapter.setEmptyView(EmptyView(activity))

        // The position is looked up in operationItems, the same list last passed to setNewData, so
        // rows and entries line up. A header row shows its header text in a short toast; any other
        // row opens the info dialog that OperationHelper builds for its operation.
        sectionAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val opeart = operationItems!![position]
            if (opeart.isHeader) {
                val toast = Toast.makeText(activity, opeart.header, Toast.LENGTH_SHORT)
                toast.show()
            } else {
                val operation = opeart.t
                val dialog = OperationHelper.getInfoDialogForOperation(
                        activity,
                        operation
                )
                dialog.showDialog()
            }
        })

        // Only non-header rows react, and only when Utils.APPINDEBUG reports debug for this
        // activity; in that case the row shows the operation's full text. The listener returns
        // true in every case, marking the long press as handled.
        sectionAdapter.setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener { _, _, position ->
            val opeart = operationItems!![position]
            if (!opeart.isHeader) {
                val operation = opeart.t
                if (Utils.APPINDEBUG(activity)) {
                    val toast = Toast.makeText(
                            activity,
                            operation.fullText,
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
            return@OnItemLongClickListener true
        })

        loadOperations()
    }

    private fun registerReceiver() {
        // The message extra is only logged. Any broadcast on refresh_adapter triggers a full
        // reload using whatever the shared filter currently holds.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val message = intent.getStringExtra("message")
                loadOperations()
                Log.d("receiver", "Got message: $message")
            }
        }

        // Registers through the local broadcast manager, so only broadcasts sent within this app's
        // process on that action arrive here.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
                mMessageReceiver,
                IntentFilter("refresh_adapter")
        )
    }

    private fun loadOperations() {

        // This filter is a shared object on TransfermovilOperationsActivity, so values written by
        // the companion dialogs take effect on the next load.
        val filter = TransfermovilOperationsActivity.filter

        if (filter.bankFilter != Operation.TipoBanco.DESCONOCIDO ||
                filter.operationFilter != Operation.TipoOperacion.DESCONOCIDA) {
            var lista = Preferences.getOperations(activity).cup.values.toMutableList()
            lista = filterOperations(lista, filter)
            buildSections(lista)
        } else {
            buildSections()
        }
    }

    /**
     * The default argument reads all stored cup operations on the calling thread, before doAsync
     * starts. Only section building runs in the background, and the adapter update is posted back
     * to the UI thread so that views are touched only there.
     */
    private fun buildSections(b: List<Operation> = Preferences.getOperations(activity).cup.values.toList()) {
        doAsync {
            operationItems = OperationHelper.BuildSections(b)
            activity!!.runOnUiThread { sectionAdapter.setNewData(operationItems) }
        }
    }

    /**
     * The host context must implement OnFragmentInteractionListener or attaching throws. The
     * reference is held only until onDetach clears it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                    context.toString() +
                            " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mMessageReceiver)

        super.onDestroy()
    }

    override fun onPause() {
        // Pairs with registerReceiver in onResume, so each resume and pause cycle adds and removes
        // exactly one receiver.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mMessageReceiver)
        super.onPause()
    }

    override fun onResume() {
        registerReceiver()
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Must be implemented by the context this fragment is attached to.
     */
    interface OnFragmentInteractionListener

    companion object {

        /**
         * Handles the two-item menu from showFilterDialog. Position 0 opens the bank choice and
         * position 1 opens the operation type choice; any other position does nothing.
         */
        private class FilterItemClickListener(
                private val activity: Activity,
                private val callback: ActionCallback
        ) : AdapterView.OnItemClickListener {

            override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
            ) {

                when (position) {
                    0 -> {

                        val dialog = MaterialDialogFragment()
                        dialog.setActivity(activity)
                        dialog.setTitle("Filtar por Banco")

                        Operation.TipoBanco.values().forEach { tipo ->
                            if (tipo == Operation.TipoBanco.DESCONOCIDO) {
                                dialog.addItem("TODOS", tipo.ordinal.toLong())
                            } else {
                                dialog.addItem(tipo.name, tipo.ordinal.toLong())
                            }
                        }

                        dialog.setItems(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                            ) {
                                val filter = TransfermovilOperationsActivity.filter
                                // Only the bank field changes; an operation filter chosen earlier
                                // stays in effect. Reloading is left to callback.onAction.
                                filter.bankFilter = Operation.TipoBanco.values()[position]
                                callback.onAction()
                            }
                        })
                        dialog.showDialog()
                    }

                    1 -> {
                        val dialog = MaterialDialogFragment()
                        dialog.setActivity(activity)
                        dialog.setTitle("Filtar por Operación")

                        // Built the same way as the bank list: positions match TipoOperacion
                        // ordinals, and DESCONOCIDA, shown as TODAS, clears the type restriction.
                        Operation.TipoOperacion.values().forEach { tipo ->
                            if (tipo == Operation.TipoOperacion.DESCONOCIDA) {
                                dialog.addItem("TODAS", tipo.ordinal.toLong())
                            } else {
                                dialog.addItem(tipo.name, tipo.ordinal.toLong())
                            }
                        }
                        dialog.setItems(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                    parent: AdapterView<*>?,
                                    view: View?,
                                    position: Int,
                                    id: Long
                            ) {
                                val filter = TransfermovilOperationsActivity.filter
                                filter.operationFilter = Operation.TipoOperacion.values()[position]
                                callback.onAction()
                            }
                        })
                        dialog.showDialog()
                    }
                }
            }
        }

        /**
         * Shows the top-level menu whose positions 0 and 1 FilterItemClickListener maps to the
         * bank dialog and the type dialog. The activity and callback are passed through so the
         * chosen sub-dialog can report back.
         */
        fun showFilterDialog(act: Activity, interfaces: ActionCallback) {

            val dialog = MaterialDialogFragment()
            dialog.setActivity(act)

            dialog.setTitle("Aplicar filtro")
            dialog.addItem("Banco", 0)
            dialog.addItem("Tipo Operación", 1)
            dialog.setItems(FilterItemClickListener(act, interfaces))
            dialog.showDialog()
        }

        /**
         * Removes entries in place through the iterator and returns the same list, so callers must
         * pass a copy they are free to change. An operation is kept only if it matches every
         * filter field that is not the unknown value. The continue after a bank mismatch skips the
         * type check, because calling remove twice for one element would throw
         * IllegalStateException. Example: with bank B and type T, an operation (B, T) stays, while
         * (B, other) and (other, T) are removed.
         */
        fun filterOperations(filteredList: MutableList<Operation>, filter: FILTER): MutableList<Operation> {
            val iterator = filteredList.listIterator()

            while (iterator.hasNext()) {
                val operation = iterator.next()

                if (filter.bankFilter != Operation.TipoBanco.DESCONOCIDO) {
                    if (operation.tipoBanco != filter.bankFilter) {
                        iterator.remove()
                        continue
                    }
                }

                if (filter.operationFilter != Operation.TipoOperacion.DESCONOCIDA) {
                    if (operation.tipoOperacion != filter.operationFilter) {
                        iterator.remove()
                    }
                }
            }

            return filteredList
        }

        /**
         * Stores both values under param1Key and param2Key, which resolve on the new fragment
         * inside apply, so onCreate can read them back later.
         */
        fun newInstance(param1: String, param2: String) =
                OperationsFragment().apply {
                    arguments = Bundle().apply {
                        putString(param1Key, param1)
                        putString(param2Key, param2)
                    }
                }
    }
}
