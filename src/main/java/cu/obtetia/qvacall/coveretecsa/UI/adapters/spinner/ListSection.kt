/*
 * Row model for OperationIcons: header rows carry a title and a more flag, while content rows wrap
 * one Operation and leave more false.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner

import com.chad.library.adapter.base.entity.SectionEntity

import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Operation

class ListSection : SectionEntity<Operation> {
        var more: Boolean = false
            private set

        constructor(isHeader: Boolean, header: String, more: Boolean) : super(isHeader, header) {
            this.more = more
        }

        constructor(t: Operation) : super(t)
    }
