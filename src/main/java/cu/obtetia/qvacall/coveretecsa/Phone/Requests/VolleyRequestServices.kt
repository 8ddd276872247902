/*
 * Runs one HTTP GET through Volley inside an IntentService and returns the outcome through a
 * ResultReceiver. Callers use start, which wraps their listener in a VolleyRequestReceiver and
 * puts it in the intent. onHandleIntent reads it back and queues the request for the
 * VOLLEY_REQUEST action. The response body goes back as a string with the success code under the
 * result key, and a Volley error goes back with the failure code under the exception key. The
 * companion keeps one RequestQueue and reuses it for later intents.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Requests

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

import cu.obtetia.qvacall.coveretecsa.UI.callbacks.OnEventsResponseListener

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import org.json.JSONException

/**
 * IntentService implementation for making http requests using Volley
 */
class VolleyRequestServices : IntentService("WebRequestServices") {


    private enum class ExtraKey {
        RESULT_RECEIVER
    }

    private enum class RequestAction {
        VOLLEY_REQUEST
    }

    companion object {
        private var retryLimit = 10
        private var requestQueue: RequestQueue? = null
        fun start(
                context: Context,
                resultReceiverCallBack: OnEventsResponseListener) {
            val resultReceiver = VolleyRequestReceiver(Handler(context.mainLooper))
            resultReceiver.setListener(resultReceiverCallBack)
            val intent = Intent(context, VolleyRequestServices::class.java)
            intent.action = RequestAction.VOLLEY_REQUEST.name
            intent.putExtra(ExtraKey.RESULT_RECEIVER.name, resultReceiver)
            context.startService(intent)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // A null intent or a missing extra throws TypeCastException, so the service must be
        // started with an intent built by start.
        val receiver = intent?.getParcelableExtra<ResultReceiver>(ExtraKey.RESULT_RECEIVER.name)
                ?: throw TypeCastException("null cannot be cast to non-null type android.os.ResultReceiver")
        // Any other action is ignored, and nothing is sent back to the receiver.
        if (intent.action == RequestAction.VOLLEY_REQUEST.name) {
            requestList(receiver)
        }
    }

    private fun requestList(receiver: ResultReceiver) {
        // A system property can override the base address, and the path is appended to it
        // unchanged.
        val url = System.getProperty("entumovil.site", "https://www.entumovil.cu") + "/api/paticipativos/listado/"
        // The queue is created on the first request and stored, so later intents share it.
        val queue = requestQueue ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }
        // The same url is passed twice: once for the request's own field and once as the address
        // Volley fetches.
        queue.add(WebStringRequest(
                url,
                receiver,
                Request.Method.GET,
                url, ResponseListener<String>(receiver), Response.ErrorListener { error ->
                    // A failed request reaches the caller too, with the failure code and the error.
                    receiver.send(VolleyRequestReceiver.getFailureCode(),
                            Bundle().apply { putSerializable(VolleyRequestReceiver.getExceptionKey(), error) })
                }))
    }

    /**
     * The type parameter T is not used, because the listener is fixed to String responses.
     */
    private class ResponseListener<T>(private val receiver: ResultReceiver) : Response.Listener<String> {
        override fun onResponse(response: String?) {
            deliverResponse(response)
        }

        /**
         * A null response is still sent with the success code, with null stored under the result
         * key.
         */
        fun deliverResponse(response: String?) {
            val bundle = Bundle()
            bundle.putSerializable(VolleyRequestReceiver.getResultKey(), response)
            receiver.send(VolleyRequestReceiver.getSuccessCode(), bundle)
        }
    }

    /**
     * A StringRequest that keeps the receiver and url, and replaces the parsing step.
     */
    private class WebStringRequest : StringRequest {
        private val receiver: ResultReceiver
        private val url: String

        internal constructor(
                url: String,
                receiver: ResultReceiver,
                method: Int,
                url1: String?,
                listener: Response.Listener<String>?,
                errorListener: Response.ErrorListener?
        ) : super(
                method,
                url1,
                listener,
                errorListener
        ) {
            this.receiver = receiver
            this.url = url
        }

        override fun parseNetworkResponse(
                response: NetworkResponse
        ): Response<String?> {
            // Decodes the raw bytes as UTF-8 whatever charset the headers state, and builds the
            // cache entry from the response headers.
            return try {
                val jsonString: String = String(
                        response.data,
                        Charset.forName("UTF-8"))
                Response.success(
                        jsonString,
                        HttpHeaderParser.parseCacheHeaders(response)
                )
            } catch (e: UnsupportedEncodingException) {
                Response.error(ParseError(e))
            } catch (e: JSONException) {
                Response.error(ParseError(e))
            }
        }

    }

    object NoOpErrorListener: Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            // NO-OP
        }

    }

}
