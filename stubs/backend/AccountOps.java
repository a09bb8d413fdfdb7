/*
 * Part of the backend stand-in (see Backend): accounts. LoginService answers a parent's phone and
 * password with the ";"-separated login record that UserInfo.saveUserInfo reads.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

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
    }

    /** The login record: pkey;username;userid;orgid;orgname;email;adminid;staffno;sex;course;photopath;
     * userclass;postid;postname;roleobject(class id);password;serverAddress;welcomeWord;classname;studentid */
    static String record(State state, JSONObject parent) {
        boolean active = parent.optBoolean("active", true);
        JSONObject child = state.find("children", "id", parent.optString("childid"));
        JSONObject klass = child != null && "approved".equals(child.optString("bindstate"))
                ? state.find("classes", "id", child.optString("classid")) : null;
        JSONObject school = klass == null ? null : state.find("schools", "id", klass.getString("schoolid"));
        String[] fields = {
                parent.getString("pkey"), parent.optString("nickname"), parent.getString("id"),
                school == null ? "" : school.getString("id"), school == null ? "" : school.getString("name"),
                parent.optString("email"), "", "", parent.optString("sex"), "", parent.optString("photo"),
                "2", "", "", klass == null ? "" : klass.getString("id"), parent.getString("password"),
                "http://service.example", "", klass == null ? "" : klass.getString("name"),
                active && child != null ? child.getString("id") : ""};
        return String.join(";", fields);
    }
}
