/*
 * Holds one hyperlink as its display text and target link.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model

data class Links(
        var text: String,
        var link: String
)
