/*
 * Shows the rows of a database cursor as swipeable contact rows in a RecyclerView.
 * onCreateViewHolder inflates a row into a ContactViewHolder, and onBindViewHolder reads the row
 * at that position through getContact into an Info, then fills the text views and a badge image
 * picked by gender. swapCursor replaces the cursor and refreshes the whole list, and getItemCount
 * follows the current cursor. Each bind attaches a SwipeStateListener, and these listeners share a
 * companion-level map of open rows keyed by position, so opening one row closes the others. A
 * click on a row's front is passed to the supplied listener with that row's position.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils

import de.hdodenhof.circleimageview.CircleImageView

/**
 * The Activity is kept only as a Context for loading badge drawables; a null cursor gives an empty
 * list.
 */
class ContactCursorAdapter(mContext: Activity, private var cursor: Cursor?, val listener: ContactSwipeListener) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    private val context: Context = mContext

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ContactViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createContactViewHolder(parent, viewType)
    }

    companion object Companion {
        /**
         * Shared by every adapter instance because it lives in the companion; it maps a bound
         * position to the SwipeLayout recorded as open there.
         */
        private val openLayouts = HashMap<Int, SwipeLayout>()
    }

    fun createContactViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact_swipe, parent, false);
        return ContactViewHolder(itemView)
    }

    /**
     * Returns the replaced cursor so the caller can close it, or null when the same cursor is
     * passed again, in which case nothing refreshes; swapping A for B returns A, and swapping B
     * for B returns null.
     */
    fun swapCursor(newCursor: Cursor?): Cursor? {
        if (cursor == newCursor) {
            return null
        }
        var oldCursor: Cursor? = cursor
        this.cursor = newCursor
        // Notified for a null cursor too, since getItemCount then reports 0.
        notifyDataSetChanged()
        return oldCursor
    }

    class ContactViewHolder : RecyclerView.ViewHolder {

        val frontLayout: View
        private val backLayout: View
        private val editButton: View
        private val deleteButton: View

        val swipeLayout: SwipeLayout
        val nameView: TextView
        val numberView: TextView
        val addressView: TextView
        val badgeView: CircleImageView

        /**
         * Every lookup uses !!, so the inflated layout must hold all nine ids or construction
         * throws.
         */
        constructor(v: View) : super(v) {
            swipeLayout = v.findViewById<SwipeLayout>(R.id.swipe)!!;
            backLayout = v.findViewById<View>(R.id.backLayout)!!;
            frontLayout = v.findViewById<View>(R.id.frontLayout)!!
            nameView = v.findViewById<TextView>(R.id.name)!!
            numberView = v.findViewById<TextView>(R.id.number)!!
            addressView = v.findViewById<TextView>(R.id.address)!!
            badgeView = v.findViewById<CircleImageView>(R.id.icbadge)!!
            editButton = v.findViewById<View>(R.id.edit_button)!!
            deleteButton = v.findViewById<View>(R.id.delete_button)!!
            editButton.visibility = View.GONE
            deleteButton.visibility = View.GONE
        }


    }

    fun bindViewHolder(holder: ContactViewHolder, position: Int) {
        // getContact moves the adapter's cursor, so the cursor must have a row at this position.
        val contact = getContact(position)
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The listener captures the position at bind time, and that position becomes its key in
        // openLayouts when the row opens.
        holder.swipeLayout.addSwipeListener(SwipeStateListener(position));

        holder.nameView.text = contact.name
        holder.numberView.text = contact.number
        holder.addressView.text = contact.address
        when (contact.gender) {
            Gender.NOGENDER -> holder.badgeView.setImageBitmap(Utils.drawableToBitmap(context.getResources().getDrawable(R.drawable.nogender)))
            Gender.MALE -> holder.badgeView.setImageBitmap(Utils.drawableToBitmap(context.getResources().getDrawable(R.drawable.male)))
            Gender.FEMALE -> holder.badgeView.setImageBitmap(Utils.drawableToBitmap(context.getResources().getDrawable(R.drawable.female)))
        }

        // Reports the bound position and then closes the swipe, so the row snaps back after a tap.
        holder.frontLayout.setOnClickListener {
            listener.onClick(position)
            holder.swipeLayout.close()
        }

    }

    override fun getItemCount(): Int {
        return when {
            cursor == null -> {
                0
            }
            else -> {
                cursor!!.count
            }
        }
    }

    /**
     * Reads the named columns of the row at position. Gender is derived only when identification
     * has exactly 11 characters.
     */
    fun getContact(position: Int): Info {
        cursor!!.moveToPosition(position)
        val number = cursor?.getString(cursor!!.getColumnIndex("number"))
        val name = cursor?.getString(cursor!!.getColumnIndex("name"))
        val address = cursor?.getString(cursor!!.getColumnIndex("address"))
        val province = cursor?.getInt(cursor!!.getColumnIndex("province"))
        try {
            val identification = cursor?.getString(cursor!!.getColumnIndex("identification"))
            if (identification != null && identification.length == 11) {
                // An even tenth digit of the identification number means male
                var genderStr = identification.substring(9, 10)
                var gender: Gender? = null
                if (isEven(Integer.parseInt(genderStr)))
                    gender = Gender.MALE
                else
                    gender = Gender.FEMALE
                return Info(number, name, address, identification, gender, province)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when identification is null, is not 11 characters long, or failed to parse; the
        // identification is then dropped and the gender is NOGENDER.
        return Info(number, name, address, null, Gender.NOGENDER, province)
    }

    fun isEven(number: Int): Boolean {
        return number % 2 == 0
    }

    /**
     * A snapshot of one cursor row. Every field may be null except gender, which always holds a
     * value.
     */
    data class Info(val number: String?, val name: String?, val address: String?, val identification: String?, val gender: Gender, val province: Int?)

    enum class Gender {
        MALE, FEMALE, NOGENDER
    }

    /**
     * Only onOpen changes state; the other callbacks just log or do nothing.
     */
    class SwipeStateListener : SwipeLayout.SwipeListener {
        private var position: Int

        constructor(position: Int) {
            this.position = position
        }

        override fun onStartOpen(layout: SwipeLayout?) {
            Log.d("SWIPE", "STARTOPEN")
        }

        override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {

        }

        override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {
            Log.d("SWIPE", "HANDRELEASE")
        }

        override fun onStartClose(layout: SwipeLayout?) {
            Log.d("SWIPE", "STARTCLOSE")
        }

        override fun onClose(layout: SwipeLayout?) {
            Log.d("SWIPE", "ISCLOSE")
        }

        // Closes every other open row so only one stays open at a time
        override fun onOpen(layout: SwipeLayout?) {
            if (!ContactCursorAdapter.openLayouts.isEmpty()) {
                // An explicit iterator lets entries be removed during the walk. Each entry holding
                // a different layout is closed and removed, so afterwards only entries for the
                // opening layout remain.
                val iterator = ContactCursorAdapter.openLayouts.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (entry.value != layout) {
                        entry.value.close()
                        iterator.remove()
                    }
                }
            }
            // Stores the layout under its bound position unless that key is already present, in
            // which case the earlier entry is kept.
            if (!ContactCursorAdapter.openLayouts.containsKey(position)) {
                ContactCursorAdapter.openLayouts[position] = layout!!
            }
            Log.d("SWIPE", "ISOPEN")
        }
    }
}
