/*
 * Wraps a CubacelSession as an expandable list row whose children are CallItems, and reports the
 * session type for layout selection.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapter.item

import com.obtetia.qvacall.qvacall_core.session.CubacelSession

class SessionItem(var session: CubacelSession): com.chad.library.adapter.base.entity.AbstractExpandableItem<CallItem>(), com.chad.library.adapter.base.entity.MultiItemEntity {

    override fun getItemType(): Int = SessionAdapter.getTypeSession()
}
