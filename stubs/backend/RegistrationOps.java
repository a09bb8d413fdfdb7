/*
 * Part of the backend stand-in (see Backend): registration of a parent with the baby, the invitation
 * of the other parent, and binding the baby to a kindergarten class. The binding state lives on the
 * child's row: bindstate "none", "applied" (waiting for the teacher) or "approved".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

final class RegistrationOps {

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.parent.parentreg.SaveParentBabyService", args -> {
            JSONObject in = args.getJSONObject(0);
            JSONObject reply = new JSONObject();
            String phone = in.getString("pcellphone");
            JSONObject captcha = state.find("captchas", "phone", phone);
            if (captcha == null || !captcha.getString("code").equals(in.getString("code"))) {
                return new JSONArray().put(reply.put("coderesult", "error"));
            }
            if (state.find("parents", "phone", phone) != null) {
                return new JSONArray().put(reply.put("cellonly", "false"));
            }
            if (state.find("parents", "nickname", in.getString("pnikename")) != null) {
                return new JSONArray().put(reply.put("nikeresult", "false"));
            }
            state.remove("captchas", "phone", phone);
            String childId = state.nextId();
            state.table("children").put(new JSONObject().put("id", childId).put("name", in.getString("bname"))
                    .put("birthday", in.getString("bbirthday")).put("sex", in.getString("bsex"))
                    .put("classid", "").put("bindstate", "none").put("photo", ""));
            state.table("parents").put(new JSONObject().put("id", phone).put("pkey", state.nextId()).put("phone", phone)
                    .put("password", in.getString("ppassword")).put("name", in.getString("username"))
                    .put("nickname", in.getString("pnikename")).put("sex", in.getString("psex"))
                    .put("childid", childId).put("photo", "").put("email", "").put("active", true));
            return new JSONArray().put(reply.put("puuid", phone).put("buuid", childId));
        });
        // The invited parent is told the password by text message, and activates at the first login.
        backend.op("com.telnorix.parent.parentreg.SaveInvivationParentService", args -> {
            JSONObject in = args.getJSONObject(0);
            String phone = in.getString("cellphone");
            if (state.find("parents", "phone", phone) != null) {
                return new JSONArray().put(new JSONObject().put("cellonly", "false"));
            }
            String password = String.format("%06d", new Random().nextInt(1000000));
            state.table("parents").put(new JSONObject().put("id", phone).put("pkey", state.nextId()).put("phone", phone)
                    .put("password", password).put("name", in.getString("inviationname")).put("nickname", "")
                    .put("sex", in.getString("sex")).put("childid", in.getString("buuid")).put("photo", "")
                    .put("email", "").put("active", false));
            System.out.println("backend: text message to " + phone + ": 密码 " + password);
            return new JSONArray().put(new JSONObject().put("cellonly", ""));
        });
        backend.op("com.telnorix.parent.parentreg.QuerySchoolService", args -> {
            JSONObject in = args.getJSONObject(0);
            String name = in.getString("schoolname");
            JSONArray reply = new JSONArray();
            JSONArray schools = state.table("schools");
            for (int i = 0; i < schools.length(); i++) {
                JSONObject school = schools.getJSONObject(i);
                if (name.isEmpty() ? school.getString("prefectureid").equals(in.getString("prefectureid"))
                        : school.getString("name").contains(name)) {
                    reply.put(new JSONObject().put("ID", school.getString("id")).put("NAME", school.getString("name"))
                            .put("ADDRESS", school.getString("address")));
                }
            }
            return reply;
        });
        backend.op("com.telnorix.parent.parentreg.QueryClassService", args -> {
            JSONArray classes = state.findAll("classes", "schoolid", args.getJSONObject(0).getString("schoolid"));
            JSONArray reply = new JSONArray();
            for (int i = 0; i < classes.length(); i++) {
                JSONObject klass = classes.getJSONObject(i);
                reply.put(new JSONObject().put("ID", klass.getString("id")).put("NAME", klass.getString("name")));
            }
            return reply;
        });
        backend.op("com.telnorix.parent.parentreg.SaveBindSchoolClassService", args -> {
            JSONObject in = args.getJSONObject(0);
            JSONObject child = child(state, in.getString("pid"));
            if (child == null || state.find("classes", "id", in.getString("cid")) == null) {
                return new JSONArray().put("0");
            }
            child.put("classid", in.getString("cid")).put("bindstate", "applied");
            return new JSONArray().put("1");
        });
        // "2": withdrawn, "1": already approved, "0": nothing to withdraw.
        backend.op("com.telnorix.parent.parentreg.RevokeClassService", args -> {
            JSONObject child = child(state, args.getJSONObject(0).getString("parentid"));
            String bindstate = child == null ? "none" : child.getString("bindstate");
            if ("approved".equals(bindstate)) {
                return new JSONArray().put("1");
            }
            if (!"applied".equals(bindstate)) {
                return new JSONArray().put("0");
            }
            child.put("classid", "").put("bindstate", "none");
            return new JSONArray().put("2");
        });
        // The app routes on which keys the record holds: a pending application, a bound class, or
        // only the parent's id (not bound).
        backend.op("com.telnorix.parent.parentreg.TrunToBindResult", args -> {
            String parentId = args.getJSONObject(0).getString("parentid");
            JSONObject child = child(state, parentId);
            if (child == null) {
                return new JSONArray();
            }
            JSONObject klass = state.find("classes", "id", child.getString("classid"));
            JSONObject record = new JSONObject();
            if (klass == null || "none".equals(child.getString("bindstate"))) {
                record.put("PARENTID", parentId);
            } else {
                JSONObject school = state.find("schools", "id", klass.getString("schoolid"));
                record.put("ORGNAME", school.getString("name")).put("CLASSID", klass.getString("id"))
                        .put("CLASSNAME", klass.getString("name"));
                if ("applied".equals(child.getString("bindstate"))) {
                    record.put("ADDRESS", school.getString("address")).put("PARENTID", parentId);
                } else {
                    record.put("ORGID", school.getString("id"));
                }
            }
            return new JSONArray().put(record);
        });
    }

    /** The child of the parent with that id, or with that pkey (the puuid that TurnToBindResult and MyReceiver
     * hand on for binding), or null. */
    private static JSONObject child(State state, String parentId) {
        JSONObject parent = state.find("parents", "id", parentId);
        parent = parent != null ? parent : state.find("parents", "pkey", parentId);
        return parent == null ? null : state.find("children", "id", parent.optString("childid"));
    }
}
