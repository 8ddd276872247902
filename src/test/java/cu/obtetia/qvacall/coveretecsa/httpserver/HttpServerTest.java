package cu.obtetia.qvacall.coveretecsa.httpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    /** A port on this machine that no server listens on. */
    static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    @Test
    public void serverOnThisMachineHandsOutTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int port = freePort();
        HttpServer server = new HttpServer(context, port);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            assertEquals(200, connection.getResponseCode());
            assertEquals("application/vnd.android.package-archive", connection.getContentType());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            assertArrayEquals(Files.readAllBytes(new File(context.getPackageCodePath()).toPath()), body.toByteArray());
        } finally {
            server.stop();
        }
    }
}
