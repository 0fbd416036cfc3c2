/*
 * Stops unaudit of a fee detail bill that is already linked downstream. Links are found in two
 * ways: the BOTP tracker finds target bills for this bill, or an entry row carries a non-empty
 * source status. Every link found adds its own error to the data entity.
 */
package kd.tmc.cfm.business.validate.feedetail;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 费用明细反审核校验
 */
public class FeeDetailUnAuditOpValidator extends AbstractTmcBizOppValidator {

    /**
     * Loads entry srcstatus, which validate uses to find linked rows.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("sharetype");
        fields.add("entry.srcstatus");
        return fields;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject info = dataEntity.getDataEntity();

            //判断费用明细是否已被下游单据关联
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(info.getDataEntityType().getName(), new Long[] {info.getLong("id")});
            // The tracker is asked about this bill's own entity type and id. Any target found adds
            // exactly one error, however many target bills there are.
            if(EmptyUtil.isNoEmpty(targetBills) && targetBills.size() > 0){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("操作失败，已有下游付款单据。","FeeDetailUnAuditOpValidator_0", "tmc-fbd-business"));
            }
            DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
            //判断费用是否已被下游单据关联
            List<DynamicObject> bizContactRowList = entrys.stream().filter(entryRow -> EmptyUtil.isNoEmpty(entryRow.getString("srcstatus"))).collect(Collectors.toList());
            for (DynamicObject row : bizContactRowList) {
                this.addErrorMessage(dataEntity,  String.format(
                        ResManager.loadKDString("费用明细已被%1$s[%2$s]关联，请先解除关联。","FeeDetailUnAuditOpValidator_1", "tmc-fbd-business"),
                        row.getDynamicObject("producttype").getString("name"), row.getString("srcbillno")));
            }
        }
    }
}
