package server;

import static server.BackendServer.*;

import java.util.Collections;

/** Endpoints of the home map: sharing a track. */
final class Home {
    static void init() {
        // A link to the web page of one of the account's tracks, made from the target and that track.
        API.put("qryShareTrackUrl", (p, u) -> {
            for (Target t : pick(u, Collections.singletonList(s(p, "targetId"))))
                for (Track k : trks(t.termId))
                    if (k.trkId.equals(s(p, "trkId")) && date(k.recvTime).equals(s(p, "trkDate")))
                        return m("url", "https://tracker.example:8081/share?target=" + t.targetId + "&trk=" + k.trkId + "&trkDate=" + s(p, "trkDate"));
            throw new E(-1, "no such track");
        });
    }
}
