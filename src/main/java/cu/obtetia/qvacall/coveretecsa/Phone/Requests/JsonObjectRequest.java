/*
 * Sends a Volley request that decodes the response body as text, using the charset named in the
 * response headers, and parses it into a JSONObject for the listener given at construction.
 * Decoding or JSON failures become ParseError results, which Volley routes to the error listener.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends Request {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> headers;

    @Override
    protected void deliverResponse(Object response) {
        // Volley passes here only what parseNetworkResponse returned as a success, and that is
        // always a JSONObject, so the cast holds.
        notifyListener((JSONObject)response);
    }

    public JsonObjectRequest(int method, String url, Map<String, String> _headers, Response.Listener<JSONObject> _listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = _listener;
        this.headers = _headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The same map object given to the constructor is returned on each call, so changes the
        // caller makes to it later show up in any later send.
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            // The cache entry comes from the response's own caching headers.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    protected void notifyListener(JSONObject obj) {
        listener.onResponse(obj);
    }

}
