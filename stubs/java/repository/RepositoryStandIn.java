// Stands in for the app's own repository server (NetworkChangeReceiver.repoURL), which can't be reached
// here. Written from what ConnectivityManager.VerifyUpdateFromServer1, Updater.convert,
// DownloadOtherDataService and Promo.convert send and read: the update check (POST
// /api/get_update_data.json) answers the update that a test offers, and asks for the promotions
// ("update_other_data" 1) when they were set after the client's "last_update"; /api/getwheredata.json
// answers the promotions that a test sets under "data"; the offered update's file is served at the
// address that the update names.
// The app reaches it through the setting qvacall.repo = url().
package repository;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.FormServer;

public class RepositoryStandIn extends FormServer {

    private JSONObject update;
    private String filePath;
    private byte[] file;
    private final JSONArray promotions = new JSONArray();
    private long promotionsSetAt;

    public RepositoryStandIn() throws IOException {
    }

    /** The update that the check offers: its version, its description and the file that it downloads. */
    public synchronized void offer(int version, String description, byte[] apk) throws JSONException {
        filePath = "/files/qvacall-" + version + ".apk";
        String address = url() + filePath;
        update = new JSONObject().put("version", version).put("versionreal", version).put("force", "false")
                .put("url", address).put("durl", address).put("descripcion", description).put("change_log", description);
        file = apk;
    }

    /** A promotion of the area code's province (7 La Habana, 45 Matanzas...); phones comma-separated. */
    public synchronized void addPromotion(int id, String name, String category, int province, String phones,
                                          String description) throws JSONException {
        promotions.put(new JSONObject().put("_id", "" + id).put("name", name).put("category", category)
                .put("province", province).put("phones", phones).put("description", description));
        promotionsSetAt = System.currentTimeMillis();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        try {
            if (path.equals("/api/get_update_data.json") && update != null) {
                String last = param(params, "last_update");
                boolean otherData = promotions.length() > 0 && (last.isEmpty() || Long.parseLong(last) < promotionsSetAt);
                json(exchange, new JSONObject().put("update_other_data", otherData ? 1 : 0).put("update", update));
            } else if (path.equals("/api/getwheredata.json")) {
                json(exchange, new JSONObject().put("data", promotions));
            } else if (path.equals(filePath)) {
                send(exchange, 200, "application/vnd.android.package-archive", file);
            } else {
                sendHtml(exchange, 404, "Not found");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
