package server;

import static server.BackendServer.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Endpoints of tracks and sharing with another user. */
final class Tracks {
    static void init() {
        API.put("qryTracks", (p, u) -> {
            List<Target> t = pick(u, Collections.singletonList(s(p, "targetId")));
            if (t.isEmpty() || !t.get(0).termId.equals(s(p, "termId"))) throw new E(-1, "no such target");
            long from = at(s(p, "startTime")), to = at(s(p, "endTime")) + 999;
            List<Track> l = new ArrayList<>();
            for (Track k : trks(t.get(0).termId)) if (k.recvTime >= from && k.recvTime <= to) l.add(k);
            return m("trkList", l);
        });
        API.put("qryTrackById", (p, u) -> {
            List<Target> all = pick(u, null);
            all.addAll(shared(u));
            List<Track> l = new ArrayList<>();
            for (Target t : all)
                for (Track k : trks(t.termId))
                    if (k.trkId.equals(s(p, "trkId")) && date(k.recvTime).equals(s(p, "trkDate"))) l.add(k);
            return m("trkList", l);
        });
        API.put("sendMessage", (p, u) -> {
            JsonObject msg = p.getAsJsonObject("msg");
            if (!users.containsKey(s(msg, "receiver"))) throw new E(-1, "no such user");
            messages.add(m("msgId", id(), "type", s(msg, "type"), "title", s(msg, "title"), "content", s(msg, "content"),
                    "createTime", System.currentTimeMillis(), "sender", u.phone, "receiver", s(msg, "receiver"), "readed", false));
            return null;
        });
    }

    /** Targets shared with the account: those its received share messages name, as their senders hold them. */
    static List<Target> shared(User u) {
        List<Target> l = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            User from = users.get(m.get("sender"));
            if ("share".equals(m.get("type")) && u.phone.equals(m.get("receiver")) && from != null)
                for (Target t : from.targets) if ((";" + m.get("content") + ";").contains(";target=" + t.targetId + ";")) l.add(t);
        }
        return l;
    }
}
