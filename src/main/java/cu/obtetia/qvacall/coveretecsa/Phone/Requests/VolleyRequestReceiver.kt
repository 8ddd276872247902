/*
 * Passes results sent through a ResultReceiver on to one OnEventsResponseListener, and holds the
 * result codes and bundle keys that the sender and the listener share.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Requests

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import cu.obtetia.qvacall.coveretecsa.UI.callbacks.OnEventsResponseListener

/**
 * helper class to keep track of callbacks and handle results
 */
class VolleyRequestReceiver(handler: Handler) : ResultReceiver(handler) {

    /**
     * Must be set through setListener before any result arrives, or the lateinit read in
     * onReceiveResult throws.
     */
    private lateinit var mlistener: OnEventsResponseListener

    fun setListener(listener: OnEventsResponseListener) {
        this.mlistener = listener
    }

    /**
     * Runs on the Handler given to the constructor, which VolleyRequestServices.start builds on
     * the main looper.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        mlistener.onResponse(resultCode, resultData)
    }

    companion object {

        private const val SUCCESS_CODE = 1100
        private const val FAILURE_CODE = 666

        private const val EXCEPTION_KEY = "exception"
        private const val RESULT_KEY = "result"

        /**
         * Success results carry the response under the result key, and failures carry the error
         * under the exception key.
         */
        fun getSuccessCode() = SUCCESS_CODE
        fun getResultKey() = RESULT_KEY
        fun getFailureCode() = FAILURE_CODE
        fun getExceptionKey() = EXCEPTION_KEY
    }

}
