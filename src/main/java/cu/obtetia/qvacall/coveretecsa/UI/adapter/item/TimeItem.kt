package cu.obtetia.qvacall.coveretecsa.UI.adapter.item

class TimeItem(val time:String) : com.chad.library.a.a.b.a_2<SessionItem>(), com.chad.library.adapter.base.entity.MultiItemEntity {
    /**
     * Reports the header view type, which selects the header layout registered in the adapter.
     */
    override fun getItemType(): Int = SessionAdapter.getTypeHeader()
}
