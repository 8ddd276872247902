/*
 * Holds one event record: its id, descriptive fields, start and end dates, and a list of
 * description blocks.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model

data class EMEventos (
    var id: Int,
    var description: java.util.ArrayList<EMEventosDesc>,
    var title: String,
    var image: String,
    var sponsor: String,
    var reward: String,
    var initial_date: String,
    var end_date: String
)
