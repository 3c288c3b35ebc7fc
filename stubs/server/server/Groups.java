package server;

import static server.BackendServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

/** Endpoints of groups, targets and terminal binding. */
final class Groups {
    static void init() {
        API.put("createTargetGroup", (p, u) -> {
            Group g = new Group();
            g.id = id();
            g.name = name(u, p.getAsJsonObject("group"), g);
            u.groups.add(g);
            return m("groupId", g.id);
        });
        API.put("updateTargetGroup", (p, u) -> {
            Group g = group(u, s(p.getAsJsonObject("group"), "id"));
            g.name = name(u, p.getAsJsonObject("group"), g);
            return null;
        });
        API.put("deleteTargetGroup", (p, u) -> {
            u.groups.remove(group(u, s(p, "groupId")));
            return null;
        });
        // the full list of the account's groups in their new order
        API.put("updateTargetGroupsOrder", (p, u) -> {
            List<Group> l = new ArrayList<>();
            for (String id : strs(p, "groupIds")) l.add(group(u, id));
            if (new HashSet<>(l).size() != u.groups.size()) throw new E(-4, "not every group listed once");
            u.groups = l;
            return null;
        });
        // "0" is the app's own group of all targets, which holds every target already
        API.put("addTargetsToGroup", (p, u) -> {
            if ("0".equals(s(p, "groupId"))) return null;
            List<String> l = group(u, s(p, "groupId")).targetIdList;
            for (Target t : pick(u, strs(p, "targetIdList"))) if (!l.contains(t.targetId)) l.add(t.targetId);
            return null;
        });
        API.put("removeTargetsFromGroup", (p, u) -> {
            for (JsonElement e : p.getAsJsonArray("groupAndTargets"))
                group(u, s(e.getAsJsonObject(), "groupId")).targetIdList.removeAll(strs(e.getAsJsonObject(), "targetIdList"));
            return null;
        });
        // a terminal bound to any account is refused unless rebind, which moves it to this account
        API.put("regTerminalAndTarget", (p, u) -> {
            JsonObject k = p.getAsJsonObject("terminal"), j = p.getAsJsonObject("target");
            String term = s(k, "termId"), sim = s(k, "simCardNum");
            if (term == null || term.isEmpty() || sim == null || !sim.matches("\\d{11,20}")) throw new E(-4, "invalid serial or SIM number");
            for (User o : users.values())
                for (Target b : pick(o, null))
                    if (b.termId.equals(term)) {
                        if (!p.get("rebind").getAsBoolean()) throw new E(-29, "terminal already bound");
                        drop(o, b);
                    }
            Target t = new Target();
            t.targetId = id();
            t.termId = term;
            t.sim = sim;
            t.modeCode = s(k, "model");
            t.name = s(j, "name");
            t.icon = s(j, "icon");
            t.memo = s(j, "memo");
            u.targets.add(t);
            return m("targetId", t.targetId);
        });
        API.put("updateTarget", (p, u) -> {
            for (Target t : pick(u, Collections.singletonList(s(p, "targetId")))) {
                if (p.has("name")) t.name = s(p, "name");
                if (p.has("memo")) t.memo = s(p, "memo");
                if (p.has("icon")) t.icon = s(p, "icon");
                return null;
            }
            throw new E(-1, "no such target");
        });
        API.put("deleteTermAndTarget", (p, u) -> {
            List<Target> l = new ArrayList<>();
            for (String term : s(p, "termId").split(";")) l.add(byTerm(u, term));
            for (Target t : l) drop(u, t);
            return null;
        });
    }

    static Group group(User u, String id) {
        for (Group g : u.groups) if (g.id.equals(id)) return g;
        throw new E(-1, "no such group");
    }

    /** The group's new name, refused when another group of the account has it. */
    static String name(User u, JsonObject j, Group self) {
        String n = s(j, "name");
        for (Group g : u.groups) if (g != self && g.name.equals(n)) throw new E(-1, "duplicate group name");
        return n;
    }

    /** Removes the target from its account, the account's groups and the fences. */
    static void drop(User u, Target t) {
        u.targets.remove(t);
        for (Group g : u.groups) g.targetIdList.remove(t.targetId);
        for (Fences.Fence f : Fences.regions.values()) f.targetIdList.remove(t.targetId);
    }
}
