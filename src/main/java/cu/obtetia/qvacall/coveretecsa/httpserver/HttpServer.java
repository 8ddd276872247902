package cu.obtetia.qvacall.coveretecsa.httpserver;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The HTTP server of the shared hotspot: it listens from the moment it is made, and hands the
 * installed app (its APK) to whoever opens any address on it, so that the app can be shared.
 */
public class HttpServer extends NanoHTTPD {

  private final Context context;

  public HttpServer(Context context, int port) throws IOException {
    super(port);
    this.context = context;
    start();
  }

  @Override
  public Response serve(IHTTPSession session) {
    File apk = new File(context.getPackageCodePath());
    try {
      Response response = newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
          new FileInputStream(apk), apk.length());
      response.addHeader("Content-Disposition", "attachment; filename=\"" + context.getPackageName() + ".apk\"");
      return response;
    } catch (FileNotFoundException e) {
      return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, e.getMessage());
    }
  }
}
