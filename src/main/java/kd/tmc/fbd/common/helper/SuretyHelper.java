/*
 * Computes the interest a surety deposit earns up to its release date. It reads the surety bill's
 * last settlement date and start date, then hands off to SuretyIntCalcHelper.
 */
package kd.tmc.fbd.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;

/**
 * 保证金帮助类
 */
public class SuretyHelper {

    /**
     * 存出时可获取的收益：保证金单起息日至存出日（不含）的利息
     */
    public static IntBillInfo calcReleaseIntNew(DynamicObject releaseBill) {
        DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill", "id,endinstdate,intdate",
                new QFilter("id", "=", releaseBill.getDynamicObject("suretybill").getPkValue()).toArray());
        // A release whose surety bill no longer exists gets no interest result.
        if (suretyBill == null) {
            return null;
        }
        // With endDayCounts false the release date is excluded, so starting on the 1st and
        // releasing on the 11th counts 10 days.
        return SuretyIntCalcHelper.callInt(suretyBill.getLong("id"), SuretyIntCalcHelper.getBeginIntDate(suretyBill),
                releaseBill.getDate("releasedate"), false);
    }
}
