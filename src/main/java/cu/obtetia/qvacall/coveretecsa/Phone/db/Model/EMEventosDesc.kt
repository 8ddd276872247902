/*
 * Holds one description block of an event: type, text, image and links.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model

data class EMEventosDesc(
        var image: String,
        var hyperlink: java.util.ArrayList<Links>,
        var type: String,
        var text: String
)
