/*
 * Part of the backend stand-in (see Backend): uploaded files. UploadTopicPicService stores a
 * picture under its folder, the FileServlet stores a multipart upload (fields "path" and "file")
 * under that path, and every stored file is served back at its path.
 */
package backend;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class WebOps {

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.common.UploadTopicPicService", args -> {
            String path = "/" + args.getString(0) + "/" + args.getString(1);
            state.files.put(path, Base64.getMimeDecoder().decode(args.getString(2)));
            return new JSONArray().put(true);
        });
        backend.path("/FileServlet", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = multipart(Backend.body(exchange), type.substring(type.indexOf("boundary=") + 9));
            String dir = fields.get("path");
            String path = new String(((dir.endsWith("/") ? dir : dir + "/") + fields.get("filename"))
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            state.files.put(path, fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
            Backend.send(exchange, 200, "text/plain", path.getBytes(StandardCharsets.UTF_8));
        });
        backend.path("/", exchange -> {
            byte[] data = state.files.get(exchange.getRequestURI().getPath());
            if (data == null) {
                Backend.send(exchange, 404, "text/plain", "not found".getBytes());
            } else {
                Backend.send(exchange, 200, "application/octet-stream", data);
            }
        });
    }

    /** The parts of a multipart/form-data body by name, as ISO-8859-1 text, and the file's name as "filename". */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> fields = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("\r\n--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fields.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            }
            fields.put(name, part.substring(end + 4));
        }
        return fields;
    }
}
