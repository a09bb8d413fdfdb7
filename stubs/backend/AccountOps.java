/*
 * Part of the backend stand-in (see Backend): accounts. LoginService answers a parent's phone and
 * password with the ";"-separated login record that UserInfo.saveUserInfo reads; then the password
 * reset, the activation of an invited parent, the app's version and package, and push messages.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;


final class AccountOps {

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.common.LoginService", args -> {
            JSONObject parent = state.find("parents", "phone", args.getString(0));
            if (parent == null || !parent.getString("password").equals(args.getString(1))) {
                return new JSONArray();
            }
            return new JSONArray().put(record(state, parent));
        });
        // [phone, "2"] before registering (the phone must be free), [phone, "4"] before a password
        // reset (it must be registered): "2" refuses, "1" sends. The code goes to the log in place
        // of the text message and is kept in "captchas".
        backend.op("com.telnorix.common.SendCaptchaService", args -> {
            String phone = args.getString(0);
            boolean registered = state.find("parents", "phone", phone) != null;
            if (registered != "4".equals(args.getString(1))) {
                return new JSONArray().put("2");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            state.remove("captchas", "phone", phone);
            state.table("captchas").put(new JSONObject().put("phone", phone).put("code", code));
            System.out.println("backend: text message to " + phone + ": 验证码 " + code);
            return new JSONArray().put("1");
        });
        backend.op("com.telnorix.common.ResetPasswordService", args -> {
            JSONObject parent = state.find("parents", "phone", args.getString(0));
            JSONObject captcha = state.find("captchas", "phone", args.getString(0));
            if (parent == null) {
                return new JSONArray().put(0);
            }
            if (captcha == null || !captcha.getString("code").equals(args.getString(2))) {
                return new JSONArray().put(-1);
            }
            state.remove("captchas", "phone", args.getString(0));
            parent.put("password", args.getString(1));
            return new JSONArray().put(1);
        });
        backend.op("com.telnorix.parent.personcenter.PerfectInfoService", args -> {
            JSONObject parent = state.find("parents", "pkey", args.getString(0));
            if (parent == null) {
                return new JSONArray();
            }
            JSONObject child = state.find("children", "id", parent.optString("childid"));
            JSONObject klass = child == null ? null : state.find("classes", "id", child.optString("classid"));
            JSONObject school = klass == null ? null : state.find("schools", "id", klass.getString("schoolid"));
            JSONObject teacher = klass == null ? null : state.find("teachers", "id", klass.getString("teacherid"));
            return new JSONArray().put(new JSONObject().put("CLASSID", klass == null ? "" : klass.getString("id"))
                    .put("PARENTNAME", parent.optString("name")).put("CLASSNAME", klass == null ? "" : klass.getString("name"))
                    .put("ORGNAME", school == null ? "" : school.getString("name"))
                    .put("USERNAME", teacher == null ? "" : teacher.getString("name")));
        });
        // Activates an invited parent: the parent's names and the baby's details are saved.
        backend.op("com.telnorix.parent.parentreg.ParentActiveService", args -> {
            JSONObject in = args.getJSONObject(0);
            JSONObject parent = state.find("parents", "pkey", in.getString("parentid"));
            if (parent == null) {
                return new JSONArray().put("FAILED");
            }
            JSONObject same = state.find("parents", "nickname", in.getString("pnikename"));
            if (same != null && same != parent) {
                return new JSONArray().put("NIKENAME REPEAT");
            }
            JSONObject child = state.find("children", "id", parent.optString("childid"));
            if (child == null) {
                String classId = in.optString("classid");
                child = new JSONObject().put("id", state.nextId()).put("classid", classId)
                        .put("bindstate", classId.isEmpty() ? "none" : "approved").put("photo", "");
                state.table("children").put(child);
                parent.put("childid", child.getString("id"));
            }
            child.put("name", in.getString("bname")).put("birthday", in.getString("bbirthday")).put("sex", in.getString("bsex"));
            parent.put("name", in.getString("pname")).put("nickname", in.getString("pnikename"))
                    .put("sex", in.getString("psex")).put("active", true);
            return new JSONArray().put("SUCCESS");
        });
        // [app type] → the current version of that app ("appversions"); its package is served at its url.
        backend.op("com.telnorix.common.CheckVersionService", args -> {
            JSONObject app = state.find("appversions", "type", args.get(0));
            return app == null ? new JSONArray() : new JSONArray().put(app);
        });
        JSONArray apps = state.table("appversions");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            state.files.put(URI.create(app.optString("url")).getPath(),
                    ("stand-in package of " + app.optString("appname") + " " + app.optString("versionname"))
                            .getBytes(StandardCharsets.UTF_8));
        }
        // Version.getProjectInfo at /axis2/services/RedXml: [can0 project id, can1 server tag].
        backend.op("getProjectInfo", args -> {
            JSONArray reply = new JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.getString("project").equals(args.getString(0)) && app.getString("server").equals(args.getString(1))) {
                    reply.put(app);
                }
            }
            return reply;
        });
        // Both delete addresses of a push message: ?msgid=&userid= (MyReceiver) and ?id= (NotifiMessageActivity).
        backend.path("/phone/deleteMessage.action", exchange -> {
            Map<String, String> q = Backend.query(exchange);
            JSONArray messages = state.table("messages");
            int removed = 0;
            for (int i = messages.length() - 1; i >= 0; i--) {
                JSONObject m = messages.optJSONObject(i);
                if (q.containsKey("id") ? m.optString("pushid").equals(q.get("id"))
                        : m.optString("pushid").equals(q.get("msgid")) && m.optString("userid").equals(q.get("userid"))) {
                    messages.remove(i);
                    removed++;
                }
            }
            Backend.send(exchange, 200, "text/json", ("{\"result\":" + (removed > 0) + "}").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The login record: pkey;username;userid;orgid;orgname;email;adminid;staffno;sex;course;photopath;
     * userclass;postid(the parent's slot: 1 father, 2 mother);postname;roleobject(class id);password;serverAddress;welcomeWord;classname;studentid */
    static String record(State state, JSONObject parent) throws JSONException {
        boolean active = parent.optBoolean("active", true);
        JSONObject child = state.find("children", "id", parent.optString("childid"));
        JSONObject klass = child != null && "approved".equals(child.optString("bindstate"))
                ? state.find("classes", "id", child.optString("classid")) : null;
        JSONObject school = klass == null ? null : state.find("schools", "id", klass.getString("schoolid"));
        String[] fields = {
                parent.getString("pkey"), parent.optString("nickname"), parent.getString("id"),
                school == null ? "" : school.getString("id"), school == null ? "" : school.getString("name"),
                parent.optString("email"), "", "", parent.optString("sex"), "", parent.optString("photo"),
                "2", parent.optString("sex"), "", klass == null ? "" : klass.getString("id"), parent.getString("password"),
                "http://service.example", "", klass == null ? "" : klass.getString("name"),
                active && child != null ? child.getString("id") : ""};
        return String.join(";", fields);
    }
}
