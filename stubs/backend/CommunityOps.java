/*
 * Part of the backend stand-in (see Backend): the community. Topics and the user's own topics
 * (mytopics), posts of the class ring (CIRCLE "class", OWNER a class id) and of topics (CIRCLE
 * "topic", OWNER a topic id), their comments and likes. A post's pictures are the uploaded files'
 * paths, answered as addresses on the file host.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class CommunityOps {

    static final String HOST = "http://admin.example/";
    static final int COMMENT_PAGE = 10;

    static void register(Backend backend) {
        State state = backend.state;
        backend.op("com.telnorix.parent.topic.QueryTopicTypeService", args -> {
            JSONArray topics = state.table("topics");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < topics.length(); i++) {
                JSONObject row = new JSONObject(topics.getJSONObject(i).toString());
                rows.put(row.put("ISMY", mine(state, args.getString(0), row.getString("TCID")) ? "1" : "0"));
            }
            return rows;
        });
        backend.op("com.telnorix.parent.topic.AddMyTopicService", args -> {
            if (state.find("topics", "TCID", args.getString(1)) == null || mine(state, args.getString(0), args.getString(1))) {
                return new JSONArray().put(0);
            }
            state.table("mytopics").put(new JSONObject().put("USERID", args.getString(0)).put("TCID", args.getString(1)));
            return new JSONArray().put(1);
        });
        backend.op("com.telnorix.parent.topic.DelMyTopicService", args -> {
            JSONArray rows = state.table("mytopics");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("USERID").equals(args.getString(0))
                        && rows.getJSONObject(i).getString("TCID").equals(args.getString(1))) {
                    rows.remove(i);
                    return new JSONArray().put(1);
                }
            }
            return new JSONArray().put(0);
        });
        backend.op("com.telnorix.parent.classcircle.QueryContentListService", args -> {
            List<JSONObject> data = new ArrayList<>();
            JSONArray top = new JSONArray();
            String timestamp = timestamp(args.getString(2));
            for (JSONObject post : posts(state, "class", "OWNER", args.getString(0))) {
                if ("1".equals(post.optString("TOP"))) {
                    top.put(row(state, post, args.getString(3)));
                } else if (post.getString("PUBDATETIME").compareTo(timestamp) <= 0) {
                    data.add(post);
                }
            }
            JSONArray rows = new JSONArray();
            for (JSONObject post : page(data, args.getInt(1), args.getInt(4))) {
                rows.put(row(state, post, args.getString(3)));
            }
            return new JSONArray().put(new JSONObject().put("datacount", String.valueOf(data.size()))
                    .put("timestamp", timestamp).put("data", rows).put("top", top));
        });
        backend.op("com.telnorix.parent.topic.QueryTopicContentListService",
                args -> list(state, "topic", "OWNER", args.getString(0), args.getInt(1), args.getString(2), args.getString(3), args.getInt(4)));
        backend.op("com.telnorix.parent.classcircle.QueryMyContentListService",
                args -> list(state, "class", "USERID", args.getString(0), args.getInt(1), args.getString(2), args.getString(0), args.getInt(3)));
        backend.op("com.telnorix.parent.topic.QueryMyTopicContentListService",
                args -> list(state, "topic", "USERID", args.getString(0), args.getInt(1), args.getString(2), args.getString(0), args.getInt(3)));
        backend.op("com.telnorix.parent.classcircle.AddClassCircleContent", args -> {
            add(state, "class", args, args.getString(0));
            if (!args.optString(5).isEmpty() && state.find("topics", "TCID", args.getString(5)) != null) {
                add(state, "topic", args.put(1, args.getString(5)), state.nextId());
            }
            return new JSONArray().put(1);
        });
        backend.op("com.telnorix.parent.topic.AddTopicContentService", args -> {
            add(state, "topic", args, args.getString(0));
            return new JSONArray().put(1);
        });
        for (String op : new String[]{"classcircle.DelClassCircleContentService", "topic.DelTopicContentService"}) {
            backend.op("com.telnorix.parent." + op, args -> {
                JSONObject post = state.find("posts", "TCCID", args.getString(0));
                if (post == null || !post.getString("USERID").equals(args.getString(1))) {
                    return new JSONArray().put(0);
                }
                state.remove("posts", "TCCID", post.getString("TCCID"));
                state.remove("comments", "TCCID", post.getString("TCCID"));
                state.remove("likes", "TCCID", post.getString("TCCID"));
                return new JSONArray().put(1);
            });
        }
        for (String op : new String[]{"classcircle.QueryCCircleCommentService", "topic.QueryTopicCommentService"}) {
            backend.op("com.telnorix.parent." + op, args -> {
                JSONArray comments = state.findAll("comments", "TCCID", args.getString(0));
                JSONArray rows = new JSONArray();
                int from = (args.getInt(1) - 1) * COMMENT_PAGE;
                for (int i = from; i < comments.length() && i < from + COMMENT_PAGE; i++) {
                    JSONObject comment = comments.getJSONObject(i);
                    JSONObject replied = user(state, comment.optString("REPLYUSER"));
                    rows.put(user(state, comment.getString("USERID")).put("COMMENTID", comment.getString("COMMENTID"))
                            .put("USERID", comment.getString("USERID")).put("REPLYNAME", replied.optString("USERNAME"))
                            .put("COMMENTDATETIME", comment.getString("COMMENTDATETIME"))
                            .put("COMMENTCONTENT", comment.getString("COMMENTCONTENT")));
                }
                return rows.put(new JSONObject().put("COUNT", comments.length()));
            });
        }
        for (String op : new String[]{"classcircle.AddClassCircleCommentService", "topic.AddTopicCommentService"}) {
            backend.op("com.telnorix.parent." + op, args -> {
                if (state.find("posts", "TCCID", args.getString(0)) == null) {
                    return new JSONArray().put(0);
                }
                state.table("comments").put(new JSONObject().put("COMMENTID", state.nextId()).put("TCCID", args.getString(0))
                        .put("USERID", args.getString(1)).put("REPLYID", args.getString(2)).put("REPLYUSER", args.getString(3))
                        .put("COMMENTCONTENT", args.getString(4)).put("COMMENTDATETIME", now()));
                return new JSONArray().put(1);
            });
        }
        for (String op : new String[]{"classcircle.ClassCircleAgreeService", "topic.TopicAgreeService"}) {
            backend.op("com.telnorix.parent." + op, args -> {
                if (state.find("posts", "TCCID", args.getString(0)) == null) {
                    return new JSONArray().put(0);
                }
                unlike(state, args.getString(0), args.getString(1));
                if (args.getInt(2) == 1) {
                    state.table("likes").put(new JSONObject().put("TCCID", args.getString(0)).put("USERID", args.getString(1)));
                }
                return new JSONArray().put(1);
            });
        }
    }

    private static boolean mine(State state, String userId, String tid) throws Exception {
        JSONArray rows = state.findAll("mytopics", "USERID", userId);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("TCID").equals(tid)) {
                return true;
            }
        }
        return false;
    }

    private static void unlike(State state, String tccId, String userId) throws Exception {
        JSONArray likes = state.table("likes");
        for (int i = likes.length() - 1; i >= 0; i--) {
            if (likes.getJSONObject(i).getString("TCCID").equals(tccId) && likes.getJSONObject(i).getString("USERID").equals(userId)) {
                likes.remove(i);
            }
        }
    }

    /** [contentId, circle or class id, userId, content, comma-joined picture paths, ...] */
    private static void add(State state, String circle, JSONArray args, String id) throws Exception {
        JSONArray pics = new JSONArray();
        for (String path : args.getString(4).split(",")) {
            if (!path.isEmpty()) {
                pics.put(path);
            }
        }
        state.table("posts").put(new JSONObject().put("TCCID", id).put("CIRCLE", circle).put("OWNER", args.getString(1))
                .put("USERID", args.getString(2)).put("PUBCONTENT", args.getString(3)).put("PICS", pics).put("PUBDATETIME", now()));
    }

    /** The posts of the circle whose key holds value, newest first. */
    private static List<JSONObject> posts(State state, String circle, String key, String value) throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray rows = state.findAll("posts", key, value);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("CIRCLE").equals(circle)) {
                posts.add(rows.getJSONObject(i));
            }
        }
        posts.sort((a, b) -> {
            int byTime = b.optString("PUBDATETIME").compareTo(a.optString("PUBDATETIME"));
            return byTime != 0 ? byTime : Long.compare(b.optLong("TCCID"), a.optLong("TCCID"));
        });
        return posts;
    }

    private static List<JSONObject> page(List<JSONObject> posts, int page, int size) {
        int from = Math.min((page - 1) * size, posts.size());
        return posts.subList(from, Math.min(from + size, posts.size()));
    }

    /** A page of posts published up to the timestamp (now on page 1), then the timestamp and the count. */
    private static JSONArray list(State state, String circle, String key, String value, int page, String timestamp,
                                  String userId, int size) throws Exception {
        timestamp = timestamp(timestamp);
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : posts(state, circle, key, value)) {
            if (post.getString("PUBDATETIME").compareTo(timestamp) <= 0) {
                posts.add(post);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject post : page(posts, page, size)) {
            rows.put(row(state, post, userId));
        }
        return rows.put(timestamp).put(new JSONObject().put("COUNT", posts.size()));
    }

    private static JSONObject row(State state, JSONObject post, String userId) throws Exception {
        JSONArray urls = new JSONArray();
        JSONArray pics = post.getJSONArray("PICS");
        for (int i = 0; i < pics.length(); i++) {
            urls.put(HOST + pics.getString(i));
        }
        String id = post.getString("TCCID");
        JSONArray likes = state.findAll("likes", "TCCID", id);
        int own = 0;
        for (int i = 0; i < likes.length(); i++) {
            own += likes.getJSONObject(i).getString("USERID").equals(userId) ? 1 : 0;
        }
        return user(state, post.getString("USERID")).put("TCCID", id).put("PUBCONTENT", post.getString("PUBCONTENT"))
                .put("IMAGEPATH", urls).put("PUBDATETIME", post.getString("PUBDATETIME"))
                .put("COMMENT", count(state.findAll("comments", "TCCID", id).length()))
                .put("APPROVAL", count(likes.length())).put("OWNAGREE", count(own));
    }

    private static JSONArray count(int n) throws Exception {
        return new JSONArray().put(new JSONObject().put("COUNT", n));
    }

    /** USERNAME, PHOTOPATH, SEX and USERCLASS ("1" teacher, "2" parent) of a parent's pkey or a teacher's id. */
    private static JSONObject user(State state, String id) throws Exception {
        JSONObject parent = state.find("parents", "pkey", id);
        if (parent != null) {
            return new JSONObject().put("USERNAME", parent.optString("nickname")).put("PHOTOPATH", parent.optString("photo"))
                    .put("SEX", parent.optString("sex")).put("USERCLASS", "2");
        }
        JSONObject teacher = state.find("teachers", "id", id);
        return new JSONObject().put("USERNAME", teacher == null ? "" : teacher.optString("name")).put("USERCLASS", "1");
    }

    private static String timestamp(String timestamp) {
        return timestamp.isEmpty() ? now() : timestamp;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
