/*
 * Callback contract through which contact rows report taps, swipe resets and chosen actions.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler

interface ContactSwipeListener {
    fun onSwipeReset()
    fun onActionSelected(action: ContactAction, position: Int)
    fun onClick(position: Int)
}
