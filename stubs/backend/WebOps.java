/*
 * Part of the backend stand-in (see Backend): uploaded files. UploadTopicPicService stores a
 * picture under its folder, and every stored file is served back at its path.
 */
package backend;

import org.json.JSONArray;

import java.util.Base64;

final class WebOps {

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.common.UploadTopicPicService", args -> {
            String path = "/" + args.getString(0) + "/" + args.getString(1);
            state.files.put(path, Base64.getMimeDecoder().decode(args.getString(2)));
            return new JSONArray().put(true);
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
}
