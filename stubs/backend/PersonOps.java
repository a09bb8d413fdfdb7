/*
 * Part of the backend stand-in (see Backend): the person center. PersonalCenterService answers a
 * pkey with the family (father "1", mother "2", baby, class); the Modify operations update the
 * parents and children rows in place. Photos are the uploaded files' addresses.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PersonOps {

    static final String FILES = "http://files.example/";

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.parent.personcenter.PersonalCenterService", args -> {
            JSONObject parent = state.find("parents", "pkey", args.getString(0));
            if (parent == null) {
                return new JSONArray();
            }
            JSONObject info = new JSONObject();
            JSONObject child = state.find("children", "id", parent.optString("childid"));
            if (child != null) {
                JSONArray parents = state.findAll("parents", "childid", child.getString("id"));
                for (int i = 0; i < parents.length(); i++) {
                    JSONObject p = parents.getJSONObject(i);
                    info.put(p.optString("sex"), new JSONObject().put("PARENTID", p.getString("id"))
                            .put("PARENTNAME", p.optString("name")).put("USERNAME", p.optString("nickname"))
                            .put("PHOTOPATH", p.optString("photo")));
                }
                info.put("baby", new JSONObject().put("STUDENTID", child.getString("id"))
                        .put("STUDENTNAME", child.optString("name")).put("BIRTHDAY", child.optString("birthday"))
                        .put("SEX", child.optString("sex")).put("PHOTOPATH", child.optString("photo")));
                JSONObject klass = "approved".equals(child.optString("bindstate"))
                        ? state.find("classes", "id", child.optString("classid")) : null;
                if (klass != null) {
                    JSONObject school = state.find("schools", "id", klass.getString("schoolid"));
                    info.put("class", new JSONObject().put("CLASSID", klass.getString("id"))
                            .put("CLASSNAME", klass.getString("name"))
                            .put("ORGID", school.getString("id")).put("ORGNAME", school.getString("name")));
                }
            }
            return new JSONArray().put(info);
        });
        backend.op("com.telnorix.parent.personcenter.ModifyParentInfo", args -> {
            JSONObject parent = state.find("parents", "id", args.getString(0));
            if (parent == null) {
                return new JSONArray().put(0);
            }
            JSONObject owner = state.find("parents", "nickname", args.getString(1));
            if (owner != null && owner != parent) {
                return new JSONArray().put(-1);
            }
            parent.put("nickname", args.getString(1));
            return new JSONArray().put(1);
        });
        backend.op("com.telnorix.parent.personcenter.ModifyParentPhoto", args -> setPhoto(state, "parents", args));
        backend.op("com.telnorix.parent.personcenter.ModifyBabyInfo", args -> {
            JSONObject child = state.find("children", "id", args.getString(0));
            if (child == null) {
                return new JSONArray().put(0);
            }
            child.put("name", args.getString(1)).put("birthday", args.getString(2)).put("sex", args.getString(3));
            return new JSONArray().put(1);
        });
        backend.op("com.telnorix.parent.personcenter.ModifyBabyPhoto", args -> setPhoto(state, "children", args));
    }

    /** [id, uploaded path]: the row's photo becomes the file's address; 1 when stored, else 0. */
    private static JSONArray setPhoto(State state, String table, JSONArray args) throws JSONException {
        JSONObject row = state.find(table, "id", args.getString(0));
        if (row == null || !state.files.containsKey("/" + args.getString(1))) {
            return new JSONArray().put(0);
        }
        row.put("photo", FILES + args.getString(1));
        return new JSONArray().put(1);
    }
}
