package cu.obtetia.qvacall.coveretecsa.Phone.Requests;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JsonObjectRequest that sends its map as the request's form parameters instead of as headers.
 */
public class JsonParamsRequest extends JsonObjectRequest {
    private Map<String, String> params;

    public JsonParamsRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, new HashMap<String, String>(), listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
