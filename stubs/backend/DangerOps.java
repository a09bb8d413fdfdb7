/*
 * Part of the backend stand-in (see Backend): hazard reports. Parents report hazards with their
 * pictures and list their reports by state; the teacher app's identification and rectification
 * (table hrectify, keyed by a report's GID) come from the seed.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

final class DangerOps {

    static final int PAGE_SIZE = 5;
    static final String HOST = "http://admin.example";
    /** HTYPE of the reports of list type 1 (unhandled), 2 (rectified) and 3 (not a hazard). */
    static final String[] HTYPES = {"0", "1", "4"};

    static void register(Backend backend) {
        State state = backend.state;
        JSONArray reports = state.table("hdangers");
        for (int i = 0; i < reports.length(); i++) {
            for (String path : urls(reports.optJSONObject(i).optJSONArray("FILES"), null)) {
                picture(state, path.substring(HOST.length()));
            }
        }
        JSONArray rectifications = state.table("hrectify");
        for (int i = 0; i < rectifications.length(); i++) {
            for (String path : urls(rectifications.optJSONObject(i).optJSONArray("GIDFILES"), "RIDFILEPATH")) {
                path = path.substring(HOST.length());
                picture(state, path);
                picture(state, path.substring(0, path.length() - 4) + "_thumb" + path.substring(path.length() - 4));
            }
        }
        backend.op("com.telnorix.common.hdanger.SelecthDangerDiscService", args -> {
            String htype = HTYPES[args.getInt(0) - 1];
            int page = args.getInt(1);
            String timestamp = args.getString(2).isEmpty() ? now() : args.getString(2);
            List<JSONObject> rows = new ArrayList<>();
            JSONArray mine = state.findAll("hdangers", "USERID", args.getString(3));
            for (int i = 0; i < mine.length(); i++) {
                JSONObject row = mine.getJSONObject(i);
                if (row.getString("HTYPE").equals(htype) && row.getString("TIME").compareTo(timestamp) <= 0) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> {
                int byTime = b.optString("TIME").compareTo(a.optString("TIME"));
                return byTime != 0 ? byTime : Long.compare(b.optLong("HID"), a.optLong("HID"));
            });
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
                JSONObject row = new JSONObject(rows.get(i).toString());
                JSONArray files = new JSONArray();
                for (String url : urls((JSONArray) row.remove("FILES"), null)) {
                    files.put(new JSONObject().put("FILEPATH", url));
                }
                data.put(row.put("FILE", files));
            }
            return new JSONArray().put(new JSONObject().put("datacount", String.valueOf(rows.size()))
                    .put("timestamp", timestamp).put("data", data));
        });
        backend.op("com.telnorix.common.hdanger.AddhDangerService", args -> {
            String hid = state.nextId();
            JSONArray files = new JSONArray();
            for (String path : args.getString(4).split(",")) {
                if (!path.isEmpty()) {
                    files.put(path);
                }
            }
            state.table("hdangers").put(new JSONObject().put("HID", hid).put("CONTENTID", args.getString(0))
                    .put("ORGID", args.getString(1)).put("USERID", args.getString(2)).put("HCONTENT", args.getString(3))
                    .put("FILES", files).put("SOURCE", args.optString(5)).put("HTYPE", HTYPES[0])
                    .put("TIME", now()).put("AREANAME", "").put("HTYPENAME", "").put("REASON", "").put("GID", ""));
            return new JSONArray().put(hid);
        });
        backend.op("com.telnorix.teacher.hiddenRectify.HiddenRectifiedAction", args ->
                reply(state.findAll("hrectify", "GID", args.getJSONObject(0).getString("gid"))));
        backend.op("com.telnorix.teacher.hiddenRectify.QueryDangerFindDetailService", args -> {
            JSONObject report = state.find("hdangers", "HID", args.getJSONObject(0).optString("id"));
            if (report == null) {
                return new JSONArray().put(new JSONObject().put("errcode", "100001"));
            }
            JSONObject finder = state.find("parents", "pkey", report.getString("USERID"));
            JSONObject rectify = state.find("hrectify", "GID", report.getString("GID"));
            JSONObject detail = new JSONObject().put("FINDDATETIME", report.getString("TIME"))
                    .put("FINDCONTENT", report.getString("HCONTENT"))
                    .put("FINDER", finder == null ? "" : finder.optString("nickname"))
                    .put("FINDIMAGES", String.join(",", urls(report.getJSONArray("FILES"), null))).put("TYPE", report.getString("HTYPE"))
                    .put("REASON", report.getString("REASON"));
            if (rectify == null) {
                rectify = new JSONObject().put("GIDFILES", new JSONArray());
            }
            detail.put("DANGERTYPE", rectify.optString("HTNAME")).put("RECTNAMES", rectify.optString("RESPONUSERNAME"))
                    .put("RECTDATE", rectify.optString("GDATETIME")).put("RECTDESC", rectify.optString("GRECORD"))
                    .put("RECTIMAGES", String.join(",", urls(rectify.getJSONArray("GIDFILES"), "RIDFILEPATH")));
            return reply(new JSONArray().put(detail));
        });
    }

    /** The hiddenRectify services' reply: errcode "0" and the rows as text. */
    private static JSONArray reply(JSONArray rows) throws JSONException {
        return new JSONArray().put(new JSONObject().put("errcode", "0").put("resp", rows.toString()));
    }

    /** The URLs of stored files: the paths a report keeps ("SAFE_.../a.jpg"), or the key's
     * absolute paths ("/SAFE_.../a.jpg") of a rectification's file objects. */
    private static List<String> urls(JSONArray files, String key) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            urls.add(key == null ? HOST + "/" + files.optString(i) : HOST + files.optJSONObject(i).optString(key));
        }
        return urls;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Stores a small picture at path, as the teacher app's uploads would have. */
    private static void picture(State state, String path) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0xE65100);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        state.files.put(path, out.toByteArray());
    }
}
