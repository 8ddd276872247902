/*
 * Binds rows of a database cursor to swipeable contact list items. readContact moves the cursor to
 * a position and fills a ContactDetails by walking the field mapping of the schema entry chosen
 * for the detected phone type. bindContact then shows name, number and address, starts a worker
 * thread to fetch a photo for the number, and picks a gender placeholder from the identification.
 * Row taps and buttons pass the bound position, with a ContactAction for buttons, to the
 * ContactSwipeListener. SwipeStateListener keeps a companion map of open swipe layouts, shared by
 * every adapter instance, so opening one row closes the rest.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.IconicsDrawable

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils
import cu.obtetia.qvacall.coveretecsa.UI.Preferences
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup

import com.obtetia.qvacall.qvacall_core.db.schema.ContactAttribute
import com.obtetia.qvacall.qvacall_core.db.schema.ContactDetails
import com.obtetia.qvacall.qvacall_core.db.schema.PhoneType
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils
import com.obtetia.qvacall.qvacall_core.util.ContactUtils
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers

import de.hdodenhof.circleimageview.CircleImageView

import java.util.HashMap

class ContactsAdapter(mContext: Activity, private var cursor: Cursor?, private val listener: ContactSwipeListener) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned from the Activity passed in; bindContact casts it back to Activity to post photo
     * results with runOnUiThread.
     */
    var context: Context
        private set
    /**
     * Detected from the cursor on the first readContact and cached, so later rows and any
     * swapped-in cursor reuse the same type.
     */
    private var dbType: PhoneType? = null

    init {
        this.context = mContext

    }

    companion object {

        /**
         * Swipe layouts currently open, by position.
         */
        private val openLayouts = HashMap<Int, SwipeLayout>()
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createContactViewHolder(group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindContact(holder as ContactViewHolder, position)
    }

    fun getListener(): ContactSwipeListener {
        return listener
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.
     * The returned old Cursor is *not* closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if the same cursor is passed again.
     */
    fun swapCursor(newCursor: Cursor?): Cursor? {
        // Passing the current cursor again is a no-op and returns null, so the caller does not
        // close the cursor still in use.
        if (cursor === newCursor) {
            return null
        }

        val oldCursor = cursor
        this.cursor = newCursor
        // A null cursor is stored without a refresh; getItemCount then reports 0 only after the
        // next layout pass.
        if (newCursor != null) {
            notifyDataSetChanged()
        }

        return oldCursor
    }

    fun createContactViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_contact_swipe, parent, false)
        return ContactViewHolder(view)
    }

    fun bindContact(holder: ContactViewHolder, position: Int) {
        val contacts = readContact(position)
        // A fresh token per bind lets a worker thread tell whether this holder has since been
        // rebound to another row before it sets a photo.
        val bindToken = Any()
        holder.photoView.tag = bindToken
        holder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut

        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.itemView.findViewById(R.id.backLayout2))

        // The listener carries this position so onOpen can record the layout under it.
        holder.swipeLayout.addSwipeListener(SwipeStateListener(position))

        var image_set = false

        contacts.name?.let { holder.nameView.text = it }

        // The mobile number takes priority; the fixed number is only shown when no mobile number
        // is present.
        val displayLabel: String? = contacts.getMovil()

        if (displayLabel != null && displayLabel.isNotEmpty()) {

            holder.numberView.text = displayLabel

            // Photo lookup and decoding run off the UI thread; the number is tried as stored and
            // then in formatted form.
            Thread {

                var uriPhoto = ContactLookup.getPhotoUri(context, displayLabel)

                if (uriPhoto == null)
                    uriPhoto = ContactLookup.getPhotoUri(context, PhoneNumbers.formatNumber(displayLabel))

                var imageBitmap: Bitmap? = null
                if (uriPhoto != null) {

                    imageBitmap = AndroidUtils.loadBitmap(context, uriPhoto)
                }

                (context as Activity).runOnUiThread {

                    if (imageBitmap != null && holder.photoView.tag === bindToken) {
                        holder.photoView.setImageBitmap(imageBitmap)
                        image_set = true
                    }

                }

            }.start()
        } else {

            val displayNumber = contacts.fix

            if (displayNumber != null && displayNumber.isNotEmpty()) {

                holder.numberView.text = displayNumber

                // Same lookup for the fixed number, but decoding goes through
                // Utils.GetBitmapfromUri instead of AndroidUtils.loadBitmap.
                Thread {

                    var uriPhoto = ContactLookup.getPhotoUri(context, displayNumber)

                    var imageBitmap: Bitmap? = null
                    if (uriPhoto == null)
                        uriPhoto = ContactLookup.getPhotoUri(context, PhoneNumbers.formatNumber(displayNumber))


                    if (uriPhoto != null) {

                        imageBitmap = Utils.GetBitmapfromUri(context, uriPhoto)

                    }


                    (context as Activity).runOnUiThread {

                        if (imageBitmap != null && holder.photoView.tag === bindToken) {
                            holder.photoView.setImageBitmap(imageBitmap)
                            image_set = true
                        }
                    }

                }.start()


            } else {

                // Shown when neither a mobile nor a fixed number is present; no photo lookup
                // starts.
                holder.numberView.text = "Sin Número"
            }


        }





        contacts.address?.let { holder.addressView.text = it }


        var gender = Gender.NOGENDER

        // Only an 11-character identification is inspected; any other length leaves NOGENDER. A
        // non-digit tenth character makes parseInt throw here.
        if (contacts.getIdentification() != null && contacts.getIdentification()!!.length == 11) {

            // The parity of the tenth digit of the identification gives the gender
            val num = contacts.getIdentification()!!.substring(9, 10)

            // Example: identification "85010112345" has '4' at index 9, which is even, so MALE.
            gender = if (isMale(Integer.parseInt(num)))
                Gender.MALE
            else
                Gender.FEMALE

        }


        // bindContact runs on the UI thread and the worker results are posted, so image_set is
        // still false here; the placeholder is set now and a loaded photo replaces it later.
        if (!image_set) {
            when (gender) {

                ContactsAdapter.Gender.NOGENDER -> {

                    holder.photoView.setImageBitmap(Utils.drawableToBitmap(context.resources.getDrawable(R.drawable.nogender)))
                }

                ContactsAdapter.Gender.MALE -> {

                    holder.photoView.setImageBitmap(Utils.drawableToBitmap(context.resources.getDrawable(R.drawable.male)))
                }

                ContactsAdapter.Gender.FEMALE -> {

                    holder.photoView.setImageBitmap(Utils.drawableToBitmap(context.resources.getDrawable(R.drawable.female)))
                }
            }
        }


        // SMS is offered only for a mobile number.
        if (displayLabel != null && displayLabel.isNotEmpty())
            holder.smsButton.visibility = View.VISIBLE
        else
            holder.smsButton.visibility = View.GONE


        // The position is the one captured at bind time, not re-read from the holder when the
        // click happens.
        holder.frontLayout.setOnClickListener { v ->

            listener.onClick(position)

            holder.swipeLayout.close()
        }

        // Edit notifies the listener before closing the row, while delete, call and SMS close
        // first.
        holder.editButton.setOnClickListener { view ->

            listener.onActionSelected(ContactAction.EDIT, position)

            holder.swipeLayout.close()
        }

        holder.deleteButton.setOnClickListener { view ->

            holder.swipeLayout.close()

            listener.onActionSelected(ContactAction.DELETE, position)

        }

        holder.callButton.setOnClickListener { view ->

            holder.swipeLayout.close()

            listener.onActionSelected(ContactAction.CALL, position)

        }

        holder.smsButton.setOnClickListener { view ->

            holder.swipeLayout.close()

            listener.onActionSelected(ContactAction.SMS, position)

        }

    }

    override fun getItemCount(): Int {

        // A null cursor yields an empty list.
        return cursor?.count ?: 0
    }

    fun readContact(position: Int): ContactDetails {

        // Every other read in this method depends on this cursor move.
        cursor?.moveToPosition(position)

        val contacts = ContactDetails()


        if (dbType == null) {
            dbType = ContactUtils.detectPhoneType(context, cursor)
        }

        // The schema is fetched from preferences on every call, then narrowed to the entry for the
        // cached phone type.
        val databaseSchema = Preferences.GetDatabaseSchema(context)

        val table = databaseSchema.findEntry(dbType)

        try {

            // Each mapped column is read by name; fields with no attribute type are skipped, as
            // are attributes not listed below.
            for (column in table.fields) {

                column.value

                val attribute = column.type ?: continue

                val data: String?
                val dataInt: Int

                when (attribute) {

                    ContactAttribute.NUMBER -> {

                        data = cursor?.getString(cursor!!.getColumnIndex(column.value))

                        // The number goes to fix for a FIJO database and to movil for any other
                        // type, which decides the bindContact branch used.
                        if (dbType!! == PhoneType.FIJO) {

                            contacts.fix = data
                        } else {
                            contacts.movil = data
                        }
                    }

                    ContactAttribute.NAME -> {

                        data = cursor?.getString(cursor!!.getColumnIndex(column.value))
                        contacts.name = data
                    }

                    ContactAttribute.ADDRESS -> {

                        data = cursor?.getString(cursor!!.getColumnIndex(column.value))

                        contacts.address = data

                    }

                    ContactAttribute.IDENTIFICATION -> {

                        data = cursor?.getString(cursor!!.getColumnIndex(column.value))

                        contacts.identification = data

                    }

                    ContactAttribute.PROVINCE -> {
                        // Province is stored as an integer column and passed on as an index.
                        dataInt = cursor?.getInt(cursor!!.getColumnIndex(column.value))!!
                        contacts.setIndex(dataInt)

                    }

                    ContactAttribute.BIRTHDAY -> {

                        data = cursor?.getString(cursor!!.getColumnIndex(column.value))

                        contacts.birthday = data

                    }
                    else -> {}
                }
            }


            // Comprobando si tiene Fecha de Nacimiento

            val bday = contacts.birthday

            // A missing or empty birthday is derived from the identification and stored as epoch
            // milliseconds in string form.
            if (bday == null || bday.isEmpty()) {

                val iden = contacts.identification
                if (iden != null && iden.isNotEmpty()) {

                    // Calculando la Fecha de Nacimiento desde la identificación

                    val calendar = ContactUtils.parseBirthday(iden)

                    contacts.birthday = calendar.timeInMillis.toString()
                }
            }
        } catch (e: Exception) {
            // Any read or parse failure is logged and the partly filled ContactDetails is still
            // returned.
            e.printStackTrace()
        }


        return contacts
    }

    /**
     * Takes a single digit despite the parameter name; even digits count as male, so 4 gives true
     * and 7 gives false.
     */
    fun isMale(position: Int): Boolean {
        return position % 2 == 0

    }

    /**
     * Created per bind; only onOpen changes state, the other callbacks just log.
     */
    class SwipeStateListener(private val position: Int) : SwipeLayout.SwipeListener {


        override fun onUpdate(layout: SwipeLayout?, startX: Int, startY: Int) {

        }

        // Layout opened: close every other open layout and remember this one
        override fun onOpen(layout: SwipeLayout?) {

            // Every open layout other than the one just opened is closed and dropped, leaving at
            // most this row in the map.
            if (openLayouts.isNotEmpty()) {
                val iterator = openLayouts.entries.iterator()
                while (iterator.hasNext()) {
                    val (_, value) = iterator.next()
                    if (value != layout) {
                        value.close()
                        iterator.remove()
                    }
                }
            }

            // An existing entry for this position is kept, so a layout reopened after the map
            // already holds it is not re-added.
            if (!openLayouts.containsKey(position)) {
                openLayouts[position] = layout!!
            }

            Log.d("SWIPE", "ISOPEN")
        }

        override fun onStartOpen(layout: SwipeLayout?) {


            Log.d("SWIPE", "STARTOPEN")
        }

        override fun onStartClose(layout: SwipeLayout?) {


            Log.d("SWIPE", "STARTCLOSE")
        }

        override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {


            Log.d("SWIPE", "HANDRELEASE")
        }

        override fun onClose(layout: SwipeLayout?) {


            Log.d("SWIPE", "ISCLOSE")
        }
    }

    /**
     * Looks up every row view once at creation and sets the tinted call and SMS icons there, so
     * binding only changes their visibility and listeners.
     */
    class ContactViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val editButton: View
        val deleteButton: View
        private val backLayout: View
        val callButton: ImageView
        val smsButton: ImageView
        val frontLayout: View
        val swipeLayout: SwipeLayout
        val nameView: TextView
        val numberView: TextView
        val addressView: TextView
        val photoView: CircleImageView

        init {

            editButton = v.findViewById<View>(R.id.edit_button)!!
            deleteButton = v.findViewById<View>(R.id.delete_button)!!
            callButton = v.findViewById<ImageView>(R.id.call_button)!!
            smsButton = v.findViewById<ImageView>(R.id.sms_button)!!
            frontLayout = v.findViewById<View>(R.id.frontLayout)!!
            backLayout = v.findViewById<View>(R.id.backLayout)!!
            swipeLayout = v.findViewById<SwipeLayout>(R.id.swipe)!!
            nameView = v.findViewById<TextView>(R.id.name)!!
            numberView = v.findViewById<TextView>(R.id.number)!!
            addressView = v.findViewById<TextView>(R.id.address)!!
            photoView = v.findViewById<CircleImageView>(R.id.icbadge)!!


            val phonepic_ico = IconicsDrawable(v.context, CommunityMaterial.Icon2.cmd_phone).color(v.context.resources.getColor(R.color.md_green_600))

            callButton.setImageDrawable(phonepic_ico)

            val messagepic_ico = IconicsDrawable(v.context, CommunityMaterial.Icon2.cmd_message).color(v.context.resources.getColor(R.color.md_amber_600))

            smsButton.setImageDrawable(messagepic_ico)
        }
    }

    /**
     * NOGENDER is used when the identification is absent or not 11 characters long.
     */
    enum class Gender {
        MALE, FEMALE, NOGENDER
    }
}
