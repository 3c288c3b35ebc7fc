/*
 * Drives the group state kept by TargetUitls through one sequence of steps. It parses two groups
 * from JSON and puts all targets into a leading group with id 0. It then adds a target to one
 * group, moves one out of another and deletes two targets. Each step is checked on the groups read
 * back by index: index 0 is the all-targets group, and 1 and 2 follow the parsed order.
 */
package com.alvenix.bdmap;

import static com.alvenix.fragment.GroupFragmentTest.ids;
import static org.junit.Assert.assertEquals;

import com.alvenix.dto.Group;
import com.alvenix.dto.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TargetUitlsTest {

    @Test
    public void groupsFollowTheTargetsAddedMovedAndDeleted() {
        List<Target> all = new ArrayList<>();
        for (String id : new String[]{"T1", "T2", "T3"}) {
            Target t = new Target();
            t.setTargetId(id);
            all.add(t);
        }
        TargetUitls.addGroups(new Gson().<List<Group>>fromJson("[{id:G1,targetIdList:[T1,T2]},{id:G2,targetIdList:[T2]}]",
                new TypeToken<List<Group>>() {}.getType()));
        TargetUitls.setTargetToGroup(all, "全部");
        assertEquals("[0, G1, G2]", "" + Arrays.asList(g(0).getId(), g(1).getId(), g(2).getId()));
        assertEquals(ids("T1", "T2", "T3"), ids(g(0).getTargets()));
        // Index 2 is G2, which holds only T2, so the targets that can still be added to it are T1
        // and T3.
        assertEquals(ids("T1", "T3"), ids(TargetUitls.getAddTargetNotIn(2)));

        TargetUitls.setTargetToGroup("G2", all.subList(2, 3));  // added
        TargetUitls.deleteToGroup("G1", ids("T2"));  // moved out of G1
        assertEquals(ids("T1"), ids(g(1).getTargets()));
        assertEquals(ids("T2", "T3"), ids(g(2).getTargets()));
        assertEquals(ids("T1", "T2", "T3"), ids(g(0).getTargets()));

        TargetUitls.deleteTargets(ids("T2", "T3"));  // devices deleted: gone from every group
        assertEquals(ids("T1"), ids(g(0).getTargets()));
        assertEquals(ids(), ids(g(2).getTargets()));
        assertEquals(1, TargetUitls.getAllTargets().size());
        // Empties the groups again, since they live in TargetUitls across tests and a later test
        // would otherwise start from this state.
        TargetUitls.addGroups(new ArrayList<Group>());
    }

    private static Group g(int i) {
        return TargetUitls.getGroups().get(i);
    }
}
