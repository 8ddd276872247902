/*
 * Wraps one SessionInfo snapshot as a leaf row of the session list, and reports the call type so
 * the adapter picks its layout.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapter.item

import com.obtetia.qvacall.qvacall_core.session.SessionInfo

class CallItem(var data: SessionInfo): com.chad.library.adapter.base.entity.AbstractExpandableItem<SessionInfo>(), com.chad.library.adapter.base.entity.MultiItemEntity {

    override fun getItemType(): Int = SessionAdapter.getTypeCall()
}
