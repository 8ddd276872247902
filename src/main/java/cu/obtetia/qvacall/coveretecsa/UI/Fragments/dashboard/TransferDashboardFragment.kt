/*
 * Shows a dashboard of balances, monthly income and expenses, and saved cards, built from the
 * operations stored in Preferences. loadBalances drives everything: it reads the stored
 * operations, then sorts and totals the CUP and CUC lists on a background thread. It then fills
 * and colours the views back on the UI thread. It runs once when the view is created and again
 * whenever a local broadcast with the action refresh_adapter arrives. The receiver for that
 * broadcast is built and registered in onResume and unregistered in onPause, so broadcast-driven
 * refreshes only happen while the fragment is resumed.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.UI.Preferences
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Operation
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.OperationHelper
import cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner.CardAccountAdapter
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils

import org.jetbrains.anko.doAsync

import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * A simple [Fragment] subclass.
 * Use the [TransferDashboardFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class TransferDashboardFragment : Fragment() {
    /**
     * Read back from the arguments bundle in onCreate; they stay null when the fragment was
     * created without arguments or a key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Host activity, cast in onAttach and cleared in onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them; both
     * sides rely on these same strings.
     */
    private val param1Key = "param1"
    private val param2Key = "param2"
    /**
     * Replaced by a new receiver object on every onResume; being lateinit, it has to be assigned
     * by onResume before onPause or onDestroy reads it.
     */
    lateinit var mMessageReceiver: BroadcastReceiver
    /**
     * Created empty in onViewCreated and filled later by loadBalances on the UI thread.
     */
    lateinit var cardsAdapter: CardAccountAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(param1Key)
            param2 = it.getString(param2Key)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_transfermovil_dashboard, container, false)
    }

    /**
     * Sets up the card list with an empty adapter before calling loadBalances, because
     * loadBalances later posts setNewData to this adapter and needs it initialised.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.accountList)?.layoutManager = LinearLayoutManager(view.context)

        cardsAdapter = CardAccountAdapter(ArrayList())

        cardsAdapter.openLoadAnimation(1)

        view.findViewById<RecyclerView>(R.id.accountList)?.adapter = cardsAdapter
        cardsAdapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.accountList))

        // Taps on card rows go to a listener that ignores them.
        cardsAdapter.setOnItemClickListener(EmptyItemClickListener())

        loadBalances()
    }

    /**
     * Builds a fresh receiver each time and registers it for the local refresh_adapter action; the
     * message extra is only logged, while every delivery reloads the whole dashboard.
     */
    private fun registerMessageReceiver() {
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val message = intent.getStringExtra("message")
                loadBalances()
                Log.d("receiver", "Got message: $message")
            }
        }

        // Needs an attached activity, which holds when this is called from onResume.
        val lbm = LocalBroadcastManager.getInstance(activity!!)
        lbm.registerReceiver(mMessageReceiver, IntentFilter("refresh_adapter"))
    }

    /**
     * Reads the stored operations on the calling thread and computes per-bank saldos and monthly
     * totals off the main thread. It then applies them to the views; each call overwrites the
     * texts, colours, card data and click listeners set by an earlier call.
     */
    private fun loadBalances(){
        val operationList = Preferences.getOperations(activity)

        // Sorting and totalling run in Anko's doAsync so the UI thread is not blocked by them.
        doAsync {
            val cupList = OperationHelper.sortInfo(operationList.cup)
            val cucList = OperationHelper.sortInfo(operationList.cuc)

            // One value per currency and bank type, taken by getFirstSaldo from the sorted list,
            // so the sort above decides which entry is picked.
            val cupMetropolitano = OperationHelper.getFirstSaldo(cupList, Operation.TipoBanco.METROPOLITANO)
            val cucMetropolitano = OperationHelper.getFirstSaldo(cucList, Operation.TipoBanco.METROPOLITANO)
            val cupBpa = OperationHelper.getFirstSaldo(cupList, Operation.TipoBanco.BPA)
            val cucBpa = OperationHelper.getFirstSaldo(cucList, Operation.TipoBanco.BPA)
            val cupBandec = OperationHelper.getFirstSaldo(cupList, Operation.TipoBanco.BANDEC)
            val cucBandec = OperationHelper.getFirstSaldo(cucList, Operation.TipoBanco.BANDEC)

            // Monthly summaries per currency; their ingresos and gastos feed the income, expense
            // and net texts below.
            val balanceCup = OperationHelper.getBalance(cupList)
            val balanceCuc = OperationHelper.getBalance(cucList)

            // The fragment may have been detached while the background work ran; then there is no
            // activity and the results are dropped.
            val act = activity ?: return@doAsync
            act.runOnUiThread {
                // Likewise skips the update when the view has been destroyed while the activity is
                // still alive.
                val view = view ?: return@runOnUiThread
                // With no CUP and no CUC operations the balance and saldo sections are hidden in
                // favour of emptyText; the rest of the block still runs and fills the hidden
                // views.
                if(operationList.cuc.isEmpty() && operationList.cup.isEmpty())
                {
                    view!!.findViewById<View>(R.id.lyBalanceCard)!!.visibility = View.GONE
                    view!!.findViewById<View>(R.id.lySaldo)!!.visibility = View.GONE

                    view!!.findViewById<View>(R.id.emptyText)!!.visibility = View.VISIBLE
                }
                else
                {
                    view!!.findViewById<View>(R.id.lyBalanceCard)!!.visibility = View.VISIBLE
                    view!!.findViewById<View>(R.id.lySaldo)!!.visibility = View.VISIBLE

                    view!!.findViewById<View>(R.id.emptyText)!!.visibility = View.GONE
                }

                // Header colours are reapplied on every reload, so a changed theme colour shows on
                // the next refresh.
                view!!.findViewById<View>(R.id.lySaldoHeader)!!.setBackgroundColor(ThemeManager.getThemeColor())
                view!!.findViewById<View>(R.id.lyCardHeader)!!.setBackgroundColor(ThemeManager.getThemeColor())
                view!!.findViewById<View>(R.id.lyBalanceHeader)!!.setBackgroundColor(ThemeManager.getThemeColor())

                // Icons are rebuilt as tinted drawables from the icon font on each reload.
                view!!.findViewById<ImageView>(R.id.icImageSaldo)!!.setImageDrawable(IconicsDrawable(activity, CommunityMaterial.Icon.cmd_cash_usd).color(Color.WHITE))
                view!!.findViewById<ImageView>(R.id.icImageCards)!!.setImageDrawable(IconicsDrawable(activity, CommunityMaterial.Icon.cmd_bank).color(Color.WHITE))
                view!!.findViewById<ImageView>(R.id.icImageBalance)!!.setImageDrawable(IconicsDrawable(activity, CommunityMaterial.Icon2.cmd_scale_balance).color(Color.WHITE))

                view!!.findViewById<ImageView>(R.id.icImageBalance2)!!.setImageDrawable(IconicsDrawable(activity, CommunityMaterial.Icon.cmd_chart_line_variant).color(Color.BLUE))
                view!!.findViewById<ImageView>(R.id.icImageIngresos)!!.setImageDrawable(IconicsDrawable(activity, CommunityMaterial.Icon.cmd_cash_refund).color(activity!!.resources.getColor(R.color.md_green_800)))
                view!!.findViewById<ImageView>(R.id.icImageGastos)!!.setImageDrawable(IconicsDrawable(activity, CommunityMaterial.Icon.cmd_cash).color(activity!!.resources.getColor(R.color.md_red_800)))

                // Income texts are green, expense texts red and net balances blue, matching the
                // tints of their icons.
                view!!.findViewById<TextView>(R.id.ingresosCUC)!!.setTextColor(activity!!.resources.getColor(R.color.md_green_800))
                view!!.findViewById<TextView>(R.id.ingresosCUP)!!.setTextColor(activity!!.resources.getColor(R.color.md_green_800))

                view!!.findViewById<TextView>(R.id.gastosCUC)!!.setTextColor(activity!!.resources.getColor(R.color.md_red_800))
                view!!.findViewById<TextView>(R.id.gastosCUP)!!.setTextColor(activity!!.resources.getColor(R.color.md_red_800))

                view!!.findViewById<TextView>(R.id.balanceCUP)!!.setTextColor(activity!!.resources.getColor(R.color.md_blue_900))
                view!!.findViewById<TextView>(R.id.balanceCUC)!!.setTextColor(activity!!.resources.getColor(R.color.md_blue_900))

                // Each saldo is interpolated exactly as getFirstSaldo returned it, followed by the
                // currency code.
                view!!.findViewById<TextView>(R.id.saldoCUC)!!.text = "$cucMetropolitano CUC"
                view!!.findViewById<TextView>(R.id.saldoCUCBPA)!!.text = "$cucBpa CUC"
                view!!.findViewById<TextView>(R.id.saldoCUCBCC)!!.text = "$cucBandec CUC"

                view!!.findViewById<TextView>(R.id.saldoCUP)!!.text = "$cupMetropolitano CUP"
                view!!.findViewById<TextView>(R.id.saldoCUPBPA)!!.text = "$cupBpa CUP"
                view!!.findViewById<TextView>(R.id.saldoCUPBCC)!!.text = "$cupBandec CUP"

                // Month header in Spanish, the full month name, then de, then the year. It is
                // taken from the CUP summary and falls back to the CUC one; if both dateMonth
                // values are null the header keeps whatever text it had.
                val spanishLocale = Locale("es", "ES")
                val formatter = SimpleDateFormat("MMMM 'de' yyyy", spanishLocale)

                if(balanceCup.dateMonth != null)
                    view!!.findViewById<TextView>(R.id.headerBalance)!!.text = formatter.format(balanceCup.dateMonth)
                else if(balanceCuc.dateMonth != null)
                    view!!.findViewById<TextView>(R.id.headerBalance)!!.text = formatter.format(balanceCuc.dateMonth)

                // Net is ingresos plus gastos, and gastos is shown through abs. For example, with
                // ingresos 150 and gastos -40, expenses read 40 and the sum passed to
                // AndroidUtils.round is 110.
                view!!.findViewById<TextView>(R.id.ingresosCUP)!!.text = "${AndroidUtils.round(balanceCup.ingresos, 2)} CUP"
                view!!.findViewById<TextView>(R.id.gastosCUP)!!.text = "${abs(AndroidUtils.round(balanceCup.gastos, 2))} CUP"
                view!!.findViewById<TextView>(R.id.balanceCUP)!!.text = "${AndroidUtils.round(balanceCup.ingresos + balanceCup.gastos, 2)} CUP"

                view!!.findViewById<TextView>(R.id.ingresosCUC)!!.text = "${AndroidUtils.round(balanceCuc.ingresos, 2)} CUC"
                view!!.findViewById<TextView>(R.id.gastosCUC)!!.text = "${abs(AndroidUtils.round(balanceCuc.gastos, 2))} CUC"
                view!!.findViewById<TextView>(R.id.balanceCUC)!!.text = "${AndroidUtils.round(balanceCuc.ingresos + balanceCuc.gastos, 2)} CUC"

                // accountCardList is a map whose values become the card rows; when it is null or
                // empty only the section is hidden, and the adapter keeps rows from an earlier
                // load.
                if(operationList.accountCardList != null && !operationList.accountCardList.isEmpty()){
                    view!!.findViewById<View>(R.id.lyCards)!!.visibility = View.VISIBLE

                    cardsAdapter.setNewData(operationList.accountCardList.values.toList())
                }
                else
                {
                    view!!.findViewById<View>(R.id.lyCards)!!.visibility = View.GONE
                }

                // Builds a Toast from the lists captured by this load: a CUP header, one line per
                // credit as type name -> importe, then the same for CUC. For example, a single CUP
                // credit of 25 adds one line ending in -> 25 under the CUP header, and nothing
                // follows the CUC header.
                view!!.findViewById<View>(R.id.lyIngresos)!!.setOnClickListener {
                    var message = ""

                    message += "-----CUP-----\n"
                    for (credit in balanceCup.creditList) {
                        message += credit.tipoOperacion.name + " -> " + credit.importe + "\n"
                    }

                    message += "-----CUC-----\n"
                    for (credit in balanceCuc.creditList) {
                        message += credit.tipoOperacion.name + " -> " + credit.importe + "\n"
                    }

                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }

                // Same layout as the income Toast, listing debit entries instead of credits.
                view!!.findViewById<View>(R.id.lyGastos)!!.setOnClickListener {
                    var message = ""

                    message += "-----CUP-----\n"
                    for (debit in balanceCup.debitList) {
                        message += debit.tipoOperacion.name + " -> " + debit.importe + "\n"
                    }

                    message += "-----CUC-----\n"
                    for (debit in balanceCuc.debitList) {
                        message += debit.tipoOperacion.name + " -> " + debit.importe + "\n"
                    }

                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                }

                // The Spanish text explains that this figure is the difference between income and
                // expenses.
                view!!.findViewById<View>(R.id.lyBalance)!!.setOnClickListener {
                    Toast.makeText(activity, "Diferencia entre ingresos y gastos", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * The host has to implement OnFragmentInteractionListener; attaching to any other context
     * throws RuntimeException with the context in the message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Unregisters the refresh receiver through the activity, which is still attached at this
     * point.
     */
    override fun onDestroy() {
        val lbm = LocalBroadcastManager.getInstance(activity!!)
        lbm.unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * Stops broadcast-driven refreshes while the fragment is out of the foreground; the next
     * onResume registers a new receiver.
     */
    override fun onPause() {
        val lbm = LocalBroadcastManager.getInstance(activity!!)
        lbm.unregisterReceiver(mMessageReceiver)
        super.onPause()
    }

    /**
     * Registering on each resume pairs with the unregister in onPause.
     */
    override fun onResume() {
        registerMessageReceiver()
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
    }

    companion object Factory {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment TransferDashboardFragment.
         */
        fun newInstance(param1: String, param2: String): TransferDashboardFragment {
            // The keys are read from the new instance because they are instance fields, not
            // constants.
            val fragment = TransferDashboardFragment()
            val args = Bundle()
            args.putString(fragment.param1Key, param1)
            args.putString(fragment.param2Key, param2)
            // Setting arguments before the fragment is added lets onCreate read them, and the
            // framework keeps them when it re-creates the fragment.
            fragment.arguments = args
            return fragment
        }
    }
}
