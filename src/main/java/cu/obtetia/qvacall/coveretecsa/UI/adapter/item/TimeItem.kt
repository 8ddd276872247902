/*
 * Expandable header row for a time label; it groups SessionItems and reports the header type.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapter.item

class TimeItem(val time:String) : com.chad.library.adapter.base.entity.AbstractExpandableItem<SessionItem>(), com.chad.library.adapter.base.entity.MultiItemEntity {
    override fun getItemType(): Int = SessionAdapter.getTypeHeader()
}
