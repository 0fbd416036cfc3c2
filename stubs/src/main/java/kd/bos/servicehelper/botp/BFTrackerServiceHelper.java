// Stand-in for the kd.bos host platform: finds the bills pushed from a bill, from the link rows
// kept in the store (entity Store.LINK_ENTITY).
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class BFTrackerServiceHelper {

    public static Map<String, HashSet<Long>> findTargetBills(String entity, Long[] ids) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject link : Store.bills(Store.LINK_ENTITY)) {
            if (entity.equals(link.getString("sourceentity")) && Arrays.asList(ids).contains(link.getLong("sourceid"))) {
                targets.computeIfAbsent(link.getString("targetentity"), k -> new HashSet<>()).add(link.getLong("targetid"));
            }
        }
        return targets;
    }
}
