package server;

import static server.BackendServer.*;

import com.google.gson.JsonObject;

import java.util.*;

/** Endpoints of fences: the accounts' fences (regions) and the targets linked to them. */
final class Fences {
    /** A fence as the app writes it: geoType 1 circle "lon,lat:radiusM", 2 rectangle, 3 polygon, 4 polyline "lon,lat;..", 5 point "lon,lat" (WGS84). */
    static class Fence {
        String id, phone, name, attrs, path;
        int geoType;
        JsonObject regionBizRuler;
        List<String> targetIdList = new ArrayList<>();
    }

    /** Every account's fences by id, seeded from the data file's "fences"; read by the reports too. */
    static final Map<String, Fence> regions = new LinkedHashMap<>();

    static void init() {
        API.put("qryRegions", (p, u) -> {
            String q = s(p, "regionIdList");
            List<String> ids = q == null || q.isEmpty() ? null : Arrays.asList(q.split(";"));
            List<Object> l = new ArrayList<>();
            for (Fence f : regions.values())
                if (f.phone.equals(u.phone) && (ids == null || ids.contains(f.id)))
                    l.add(m("id", f.id, "name", f.name, "attrs", f.attrs, "geoType", f.geoType, "path", f.path,
                            "regionBizRuler", f.regionBizRuler, "targetCnt", f.targetIdList.size()));
            return m("getDetail", true, "regionInfoList", l);
        });
        API.put("createRegion", (p, u) -> {
            Fence f = GSON.fromJson(p.get("region"), Fence.class);
            f.id = id();
            f.phone = u.phone;
            f.targetIdList = new ArrayList<>();
            regions.put(f.id, f);
            return m("regionId", f.id);
        });
        API.put("updateRegion", (p, u) -> {
            Fence f = GSON.fromJson(p.get("region"), Fence.class), old = own(u, f.id);
            f.phone = u.phone;
            f.targetIdList = old.targetIdList;
            regions.put(f.id, f);
            return null;
        });
        API.put("deleteRegion", (p, u) -> {
            regions.remove(own(u, s(p, "regionId")).id);
            return null;
        });
        // bind adds a link for every (target, region) pair, unbind removes them
        API.put("updateTargetRegionRelevance", (p, u) -> {
            List<String> ts = strs(p, "targetIdList");
            for (String r : strs(p, "regionIdList")) {
                List<String> l = own(u, r).targetIdList;
                for (Target t : pick(u, ts)) {
                    l.remove(t.targetId);
                    if (p.get("bind").getAsBoolean()) l.add(t.targetId);
                }
            }
            return null;
        });
        API.put("qryRelatedRegionByTarget", (p, u) -> {
            List<String> l = new ArrayList<>();
            for (Fence f : regions.values())
                if (f.phone.equals(u.phone) && f.targetIdList.contains(s(p, "targetId"))) l.add(f.id);
            return m("relatedRegions", l);
        });
        API.put("qryRelatedTargetByRegion", (p, u) -> m("relatedTargets", own(u, s(p, "regionId")).targetIdList));
    }

    static Fence own(User u, String id) {
        Fence f = regions.get(id);
        if (f == null || !f.phone.equals(u.phone)) throw new E(-1, "no such fence");
        return f;
    }
}
