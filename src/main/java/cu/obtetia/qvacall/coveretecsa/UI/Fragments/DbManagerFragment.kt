/*
 * Shows rows from an external content provider in a searchable list with a grow-on-demand row
 * limit, and lets the user view, call or text a listed contact. One loader (id 0) queries the
 * provider: setupLoader starts it, and both the "more" button and a submitted search restart it.
 * Each load builds a selection from the filters held in PhoneRegistry. onCreateLoader opens the
 * progress dialog and onLoadFinished closes it through showResults. The list adapter must exist
 * (onViewCreated) before setupLoader, which runs 50 ms after onActivityCreated.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments

import android.content.Context
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast

import com.obtetia.dialog.MaterialDialogFragment
import com.obtetia.qvacall.qvacall_core.db.schema.PhoneType
import com.obtetia.qvacall.qvacall_core.util.ContactUtils

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager
import cu.obtetia.qvacall.coveretecsa.UI.Preferences
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactAction
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactSwipeListener
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactsAdapter
import cu.obtetia.qvacall.coveretecsa.UI.view.EmptyView
import cu.obtetia.qvacall.coveretecsa.UI.view.LoadingDialog
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DbManagerFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor> ,SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    lateinit var searchView: SearchView
    private var progressDialog: LoadingDialog? = null

    /**
     * Last non-empty search text, kept up to date by onQueryTextChange; null when the box is
     * empty.
     */
    private var query: String? = null
    /**
     * Every finished load, whether first, "more" or search, goes through showResults, which also
     * closes the progress dialog opened in onCreateLoader.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        showResults(loader, data)
    }

    /**
     * Builds the search from the field query, not from the argument. The text is first registered
     * as one PhoneRegistry filter and then the loader is restarted with the new selection.
     */
    override fun onQueryTextSubmit(submittedQuery: String?): Boolean {
        PhoneRegistry.initFilters()
        val search = SearchQuery()
        // Text that Integer.parseInt accepts is treated as a number, e.g. "78"; "Ana", a null
        // query or ten digits (past 2147483647) throw and are treated as a name.
        var x = true
        try {
            Integer.parseInt(query)
        } catch (e: NumberFormatException) {
            x = false
        }

        search.setPrefix(query)

        if (x) {
            query = prefixNumber(query)
            search.setPrefix(query) // the stored numbers carry the code
            PhoneRegistry.addFilter("number", search)
        } else {
            PhoneRegistry.addFilter("name", search)
        }

        // The selection joins every filter now in PhoneRegistry, not only the one just added.
        val select = buildSelection();
        val args = Bundle()
        args.putString("selection", select);
        this.loaderManager.restartLoader(0, args, this)
        return true
    }

    // Prepends the code of the first mobile schema entry whose title is part of the table name.
    private fun prefixNumber(query: String?): String? {
        val mPrefs = Preferences.GetDatabaseSchema(this.context)

        // The first matching entry wins, e.g. a title contained in tableName gives description +
        // "78". If nothing matches, the text is returned unchanged.
        for (p in mPrefs!!.getEntries()) {
            if (p.getType() == PhoneType.MOVIL && this.tableName!!.contains(p.getTitle())) {
                return p.getDescription() + query
            }
        }

        return query
    }

    /**
     * Blank text becomes null, so clearing the box resets query to null. Text equal to the stored
     * query only restores the hint; any other text replaces query.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        var newFilter: String? = newText

        if (TextUtils.isEmpty(newFilter))
            newFilter = null;

        when {
            query == null && newFilter == null -> {
                searchView.queryHint = "Buscar por Nombre"
                return true
            }
            query != null && query == newFilter -> {
                searchView.queryHint = "Buscar por Nombre"
                return true;
            }
            else -> {
                query = newFilter;
                return true
            }
        }
    }

    override fun onClose(): Boolean {
        searchView.onActionViewCollapsed()
        return true;
    }

    /**
     * When show() throws, for example because progressDialog is still null, a new LoadingDialog is
     * built for the activity and shown instead.
     */
    fun showProgress() {
        try {
            progressDialog!!.show()
        } catch (e: Exception) {
            progressDialog = LoadingDialog()
            progressDialog!!.setActivity(this.activity)
            progressDialog!!.show()
        }
    }


    /**
     * Needs progressDialog to be non-null; setupLoader creates it before calling this.
     */
    fun setProgressTitle(title: String) {
        progressDialog!!.setTitle(title)
    }

    fun setProgressMessage(message: String) {
        progressDialog!!.setMessage(message)
    }

    fun hideProgress() {
        progressDialog!!.dismiss()
        // The same dialog object is kept after dismissal, so showProgress can show it again on the
        // next load.
        progressDialog!!.setCancelable(false)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main_picker, menu)

        // Get the MenuItem for the action item
        val searchActionMenuItem = menu.findItem(R.id.action_search)

        // Get the action view associated with the action item (a SearchView)
        val searchView = MenuItemCompat.getActionView(searchActionMenuItem) as SearchView

        // searchView is lateinit, and the search callbacks rely on this assignment having run.
        this.searchView = searchView
        this.searchView.setOnQueryTextListener(this)
        this.searchView.setOnCloseListener(this)
        // The add-contact item from the shared menu is hidden in this screen.
        val aux = menu.findItem(R.id.action_add_contact)
        aux.isVisible = false
    }

    /**
     * Display search results.
     */
    fun showResults(loader: Loader<Cursor>, cursor: Cursor?) {
        // swapCursor replaces the adapter's data. A cursor with 0 rows shows the empty view and
        // hides the list; a non-empty cursor or a null cursor shows the list.
        this.hideProgress()
        adapter.swapCursor(cursor)
        if (cursor != null && cursor!!.count == 0) {
            view!!.findViewById<EmptyView>(R.id.empty_view)!!.visibility = View.VISIBLE
            view!!.findViewById<EmptyView>(R.id.empty_view)!!.setType(EmptyView.EmptyViewType.EMONJI)
            view!!.findViewById<RecyclerView>(R.id.mList)!!.visibility = View.GONE
            this.activity?.setTitle("Sin resultados")
        }
        else {
            view!!.findViewById<EmptyView>(R.id.empty_view)!!.visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.mList)!!.visibility = View.VISIBLE
            this.activity?.setTitle("Mostrando " + cursor?.count)
        }
    }

    /**
     * Drops the adapter's cursor when the loader is reset.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        adapter.swapCursor(null)
    }

    /**
     * Runs on initLoader and on every restartLoader, so each query opens the progress dialog.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        showProgress()
        val selection = args?.getString("selection")
        // These positional arguments go to the provider alongside the selection, e.g. a limit of
        // 100 is passed as "100".
        val selectionArgs = arrayOf(tableName, orderByField, limit.toString())
        // Starts the query
        return CursorLoader(
            requireActivity(),
            contentUri,
            null,
            selection,
            selectionArgs,
            null
        )
    }

    /**
     * tableName and orderByField come from the arguments set in newInstance, read in onCreate.
     */
    private var tableName: String? = null
    private var orderByField: String? = null
    private lateinit var adapter: ContactsAdapter
    /**
     * Starts at 50 and grows by 50 with each press of the more button.
     */
    var limit : Int = 50

    private val authority = "cu.obtetia.dbprovider.provider.EData"
    private val baseUri: Uri = Uri.parse("content://$authority")
    private val path = "edata"
    private val contentUri: Uri = baseUri.buildUpon().appendPath(path).build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tableName = it.getString(ARG_PARAM1)
            orderByField = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dbmanger_swipe, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.setHasOptionsMenu(true)

        // Recolors the more button whenever the theme changes. API 21+ sets a tint list; older
        // versions filter the background drawable.
        LiveViewManager.registerView(LiveViewType.THEME, this, object : RefreshListener {
            override fun refresh(key: String?) {
                if (Build.VERSION.SDK_INT >= 21) {
                    (view!!.findViewById<FloatingActionButton>(R.id.btn_more)!!).setBackgroundTintList(
                            ColorStateList.valueOf( ThemeManager.getColor()));
                }
                else {
                    val drawable = (view!!.findViewById<FloatingActionButton>(R.id.btn_more)!!).getBackground()
                    if (drawable != null)
                    {
                        // mutate() gives this drawable its own state, so the filter does not
                        // change other drawables that share the same resource.
                        drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        })

        // Handler() posts to the current thread's looper; setupLoader then runs 50 ms later.
        Handler().postDelayed({ setupLoader() }, 50)
    }

    private fun setupLoader() {
        val that = this
        // The dialog must exist before the title and message are set; showProgress later shows it.
        progressDialog = LoadingDialog()
        setProgressTitle("Buscando");
        setProgressMessage(".....")
        // This bundle is captured by the click listener below and refilled on every press.
        val args = Bundle()
        PhoneRegistry.initFilters() // the first load lists all rows; the filter map may not exist yet
        args.putString("selection", buildSelection())
        this.loaderManager.initLoader(0, args, this)
        // Each press adds 50 rows, e.g. 50 -> 100 -> 150, rebuilds the selection from the current
        // filters and restarts loader 0.
        view!!.findViewById<FloatingActionButton>(R.id.btn_more)!!.setOnClickListener {
            that.limit = that.limit + 50
            args.putString("selection", that.buildSelection())
            that.loaderManager.restartLoader(0, args, that)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view.findViewById<RecyclerView>(R.id.mList)) {
            if (this != null) {
                this.layoutManager = LinearLayoutManager(view.context)
            }
        }

        // The adapter starts with no cursor; data arrives through swapCursor in showResults.
        adapter = ContactsAdapter(requireActivity(), null, object : ContactSwipeListener {
            override fun onClick(position: Int) {
                val viewHolder = view!!.findViewById<RecyclerView>(R.id.mList)!!.findViewHolderForAdapterPosition(position)!! as ContactsAdapter.ContactViewHolder
                // readContact returns the row at the tapped position; only its non-empty fields
                // become rows in the info dialog.
                val contact = adapter.readContact(position)

                val dialog = MaterialDialogFragment()
                dialog.setActivity(requireActivity())
                // HashMap does not keep insertion order. Keys and values come from the same map,
                // so each label stays paired with its value, but the rows may appear in any order.
                val params: HashMap<String, String> = hashMapOf()

                var name = contact.name
                if (name != null && !name.isEmpty()) {
                    params["Nombre"] = name
                }

                name = contact.surname
                if (name != null && !name.isEmpty()) {
                    params["Apellidos"] = name
                }

                name = contact.movil
                if (name != null && !name.isEmpty()) {
                    params["Movil"] = name
                }

                name = contact.fix
                if (name != null && !name.isEmpty()) {
                    params["Fijo"] = name
                }

                name = contact.address
                if (name != null && !name.isEmpty()) {
                    params["Dirección"] = name
                }

                name = contact.birthday
                if (name != null && !name.isEmpty()) {
                    // The birthday text is read as epoch milliseconds and formatted as a Spanish
                    // day and month. If parsing fails, the stack trace is printed and both the
                    // birthday and age rows are left out.
                    val dateFormat = SimpleDateFormat("d 'de' MMMM", Locale("es", "ES"))
                    try {
                        params["Cumpleaños"] = dateFormat.format(java.lang.Long.parseLong(name))
                        val cal = Calendar.getInstance()
                        cal.setTimeInMillis(java.lang.Long.parseLong(name))
                        params["Edad"] = ContactUtils.ageOf(cal).toString() +" años"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Items in the info dialog do nothing when tapped.
                dialog.setDualItems(params.keys.toTypedArray(), params.values.toTypedArray(), NoOpItemClickListener())
                dialog.setTitle("Información")
                dialog.showDialog()
            }

            override fun onActionSelected(type: ContactAction, position: Int) {
                val viewHolder = view!!.findViewById<RecyclerView>(R.id.mList)!!.findViewHolderForAdapterPosition(position)!! as ContactsAdapter.ContactViewHolder
                val address = viewHolder.numberView.text.toString()
                val contact = adapter.readContact(position)



                // CALL dials whichever single number is present. When both exist, a chooser opens
                // (item 0 mobile, item 1 landline); with neither, a toast is shown.
                when (type) {
                    ContactAction.CALL -> {
                        if ((contact.fix == null || contact.fix!!.isEmpty()) && contact.movil != null && !contact.movil!!.isEmpty()) {
                            DialManager.dial(context, contact.movil!!)
                        }
                        else if ((contact.movil == null || contact.movil!!.isEmpty()) && contact.fix != null && !contact.fix!!.isEmpty()) {
                            DialManager.dial(context, contact.fix!!)
                        }
                        else if (contact.movil != null && !contact.movil!!.isEmpty() && contact.fix != null && !contact.fix!!.isEmpty()) {
                            val dialog = MaterialDialogFragment()
                            dialog.setActivity(activity)
                            dialog.setTitle("Seleccione Numero")
                            dialog.addItem("Movil", 0)
                            dialog.addItem("Fijo", 1)
                            dialog.setItems(object : AdapterView.OnItemClickListener {
                                override fun onItemClick(
                                    adapterView: AdapterView<*>?,
                                    view: View?,
                                    i: Int,
                                    l: Long
                                ) {
                                    when (i) {
                                        0 -> DialManager.dial(context, contact.movil!!)
                                        1 -> DialManager.dial(
                                            context,
                                            contact.fix!!
                                        )
                                        else -> {
                                        }
                                    }
                                }
                            })

                            dialog.showDialog()
                        }
                        else {
                            Toast.makeText(requireActivity(), "El contacto no tiene ningún número", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // SMS opens only for a non-empty mobile number, with an empty message body.
                    // Other actions are ignored.
                    ContactAction.SMS -> if (contact.movil != null && !contact.movil!!.isEmpty()) {
                        DialManager.senSMS(context, contact.movil!!, "")
                    }
                    else -> {}
                }
            }

            override fun onSwipeReset() {

            }
        })
        view.findViewById<RecyclerView>(R.id.mList)?.adapter = adapter
    }

    // Joins all registered filters into a single SQL selection.
    fun buildSelection(): String {
        // Each filter is prefixed by a space and joined with " AND ", e.g. two filters give " a
        // AND  b". An empty map gives "".
        val keys: Set<String> = PhoneRegistry.map.keys
        var result = ""
        var first = true
        for (key in keys) {
            // Every key in map is expected to have a non-null list; !! throws otherwise.
            val searchQueries = PhoneRegistry.map[key]!!
            for (query in searchQueries) {
                if (!first) {
                    result += " AND "
                }
                result += " " + query.buildWhereClause(key)
                first = false
            }
        }
        return result
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        private val PROJECTION = arrayOf(
            "_id",
            "display_name",
            "has_phone_number",
            "lookup",
            "photo_uri"
        )

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * The table name goes under param1 and the order field under param2, and onCreate reads
         * them back into tableName and orderByField.
         */
        @JvmStatic
        fun newInstance(tablename: String, orderByfield: String): DbManagerFragment {
            val fragment = DbManagerFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, tablename)
            args.putString(ARG_PARAM2, orderByfield)
            fragment.arguments = args
            return fragment
        }
    }

}
