// Stand-in for the app's own server, which can't be had: okhttp's MockWebServer on this machine,
// answering the app's three requests from the JSON files in stubs/data (the address "{base}" in
// them becomes the server's own), and serving the image files there under /images/.
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ApiServer {
    public final MockWebServer server = new MockWebServer();

    public ApiServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                byte[] body;
                switch (path) {
                    case "/apps":
                    case "/version":
                    case "/server_config":
                        body = read(path.substring(1) + ".json");
                        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse()
                                .setHeader("Content-Type", "application/json")
                                .setBody(new String(body, StandardCharsets.UTF_8).replace("{base}", url()));
                    default:
                        body = path.startsWith("/images/") ? read(path.substring("/images/".length())) : null;
                        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse()
                                .setHeader("Content-Type", "image/png").setBody(new Buffer().write(body));
                }
            }
        });
        server.start();
        return this;
    }

    /**
     * The server's address, ending with a slash, for api.ApiClient.setBaseUrl.
     */
    public String url() {
        return server.url("/").toString();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private static byte[] read(String name) {
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
