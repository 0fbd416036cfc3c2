/*
 * On submit, pushes a settle-interest bill for each release bill marked isrevenue that has none
 * yet. process is empty, and all the work happens in beforeCommit.
 */
package kd.tmc.fbd.business.oppservice.release;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * 保证金信息释放单提交推送结息单
 */
public class SuretyReleaseSubmitService extends AbstractTmcBizOppService {
    /**
     * Fields of the release bill loaded for the submit operation.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("suretybill");
        selector.add("isrevenue");
        selector.add("releasedate");
        selector.add("realrevenue");
        selector.add("surplusamount");
        selector.add("amount");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // Existence is checked per bill by sourcebillid, so resubmitting a release bill that
        // already has a settle-interest bill does not push again. Bills without isrevenue are
        // never pushed.
        List<DynamicObject> pushCol = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            boolean isRevenue = dataEntity.getBoolean("isrevenue");
            if (isRevenue) {
                QFilter qFilter = new QFilter("sourcebillid", "=", dataEntity.getPkValue());
                boolean existsRev = TmcDataServiceHelper.exists("fbd_surety_settleint", qFilter.toArray());
                if (!existsRev) {
                    pushCol.add(dataEntity);
                }
            }
        }
        // pushrevenue runs once on fbd_suretyreleasebill for all collected bills together, and is
        // skipped when none were collected.
        if (pushCol.size() > 0) {
            OperateOption opOption = OperateOption.create();
            TmcOperateServiceHelper.execOperate("pushrevenue", "fbd_suretyreleasebill",
                    pushCol.toArray(new DynamicObject[0]), opOption);
        }

    }
}
