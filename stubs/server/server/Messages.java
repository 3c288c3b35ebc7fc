package server;

import static server.BackendServer.*;

import com.google.gson.JsonElement;

import java.util.*;

/**
 * Endpoints of the message centre: the stored messages (system ones and shares) and
 * those made from the terminal reports as the account's notify settings allow.
 */
final class Messages {
    /** "phone/msgId" of the messages an account has read or deleted. */
    static final Set<String> readed = new HashSet<>(), gone = new HashSet<>();

    static void init() {
        API.put("qryMessages", (p, u) -> {
            long after = p.get("lastMsgTime").getAsLong();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> m : messages)
                if (m.get("receiver") == null || u.phone.equals(m.get("receiver")) || u.phone.equals(m.get("sender"))) add(l, u, after, new LinkedHashMap<>(m));
            boolean rgn = on(u, "region-activity-notify");
            for (Target t : u.targets) {
                Track prev = null;
                for (Track k : trks(t.termId)) {
                    String c = "termName=" + t.name + ";termId=" + t.termId + ";trk=" + k.trkId + ";target=" + t.targetId + ";trkDate=" + date(k.recvTime);
                    if (k.instant > 0 && (prev == null || prev.instant == 0)) add(l, u, after, msg("traceUp", c, k));
                    if (on(u, "normal-up-notify")) add(l, u, after, msg("normalUp", c + ";coord=" + k.lon + "," + k.lat, k));
                    if (on(u, "low-power-notify") && rose(prev, k, 27)) add(l, u, after, msg("lowPowerUp", c, k));
                    if (on(u, "demolition-notify") && rose(prev, k, 3)) add(l, u, after, msg("demolition", c, k));
                    for (Fences.Fence f : Fences.regions.values()) {
                        boolean in = Reports.inside(f, k.lat, k.lon);
                        if (rgn && prev != null && f.phone.equals(u.phone) && f.targetIdList.contains(t.targetId) && in != Reports.inside(f, prev.lat, prev.lon))
                            add(l, u, after, msg(in ? "enterRgn" : "leaveRgn", c + ";rgn=" + f.id, k));
                    }
                    prev = k;
                }
            }
            l.sort((a, b) -> Long.compare((Long) b.get("createTime"), (Long) a.get("createTime")));
            return m("msgList", l);
        });
        API.put("updateMsgAttrs", (p, u) -> {
            readed.add(u.phone + "/" + s(p, "msgId"));
            return null;
        });
        API.put("delMessages", (p, u) -> {
            for (JsonElement e : p.getAsJsonArray("msgIdList")) gone.add(u.phone + "/" + e.getAsString());
            return null;
        });
    }

    static void add(List<Map<String, Object>> l, User u, long after, Map<String, Object> m) {
        String key = u.phone + "/" + m.get("msgId");
        if ((Long) m.get("createTime") <= after || gone.contains(key)) return;
        m.put("readed", readed.contains(key) || Boolean.TRUE.equals(m.get("readed")));
        l.add(m);
    }

    static Map<String, Object> msg(String type, String content, Track k) {
        return m("msgId", type + "_" + Integer.toHexString(content.hashCode()), "type", type, "content", content, "createTime", k.recvTime);
    }

    static boolean on(User u, String key) { return "1".equals(u.profile.get(key)); }

    /** The switch bit turned on with this report. */
    static boolean rose(Track prev, Track k, int bit) {
        return (k.swList[0] >> bit & 1) == 1 && (prev == null || (prev.swList[0] >> bit & 1) == 0);
    }
}
