package server;

import static server.BackendServer.*;

import com.google.gson.JsonObject;

import java.util.*;

/** Endpoints of statistics reports, each computed from the stored terminal reports in the asked window. */
final class Reports {
    static void init() {
        API.put("qryWorkHourReport", (p, u) -> {
            long from = at(s(p, "startDate")), to = at(s(p, "endDate")) + 86400000L;
            List<Object> l = new ArrayList<>();
            for (Target t : pick(u, Arrays.asList(s(p, "targetIds").split(";")))) {
                Map<String, List<String>> days = new TreeMap<>();
                List<Track> k = trks(t.termId);
                for (int i = 0; i + 1 < k.size(); i++)  // worked from a report flagged working to the next report, split at midnight
                    for (long a = Math.max(from, k.get(i).recvTime), b = Math.min(to, k.get(i + 1).recvTime), e; k.get(i).work && a < b; a = e) {
                        String d = date(a);
                        e = Math.min(b, at(d) + 86400000L);
                        List<String> w = days.computeIfAbsent(d, x -> new ArrayList<>());
                        String s = hm(a, d), end = hm(e, d);
                        if (!w.isEmpty() && w.get(w.size() - 1).endsWith("," + s)) s = w.remove(w.size() - 1).split(",")[0];
                        w.add(s + "," + end);
                    }
                List<Object> dl = new ArrayList<>();
                days.forEach((d, w) -> dl.add(m("date", d, "workTimeList", w)));
                l.add(m("targetId", t.targetId, "dayDataList", dl));
            }
            return m("targetDataList", l);
        });
        API.put("qryDemolitionReportSummary", (p, u) -> {
            int n = terms(alarms(p, u, 3));
            return m("demolitionTermCount", n, "demolitionRate", n / (double) Math.max(1, u.targets.size()));
        });
        API.put("qryDemolitionReportPage", (p, u) -> {
            Map<String, List<Object>> g = new LinkedHashMap<>();
            for (Object[] a : page(p, alarms(p, u, 3))) {
                Track k = (Track) a[1];
                g.computeIfAbsent(((Target) a[0]).targetId, x -> new ArrayList<>()).add(m("time", k.recvTime, "lat", k.lat, "lon", k.lon, "trkId", k.trkId));
            }
            List<Object> l = new ArrayList<>();
            g.forEach((id, r) -> l.add(m("targetId", id, "recordList", r)));
            return m("demolitionList", l);
        });
        API.put("qryLowPowerReportSummary", (p, u) -> m("lowPowerTermCount", terms(alarms(p, u, 27))));
        API.put("qryLowPowerReportPage", (p, u) -> {
            List<Object> l = new ArrayList<>();
            for (Object[] a : page(p, alarms(p, u, 27))) {
                Track k = (Track) a[1];
                l.add(m("targetId", ((Target) a[0]).targetId, "lat", k.lat, "lon", k.lon, "lowPowerStartTime", k.recvTime, "trkId", k.trkId));
            }
            return m("recordList", l);
        });
        API.put("qryOfflineReportSummary", (p, u) -> {
            int n = offline(p, u).size();
            return m("offlineTargetCount", n, "onlineRate", (u.targets.size() - n) / (double) Math.max(1, u.targets.size()));
        });
        API.put("qryOfflineReportPage", (p, u) -> {
            List<Object> l = new ArrayList<>();
            for (Target t : page(p, offline(p, u))) {
                List<Track> k = trks(t.termId);
                Track last = k.isEmpty() ? new Track() : k.get(k.size() - 1);
                l.add(m("termId", t.termId, "lastTrk", last.trkId, "lastOnlineTime", last.recvTime, "lastLat", last.lat, "lastLon", last.lon));
            }
            return m("recordList", l);
        });
        // every crossing of a linked target's reports into or out of a fence's shape, per target
        API.put("qryRegionActivityReportPage", (p, u) -> {
            long from = at(s(p, "startTime")), to = at(s(p, "endTime"));
            List<Object[]> all = new ArrayList<>();
            for (Target t : u.targets)
                for (Fences.Fence f : Fences.regions.values()) {
                    if (!f.phone.equals(u.phone) || !f.targetIdList.contains(t.targetId)) continue;
                    Boolean was = null;
                    for (Track k : trks(t.termId)) {
                        boolean in = inside(f, k.lat, k.lon);
                        if (was != null && in != was && k.recvTime >= from && k.recvTime <= to)
                            all.add(new Object[]{t.targetId, m("rgnId", f.id, "enter", in, "activeTime", k.recvTime, "trkId", k.trkId)});
                        was = in;
                    }
                }
            Map<String, List<Object>> g = new LinkedHashMap<>();
            for (Object[] a : page(p, all)) g.computeIfAbsent((String) a[0], x -> new ArrayList<>()).add(a[1]);
            List<Object> l = new ArrayList<>();
            g.forEach((id, a) -> l.add(m("targetId", id, "activityList", a)));
            return m("recordList", l);
        });
    }

    /** The time as "HH:mm" within day d ("24:00" at its end). */
    static String hm(long t, String d) throws Exception {
        long min = (t - at(d)) / 60000;
        return String.format("%02d:%02d", min / 60, min % 60);
    }

    /** {target, report} where the switch bit turned on within [startTime, endTime]. */
    static List<Object[]> alarms(JsonObject p, User u, int bit) throws Exception {
        long from = at(s(p, "startTime")), to = at(s(p, "endTime"));
        List<Object[]> l = new ArrayList<>();
        for (Target t : u.targets) {
            int was = 0;
            for (Track k : trks(t.termId)) {
                int on = k.swList[0] >> bit & 1;
                if (on > was && k.recvTime >= from && k.recvTime <= to) l.add(new Object[]{t, k});
                was = on;
            }
        }
        return l;
    }

    static int terms(List<Object[]> l) {
        Set<Object> s = new HashSet<>();
        for (Object[] a : l) s.add(a[0]);
        return s.size();
    }

    /** Targets with no report at or after timePoint. */
    static List<Target> offline(JsonObject p, User u) throws Exception {
        long tp = at(s(p, "timePoint"));
        List<Target> l = new ArrayList<>();
        for (Target t : u.targets) {
            List<Track> k = trks(t.termId);
            if (k.isEmpty() || k.get(k.size() - 1).recvTime < tp) l.add(t);
        }
        return l;
    }

    static <T> List<T> page(JsonObject p, List<T> l) {
        int size = p.get("pageSize").getAsInt(), from = Math.min(l.size(), (p.get("pageIndex").getAsInt() - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    /**
     * Whether the point lies in the fence: within the radius of a circle, between a rectangle's corners, inside a
     * polygon, or within 200 m of a polyline or point. Vertices are taken in metres around the point.
     */
    static boolean inside(Fences.Fence f, double lat, double lon) {
        String[] c = f.path.split(":");
        List<double[]> v = new ArrayList<>();
        for (String s : c[0].split(";")) {
            String[] x = s.split(",");
            v.add(new double[]{(Double.parseDouble(x[0]) - lon) * 111320 * Math.cos(Math.toRadians(lat)), (Double.parseDouble(x[1]) - lat) * 110540});
        }
        boolean in = false;
        for (int i = 0, n = v.size(); i < n; i++) {
            double[] a = v.get(i), b = v.get(f.geoType == 3 ? (i + 1) % n : Math.min(i + 1, n - 1));
            if (f.geoType == 1) return Math.hypot(a[0], a[1]) <= Double.parseDouble(c[1]);
            if (f.geoType == 2) return a[0] * b[0] <= 0 && a[1] * b[1] <= 0;
            if (f.geoType == 3) {
                if ((a[1] > 0) != (b[1] > 0) && a[0] - a[1] * (b[0] - a[0]) / (b[1] - a[1]) > 0) in = !in;
            } else {
                double dx = b[0] - a[0], dy = b[1] - a[1], len = dx * dx + dy * dy;
                double r = len == 0 ? 0 : Math.max(0, Math.min(1, -(a[0] * dx + a[1] * dy) / len));
                if (Math.hypot(a[0] + r * dx, a[1] + r * dy) <= 200) return true;
            }
        }
        return in;
    }
}
