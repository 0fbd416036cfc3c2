/*
 * Finds a bill pushed from one source bill to a given entity through conversion tracking, and
 * loads it fully.
 */
package kd.tmc.fbp.common.helper;

import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * 单据转换关系帮助类
 */
public class TmcBotpHelper {

    /**
     * 源单下推的第一张目标单据（完整加载），无则为 null
     */
    public static DynamicObject getTargetBill(String srcEntity, Long srcId, String targetEntity) {
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(srcEntity, new Long[]{srcId});
        HashSet<Long> targetIds = targetBills.get(targetEntity);
        // A source with no tracked target of that entity gives null; an empty set also ends as
        // null below.
        if (targetIds == null) {
            return null;
        }
        // Ids are sorted ascending, so the lowest id that loads is returned; for example, targets
        // 7 and 5 try 5 first. Ids whose load yields null are skipped.
        return targetIds.stream().sorted().map(id -> BusinessDataServiceHelper.loadSingle(id, targetEntity))
                .filter(bill -> bill != null).findFirst().orElse(null);
    }
}
