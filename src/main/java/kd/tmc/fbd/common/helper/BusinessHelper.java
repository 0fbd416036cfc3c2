/*
 * Finds the bills pushed from a source bill through the platform's conversion tracking, then
 * either reports them or deletes them. checkTargetBill turns the target ids of one entity into a
 * localized message that lists their bill numbers. delPushRecPayBill deletes a fee detail's pushed
 * payment and receipt bills.
 */
package kd.tmc.fbd.common.helper;

import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.fbd.common.enums.FbdEntityEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 业务帮助类
 */
public class BusinessHelper {

    /**
     * 单据已下推到目标实体时，返回列出目标单据号的提示，否则为 null
     */
    public static String checkTargetBill(String entityName, long billId, String targetEntity) {
        // Map.get yields null when nothing was pushed to targetEntity, and EmptyUtil treats null
        // and an empty set alike, so both cases return null.
        HashSet<Long> targetIds = BFTrackerServiceHelper.findTargetBills(entityName, new Long[]{billId}).get(targetEntity);
        if (EmptyUtil.isEmpty(targetIds)) {
            return null;
        }
        // The numbers are joined with commas and fill the message's single %s placeholder.
        String billNos = QueryServiceHelper.query(targetEntity, "billno", new QFilter("id", "in", targetIds).toArray())
                .stream().map(d -> d.getString("billno")).collect(Collectors.joining(","));
        return ResManager.loadKDString("已生成下游单据%s，请先删除下游单据。", "BusinessHelper_0", "tmc-fbd-business", billNos);
    }

    /**
     * 删除费用明细下推的付款单和收款单
     */
    public static void delPushRecPayBill(DynamicObject feeDetail) {
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(
                feeDetail.getDataEntityType().getName(), new Long[]{feeDetail.getLong("id")});
        // Both entities are looked up in the one tracking result, so a fee pushed to both kinds
        // loses both sets, one delete call per kind.
        for (FbdEntityEnum targetEntity : FbdEntityEnum.values()) {
            HashSet<Long> targetIds = targetBills.get(targetEntity.getValue());
            if (EmptyUtil.isNoEmpty(targetIds)) {
                DeleteServiceHelper.delete(targetEntity.getValue(), new QFilter("id", "in", targetIds).toArray());
            }
        }
    }
}
