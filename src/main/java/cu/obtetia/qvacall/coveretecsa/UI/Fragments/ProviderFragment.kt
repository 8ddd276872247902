/*
 * Shows phone registry records from a provider URI in a list, loaded through a `CursorLoader`
 * whose selection comes from the filters held in `PhoneRegistry.map`. Submitting a search resets
 * those filters to one name or number prefix and restarts loader 0. The more button raises `limit`
 * by 50 and restarts the same loader. Tapping a row turns it into a fixed or mobile
 * `PhoneRegistry` and opens a detail dialog. The progress dialog must exist before any loader is
 * created, because `onCreateLoader` shows it and `onLoadFinished` hides it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.provider.ContactsContract.Contacts
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactAction
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactCursorAdapter
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.ContactSwipeListener
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.SearchQuery
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.MovilPhoneRegistry
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView

class ProviderFragment : Fragment(),
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {

    /**
     * Created in `onActivityCreated` before `initLoader`. The dialog helpers dereference it with
     * `!!`, so they must not run earlier than that.
     */
    private var progressDialog: ProgressDialog? = null
    lateinit var mSearchView: SearchView
    /**
     * Holds the last non-empty text seen by `onQueryTextChange`. `onQueryTextSubmit` reads this
     * field, not its own argument.
     */
    private var query: String? = null
    private lateinit var mAdapter: ContactCursorAdapter
    /**
     * Sent as the third selection argument. Each tap on `btn_more` grows it by 50 (50, 100, 150,
     * and so on), and nothing shown resets it.
     */
    var limit = 50

    /**
     * Stays `true` when the fragment has no arguments. It picks "movil" or "fix" as the first
     * selection argument.
     */
    private var isMovil: Boolean = true
    /**
     * Both views are looked up again on every access and need `view` to be non-null, so they only
     * work between `onCreateView` and `onDestroyView`.
     */
    private val btn_more get() = view!!.findViewById<FloatingActionButton>(R.id.btn_more)!!
    private val mList get() = view!!.findViewById<RecyclerView>(R.id.mList)!!

    companion object {

        /**
         * Stores the flag under "ismovil", the key that `onCreate` reads back.
         */
        @JvmStatic
        fun newInstance(movil: Boolean): ProviderFragment {
            val f = ProviderFragment()
            val args = Bundle()
            args.putBoolean("ismovil", movil)
            f.arguments = args

            return f
        }

        private val PROJECTION = arrayOf(
                BaseColumns._ID,
                Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER,
                Contacts.LOOKUP_KEY,
                Contacts.PHOTO_URI
        )
    }

    /**
     * Puts the row count in the activity title, for example "Mostrando 50" for 50 rows, then hands
     * the new cursor to the adapter.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {

        hideProgress()
        activity?.title = "Mostrando ${cursor?.count}"

        mAdapter.swapCursor(cursor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isMovil = it.getBoolean("ismovil")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_provider_swipe, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // On API 21 and later the button is tinted with tint lists. Older versions get a colour
        // filter on a mutated drawable, so other users of the same drawable keep their colour. The
        // background takes the theme colour and the icon takes the text-on-primary colour.
        LiveViewManager.registerView(LiveViewType.THEME, this, object : RefreshListener {
            override fun refresh(key: String?) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btn_more.backgroundTintList = ColorStateList.valueOf(ThemeManager.getColor())
                } else {
                    val background = btn_more.background
                    if (background != null) {
                        background.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP)
                    }
                }
                val drawable = btn_more.drawable
                if (drawable != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()))
                    } else {
                        drawable.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        })

        // The first query uses whatever filters `PhoneRegistry.map` already holds.
        val bundle = Bundle()
        bundle.putString("selection", buildSelection())

        // The dialog must be built before `initLoader`, because `onCreateLoader` calls
        // `showProgress`.
        progressDialog = ProgressDialog(activity)
        setDialogTitle("Buscando")
        setDialogMessage(".....")
        loaderManager.initLoader(0, bundle, this)
        mList?.setLayoutManager(LinearLayoutManager(view?.context))
        // The adapter starts with no cursor and is filled by `onLoadFinished`.
        mAdapter = ContactCursorAdapter(activity!!, null, object : ContactSwipeListener {
            override fun onActionSelected(action: ContactAction, position: Int) {

                val viewHolder = mList.findViewHolderForAdapterPosition(position) as ContactCursorAdapter.ContactViewHolder

                val number = viewHolder.numberView.text.toString()
                val contact = mAdapter.getContact(position)

                action.ordinal
            }

            // A contact with no identification becomes a `FixPhoneRegistry`, and one with
            // identification becomes a `MovilPhoneRegistry` that carries it. Province is read with
            // `!!`, so a null province throws here. The number is then reformatted with a country
            // code chosen from that province.
            override fun onClick(position: Int) {
                val viewHolder = mList.findViewHolderForAdapterPosition(position) as ContactCursorAdapter.ContactViewHolder

                val contact = mAdapter.getContact(position)

                var selectedRegistry: PhoneRegistry
                if (contact.identification == null) {
                    selectedRegistry = FixPhoneRegistry()
                } else {
                    val registry = MovilPhoneRegistry()
                    registry.identification = (contact.identification)
                    selectedRegistry = registry
                }
                selectedRegistry.address = (contact.address)
                selectedRegistry.name = (contact.name)
                selectedRegistry.number = (contact.number)
                selectedRegistry.province = (contact.province!!)

                DialogManager.getInstance()
                selectedRegistry.number = PhoneNumbers.formatWithCountryCode(selectedRegistry.number, selectedRegistry.province)
                val model = selectedRegistry
                DialogManager.showContactDetailDialog(activity, model, object : SmsClickListener {
                    override fun onDissmis() {}

                    override fun onClick(id: Int, sms: SMS?) {
                        // The id is matched against `R.integer` resource ids. Call and SMS use the
                        // number from the `sms` passed in, while contact, copy and share use the
                        // built registry.
                        when (id) {
                            R.integer.btn_call -> DialManager.dial(activity, sms?.number)
                            R.integer.btn_sms -> DialManager.senSMS(activity, sms?.number, "")
                            R.integer.btn_addcontact -> Utils.addContact(activity, model)
                            R.integer.btn_copy -> Utils.addClipBoard(activity, model)
                            R.integer.btn_share -> Utils.shareContact(activity, model)
                        }
                    }
                })

            }

            override fun onSwipeReset() {}
        })
        mList?.setAdapter(mAdapter)


        // For example, `limit` goes from 50 to 100. The selection is rebuilt and loader 0 is
        // restarted, so `onCreateLoader` runs again and reads the new limit.
        btn_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                limit += 50
                val bundle = Bundle()
                bundle.putString("selection", buildSelection())
                loaderManager.restartLoader(0, bundle, this@ProviderFragment)
            }


        })

    }

    /**
     * Filters are cleared, then a single prefix filter is added. If `query` parses as an `Int`,
     * the prefix applies to "number", as with "5355"; otherwise it applies to "name", as with
     * "Ana". A null query also throws `NumberFormatException`, so it falls to "name". The filters
     * stay in `PhoneRegistry.map`, so later taps on the more button keep using them.
     */
    override fun onQueryTextSubmit(submitted: String?): Boolean {
        PhoneRegistry.initFilters()
        val search = SearchQuery()
        var isNumber = false
        try {
            Integer.parseInt(query)
            isNumber = true
        } catch (e: NumberFormatException) {
        }

        search.prefix = (query)
        val field: String
        if (isNumber)
            field = "number"
        else
            field = "name"

        PhoneRegistry.addFilter(field, search)
        // `first` becomes true after the first clause, so " AND " appears only between clauses.
        // Two clauses a and b give " a AND  b".
        var sel = ""
        var first = false
        for (f in PhoneRegistry.map.keys) {
            val searchQueries = PhoneRegistry.map[f]
            for (s in searchQueries!!) {
                if (first)
                    sel += " AND "
                sel += " " + s.buildWhereClause(f)
                first = true
            }

        }
        val bundle = Bundle()
        bundle.putString("selection", sel)
        loaderManager.restartLoader(0, bundle, this)
        return true
    }

    /**
     * Empty text is treated as null. When both values are null, or the text is unchanged, only the
     * hint is reset. Otherwise `query` takes the new value, which can be null when the field has
     * been cleared.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        var newFilter: String? = if (!TextUtils.isEmpty(newText)) newText else null
        if (query == null && newFilter == null) {
            mSearchView.queryHint = "Buscar por Nombre"
            return true
        }

        if (query != null && query == newFilter) {
            mSearchView.queryHint = "Buscar por Nombre"
            return true
        }

        query = newFilter
        return true
    }

    /**
     * Clears the field with the submit flag set. Returning true tells `SearchView` that this
     * listener has handled the close itself.
     */
    override fun onClose(): Boolean {
        if (!TextUtils.isEmpty(mSearchView.query)) {
            mSearchView.setQuery(null, true)
        }

        return true
    }


    /**
     * If showing the current dialog throws, a new indeterminate dialog is made and shown. The
     * earlier title and message are not applied to it again.
     */
    fun showProgress() {
        try {
            progressDialog!!.show()
        } catch (e: Exception) {
            progressDialog = ProgressDialog(activity)
            progressDialog!!.isIndeterminate = true
            progressDialog!!.show()
        }
    }

    fun setDialogTitle(title: String) {
        progressDialog!!.setTitle(title)
    }

    fun setDialogMessage(message: String) {
        progressDialog!!.setMessage(message)
    }

    /**
     * `hide` is used rather than `dismiss`, so the same dialog can be shown again by the next
     * `showProgress`.
     */
    fun hideProgress() {

        progressDialog!!.hide()
        progressDialog!!.setCancelable(false)
    }

    /**
     * `mSearchView` is first assigned here. `onQueryTextChange` and `onClose` depend on it being
     * set.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.provider, menu)

        val searchItem = menu!!.findItem(R.id.action_search)

        mSearchView = MenuItemCompat.getActionView(searchItem) as SearchView
        mSearchView.setOnQueryTextListener(this)
        mSearchView.setOnCloseListener(this)


    }

    /**
     * Drops the adapter's cursor, so it no longer uses one the loader is about to close.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        mAdapter.swapCursor(null)
    }

    /**
     * The selection text comes from the bundle. The selection arguments are the type, "name" and
     * the limit, for example ["fix", "name", "100"] when `isMovil` is false and `limit` is 100.
     * Projection and sort order are both left null.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        showProgress()
        val sel = args?.getString("selection")

        val arg = arrayOf(if (!isMovil) "fix" else "movil", "name", limit.toString())
        return CursorLoader(
                activity!!,
                ContactUriHelper.getUri(),
                null,
                sel,
                arg,
                null
        )
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Joins every filter clause of every field in `PhoneRegistry.map` with " AND ". An empty map
     * gives an empty string. A field mapped to null throws because of the `!!`.
     */
    fun buildSelection(): String {

        var sel = ""
        var first = false
        for (f in PhoneRegistry.map.keys) {
            val searchQueries = PhoneRegistry.map[f]
            for (s in searchQueries!!) {
                if (first)
                    sel += " AND "
                sel += " " + s.buildWhereClause(f)
                first = true
            }

        }

        return sel
    }

}
