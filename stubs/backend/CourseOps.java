/*
 * Part of the backend stand-in (see Backend): the baby timetable and the class members. The school
 * terms and the courses (one row per class, term, weekday, half-day MN and lesson NODEBNUM) are in
 * stubs/seed/course.json; a child is a member of its classid when its bindstate is "approved", and
 * applies to it with "applied".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class CourseOps {

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.parent.badaycourse.GetWeekDateService", args -> {
            LocalDate today = LocalDate.now();
            JSONObject term = term(state, today);
            int day = today.getDayOfWeek().getValue();
            return new JSONArray().put(new JSONObject().put("currentDay", String.valueOf(day > 5 ? 1 : day))
                    .put("year", term.getString("year")).put("semester", term.getString("semester"))
                    .put("currentdate", today.toString()));
        });
        backend.op("com.telnorix.parent.badaycourse.QueryBabyCourseService", args -> {
            JSONObject q = args.getJSONObject(0);
            return new JSONArray(day(state, q.optString("classid"), q.optString("year"), q.optString("semeaster"),
                    q.optString("week")));
        });
        backend.op("com.telnorix.parent.badaycourse.AddBabyCourseService", args -> {
            JSONObject head = args.getJSONObject(0);
            String classid = head.optString("classid");
            String year = head.optString("year");
            String semester = head.optString("semeaster");
            Set<String> cleared = new HashSet<>();
            for (int i = 1; i < args.length(); i++) {
                JSONObject row = args.getJSONObject(i);
                String week = row.optString("week");
                if (cleared.add(week)) {
                    remove(state, day(state, classid, year, semester, week));
                }
                state.table("courses").put(new JSONObject().put("CCID", state.nextId()).put("CLASSID", classid)
                        .put("YEAR", year).put("SEMESTER", semester).put("WEEK", week)
                        .put("MN", row.optString("mn")).put("NODEBNUM", row.optString("nobenum"))
                        .put("COURSENAME", row.optString("cname")).put("COURSECONTENT", row.optString("ccontent")));
            }
            return new JSONArray().put(args.length() - 1);
        });
        backend.op("com.telnorix.parent.badaycourse.DeleteBabyCourseContentService", args -> {
            JSONObject q = args.getJSONObject(0);
            List<JSONObject> half = new ArrayList<>();
            JSONObject deleted = null;
            for (JSONObject c : day(state, q.optString("classid"), q.optString("year"), q.optString("semeaster"),
                    q.optString("week"))) {
                if (c.getString("CCID").equals(q.optString("ccid"))) {
                    deleted = c;
                } else if (c.getString("MN").equals(q.optString("mn"))) {
                    half.add(c);
                }
            }
            if (deleted == null) {
                return new JSONArray().put(-1);
            }
            remove(state, List.of(deleted));
            for (int i = 0; i < half.size(); i++) {
                half.get(i).put("NODEBNUM", String.valueOf(i + 1));
            }
            return new JSONArray().put(0);
        });
        backend.op("com.telnorix.teacher.classmembers.ClassMembersService", args -> {
            JSONArray reply = new JSONArray();
            for (JSONObject child : children(state, args.getJSONObject(0).optString("classid"), "approved")) {
                JSONObject row = new JSONObject().put("STUDENTID", child.getString("id"))
                        .put("STUDENTNAME", child.optString("name")).put("SEX", "1".equals(child.optString("sex")) ? "男" : "女")
                        .put("FATHER", "").put("FATHERPHONE", "").put("MOTHER", "").put("MOTHERPHONE", "");
                JSONArray parents = state.findAll("parents", "childid", child.getString("id"));
                for (int i = 0; i < parents.length(); i++) {
                    JSONObject parent = parents.getJSONObject(i);
                    String who = "1".equals(parent.optString("sex")) ? "FATHER" : "MOTHER";
                    row.put(who, parent.optString("name")).put(who + "PHONE", parent.optString("phone"));
                }
                reply.put(row);
            }
            return reply;
        });
        backend.op("com.telnorix.teacher.classmembers.ClassMemebersApplyService", args -> {
            JSONArray reply = new JSONArray();
            for (JSONObject child : children(state, args.getJSONObject(0).optString("classid"), "applied")) {
                StringBuilder types = new StringBuilder();
                JSONArray parents = state.findAll("parents", "childid", child.getString("id"));
                for (int i = 0; i < parents.length(); i++) {
                    types.append(i > 0 ? "、" : "").append("1".equals(parents.getJSONObject(i).optString("sex")) ? "爸爸" : "妈妈");
                }
                reply.put(new JSONObject().put("STUDENTID", child.getString("id")).put("PAID", child.getString("id"))
                        .put("STUDENTNAME", child.optString("name")).put("PARENTTYPE", types.toString()));
            }
            return reply;
        });
        backend.op("com.telnorix.teacher.classmembers.HandleParentApplyService", args -> {
            JSONObject q = args.getJSONObject(0);
            boolean agree = "2".equals(q.optString("action"));
            int handled = 0;
            for (JSONObject child : children(state, q.optString("classid"), "applied")) {
                if (("," + q.optString("studentids") + ",").contains("," + child.getString("id") + ",")) {
                    child.put("bindstate", agree ? "approved" : "none");
                    if (!agree) {
                        child.put("classid", "");
                    }
                    handled++;
                }
            }
            return new JSONArray().put(handled);
        });
    }

    /** The term that today falls in, or the last one begun before it (holidays), or the first. */
    private static JSONObject term(State state, LocalDate today) throws JSONException {
        JSONArray terms = state.table("terms");
        JSONObject found = terms.getJSONObject(0);
        for (int i = 0; i < terms.length(); i++) {
            if (!LocalDate.parse(terms.getJSONObject(i).getString("start")).isAfter(today)) {
                found = terms.getJSONObject(i);
            }
        }
        return found;
    }

    /** One weekday's courses of a class and term, morning first, by lesson. */
    private static List<JSONObject> day(State state, String classid, String year, String semester, String week)
            throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray courses = state.table("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject c = courses.getJSONObject(i);
            if (c.optString("CLASSID").equals(classid) && c.optString("YEAR").equals(year)
                    && c.optString("SEMESTER").equals(semester) && c.optString("WEEK").equals(week)) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparing((JSONObject c) -> c.optString("MN"))
                .thenComparingInt(c -> Integer.parseInt(c.optString("NODEBNUM"))));
        return rows;
    }

    private static void remove(State state, List<JSONObject> rows) throws JSONException {
        JSONArray courses = state.table("courses");
        for (int i = courses.length() - 1; i >= 0; i--) {
            if (rows.contains(courses.get(i))) {
                courses.remove(i);
            }
        }
    }

    private static List<JSONObject> children(State state, String classid, String bindstate) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray children = state.findAll("children", "classid", classid);
        for (int i = 0; i < children.length(); i++) {
            if (bindstate.equals(children.getJSONObject(i).optString("bindstate"))) {
                found.add(children.getJSONObject(i));
            }
        }
        return found;
    }
}
