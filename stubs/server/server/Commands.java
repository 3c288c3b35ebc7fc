package server;

import static server.BackendServer.*;

import com.google.gson.JsonElement;

import java.util.*;

/** Endpoints of terminal commands. */
final class Commands {
    /** A command kept for a terminal; a terminal that reported in the last 72 hours applies it a minute after it is sent (due). */
    static class Cmd { String cmdId; List<Map<String, String>> pList = new ArrayList<>(); boolean effective; transient long due; }

    /** The latest command of each terminal per cmdId and first parameter key (per clock index for 9F0413). */
    static final Map<String, Map<String, Cmd>> cmds = new HashMap<>();

    static void init() {
        API.put("sendTerminalCmd", (p, u) -> {
            for (JsonElement t : p.getAsJsonArray("termIdList")) {
                List<Track> k = trks(byTerm(u, t.getAsString()).termId);
                Cmd c = GSON.fromJson(p, Cmd.class);
                long now = System.currentTimeMillis();
                c.due = !k.isEmpty() && now - k.get(k.size() - 1).recvTime < 72 * 3600000L ? now + 60000 : 0;
                store(t.getAsString(), c);
            }
            return null;
        });
        API.put("qryLatestCmdInfo", (p, u) -> {
            long now = System.currentTimeMillis(), expected = 0;
            Collection<Cmd> l = cmds.getOrDefault(byTerm(u, s(p, "termId")).termId, new HashMap<>()).values();
            for (Cmd c : l) {
                c.effective |= c.due > 0 && now >= c.due;
                if (!c.effective) expected = Math.max(expected, c.due);
            }
            return m("expectedEffectTime", expected, "cmdInfoList", l);
        });
    }

    static void store(String term, Cmd c) {
        String k = c.pList.isEmpty() ? "" : c.pList.get(0).get("k"), v = c.pList.isEmpty() ? "" : c.pList.get(0).get("v");
        cmds.computeIfAbsent(term, x -> new LinkedHashMap<>()).put(c.cmdId + "/" + ("9F0413".equals(c.cmdId) ? v.split(",")[0] : k), c);
    }
}
