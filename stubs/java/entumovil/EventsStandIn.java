// Stands in for the events listing of the carrier's content service (VolleyRequestServices), which can't
// be reached here. Written from what EMEventsDetailsActivity stores and reads back (a JSON array of
// EMEventos: id, title, image, sponsor, reward, initial_date, end_date and description blocks of image,
// hyperlink, type and text): GET /api/paticipativos/listado/ answers the events that a test adds. It keeps
// no images: each event's image address is on this server and answers 404.
// VolleyRequestServices reaches it through the setting entumovil.site = url().
package entumovil;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.FormServer;

public class EventsStandIn extends FormServer {

    private final JSONArray events = new JSONArray();

    public EventsStandIn() throws IOException {
    }

    /** An event with one text block; dates as yyyy-MM-dd. */
    public synchronized void addEvent(String title, String sponsor, String reward, String from, String to,
                                      String text) throws JSONException {
        int id = events.length() + 1;
        JSONObject block = new JSONObject().put("image", "").put("hyperlink", new JSONArray())
                .put("type", "text").put("text", text);
        events.put(new JSONObject().put("id", id).put("title", title).put("image", url() + "/images/" + id + ".png")
                .put("sponsor", sponsor).put("reward", reward).put("initial_date", from).put("end_date", to)
                .put("description", new JSONArray().put(block)));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/api/paticipativos/listado/"))
            send(exchange, 200, "application/json; charset=UTF-8", events.toString().getBytes(StandardCharsets.UTF_8));
        else
            sendHtml(exchange, 404, "Not found");
    }
}
