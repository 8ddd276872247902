/*
 * Binds event records to cards. Each card shows the title, a date range, the sponsor, a prefixed
 * reward, an HTML description built from several parts, and an image that Picasso loads.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import cu.obtetia.qvacall.R
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.EMEventos
import org.sufficientlysecure.htmltextview.HtmlTextView

class EventsAdapter(EventsList: List<EMEventos>):
        BaseQuickAdapter<EMEventos, BaseViewHolder>(R.layout.card_item_eventos, EventsList) {

    override fun convert(helper: BaseViewHolder, item: EMEventos) {
        helper.setText(R.id.title, item.title)
        // Dates "1/5" and "3/5" display as "1/5 --> 3/5".
        helper.setText(R.id.date, "${item.initial_date} --> ${item.end_date}")
        helper.setText(R.id.sponsor, item.sponsor)
        helper.setText(R.id.rewuard, "Premio: ${item.reward}")
        val icImage = helper.getView<ImageView>(R.id.icImage)
        // The fold joins the text of each description part in order with no separator. An empty
        // list yields "".
        helper.getView<HtmlTextView>(R.id.desc).setHtml (item.description
                .fold ("", {
                    acc, ritem ->
                    acc + ritem.text
                }))
        // Picasso loads the image asynchronously into the row's ImageView.
        Picasso.with(helper.itemView.context).load(item.image).into(icImage)
    }
}
