/*
 * Part of the backend stand-in (see Backend): attendance and leave. Teachers' day records are the
 * "attendance" table of the seed; parents' leaves are the "leaves" table, and every school day a leave
 * covers (up to the day the child is reported back) counts as absent.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.util.Map;
import java.util.TreeMap;

final class AttendanceOps {

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.parent.stuentattendance.StuentAttendanceService", args -> {
            JSONObject child = childOf(state, args.getJSONObject(0).optString("parentid"));
            return child == null ? new JSONArray() : new JSONArray().put(new JSONObject()
                    .put("studentid", child.getString("id")).put("currentdate", YearMonth.now().toString()));
        });
        backend.op("com.telnorix.teacher.Attendance.SelectStudentAttendanceService", args -> {
            JSONObject child = state.find("children", "id", args.optString(0));
            if (child == null) {
                return new JSONArray();
            }
            YearMonth month = YearMonth.parse(args.getString(1)).plusMonths(args.isNull(2) ? 0 : args.getInt(2));
            JSONArray reply = new JSONArray().put(new JSONObject().put("STUDENTNAME", child.getString("name"))
                    .put("PHOTOPATH", child.optString("photo")).put("SEX", "2".equals(child.optString("sex")) ? "女" : "男")
                    .put("MONTH", month.toString()));
            Map<String, JSONObject> days = new TreeMap<>();
            JSONArray records = state.findAll("attendance", "studentid", child.getString("id"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                if (r.getString("date").startsWith(month.toString())) {
                    days.put(r.getString("date"), day(r.getString("date"), r.getString("isattendance"), r.optString("reason"), ""));
                }
            }
            JSONArray leaves = state.findAll("leaves", "studentid", child.getString("id"));
            for (int i = 0; i < leaves.length(); i++) {
                JSONObject leave = leaves.getJSONObject(i);
                for (LocalDate d = LocalDate.parse(leave.getString("startdate")); !d.isAfter(lastDay(leave)); d = d.plusDays(1)) {
                    if (YearMonth.from(d).equals(month) && d.getDayOfWeek().compareTo(DayOfWeek.SATURDAY) < 0) {
                        days.put(d.toString(), day(d.toString(), "0", reasonText(leave), leave.getString("id")));
                    }
                }
            }
            days.values().forEach(reply::put);
            return reply;
        });
        backend.op("com.telnorix.parent.stuentattendance.QueryStudentLeaveService", args -> {
            JSONObject child = childOf(state, args.getJSONObject(0).optString("parentphone"));
            if (child == null) {
                return new JSONArray();
            }
            JSONObject current = null;
            JSONArray leaves = state.findAll("leaves", "studentid", child.getString("id"));
            for (int i = 0; i < leaves.length(); i++) {
                JSONObject leave = leaves.getJSONObject(i);
                if (!lastDay(leave).isBefore(LocalDate.now()) && (current == null
                        || leave.getString("startdate").compareTo(current.getString("startdate")) < 0)) {
                    current = leave;
                }
            }
            return new JSONArray().put(leaveInfo(state, child, current));
        });
        backend.op("com.telnorix.parent.stuentattendance.QueryStudentLeaveByIdService", args -> {
            JSONObject leave = state.find("leaves", "id", args.getJSONObject(0).optString("leaveid"));
            return leave == null ? new JSONArray()
                    : new JSONArray().put(leaveInfo(state, state.find("children", "id", leave.getString("studentid")), leave));
        });
        backend.op("com.telnorix.parent.stuentattendance.SaveStudentLeaveService", args -> {
            JSONObject in = args.getJSONObject(0);
            LocalDate start = LocalDate.parse(in.getString("startdate"));
            LocalDate end = LocalDate.parse(in.getString("enddate"));
            String msg = "保存成功。";
            if (state.find("children", "id", in.optString("studentID")) == null) {
                msg = "未查询到宝宝信息。";
            } else if (end.isBefore(start)) {
                msg = "开始日期应该在结束日期之前。";
            } else {
                JSONArray leaves = state.findAll("leaves", "studentid", in.getString("studentID"));
                for (int i = 0; i < leaves.length(); i++) {
                    JSONObject leave = leaves.getJSONObject(i);
                    if (!start.isAfter(lastDay(leave)) && !end.isBefore(LocalDate.parse(leave.getString("startdate")))) {
                        msg = "该时间段内已经请过假。";
                    }
                }
            }
            if (msg.equals("保存成功。")) {
                state.table("leaves").put(new JSONObject().put("id", state.nextId()).put("studentid", in.getString("studentID"))
                        .put("orgid", in.optString("orgID")).put("classid", in.optString("classID"))
                        .put("startdate", start.toString()).put("enddate", end.toString()).put("sickdate", "")
                        .put("reason", in.optString("reason")).put("illnessreson", in.optString("illnessreson"))
                        .put("symptom", in.optString("symptom")).put("isdoctor", in.optString("isdoctor"))
                        .put("result", in.optString("result")).put("hospital", in.optString("hospital"))
                        .put("isinfection", in.optString("isinfection")).put("dealmethod", in.optString("dealmethod"))
                        .put("remark", in.optString("remark")).put("creator", in.optString("creator")));
            }
            return new JSONArray().put(new JSONObject().put("msg", msg));
        });
        backend.op("com.telnorix.parent.stuentattendance.CancelStudentLeaveService", args -> {
            JSONObject in = args.getJSONObject(0);
            JSONObject leave = state.find("leaves", "id", in.optString("leaveId"));
            if (leave == null || !leave.getString("studentid").equals(in.optString("studentid"))) {
                return new JSONArray().put(0);
            }
            leave.put("sickdate", LocalDate.parse(in.getString("sickdatetime")).toString())
                    .put("sickremark", in.optString("sickremark")).put("canceller", in.optString("pkey"));
            return new JSONArray().put(1);
        });
    }

    /** The child of the parent with that user id. */
    private static JSONObject childOf(State state, String parentId) throws JSONException {
        JSONObject parent = state.find("parents", "id", parentId);
        return parent == null ? null : state.find("children", "id", parent.optString("childid"));
    }

    private static JSONObject day(String date, String isAttendance, String reason, String leaveId) throws JSONException {
        return new JSONObject().put("ATTDATETIME", date).put("ISATTENDANCE", isAttendance)
                .put("REASON", reason).put("LEAVEID", leaveId);
    }

    /** The last day away: the end date, or the day before the child was reported back. */
    private static LocalDate lastDay(JSONObject leave) throws JSONException {
        LocalDate end = LocalDate.parse(leave.getString("enddate"));
        String back = leave.optString("sickdate");
        return back.isEmpty() || end.isBefore(LocalDate.parse(back)) ? end : LocalDate.parse(back).minusDays(1);
    }

    private static String reasonText(JSONObject leave) throws JSONException {
        return leave.getString("reason").equals("1") ? leave.optString("symptom") : leave.optString("illnessreson");
    }

    /** The record the leave screen reads: the child, its school and class, and the leave or blanks. */
    private static JSONObject leaveInfo(State state, JSONObject child, JSONObject leave) throws JSONException {
        JSONObject klass = "approved".equals(child.optString("bindstate")) ? state.find("classes", "id", child.optString("classid")) : null;
        String birthday = child.optString("birthday");
        String age = "";
        if (!birthday.isEmpty()) {
            String[] ymd = birthday.split("-");
            age = Period.between(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])),
                    LocalDate.now()).getYears() + "岁";
        }
        JSONObject l = leave == null ? new JSONObject() : leave;
        return new JSONObject().put("CURRENTDATE", LocalDate.now().toString())
                .put("ORGID", klass == null ? "" : klass.getString("schoolid")).put("CLASSID", klass == null ? "" : klass.getString("id"))
                .put("STUDENTID", child.getString("id")).put("STUDENTNAME", child.getString("name"))
                .put("SEX", child.optString("sex")).put("AGE", age)
                .put("LEAVEID", l.optString("id")).put("STARTDATETIME", l.optString("startdate"))
                .put("ENDDATETIME", l.optString("enddate")).put("SICKDATETIME", l.optString("sickdate"))
                .put("REMARK", l.optString("remark")).put("REASON", l.optString("reason"))
                .put("SYMPTOM", leave == null ? "" : reasonText(leave)).put("ISDOCTOR", l.optString("isdoctor"))
                .put("RESULT", l.optString("result")).put("HOSPITAL", l.optString("hospital"))
                .put("ISINFECTION", l.optString("isinfection")).put("DEALMETHOD", l.optString("dealmethod"));
    }
}
