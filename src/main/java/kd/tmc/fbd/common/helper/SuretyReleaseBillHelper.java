/*
 * Guards against undoing a surety release while later records depend on it. isLastReleaseBill
 * looks for later audited releases of the same surety bill. checkIsLastRevenue looks for later
 * revenue bills with the same loan bill number and data source.
 */
package kd.tmc.fbd.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * 保证金存出单帮助类
 */
public class SuretyReleaseBillHelper {

    /**
     * 同一保证金单下没有日期更晚的其他已审核存出单
     */
    public static boolean isLastReleaseBill(DynamicObject releaseBill) {
        // Only strictly later dates count, so another audited release on the same day does not
        // block; the bill itself is left out by id.
        QFilter filter = new QFilter("suretybill", "=", releaseBill.getDynamicObject("suretybill").getPkValue())
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("id", "!=", releaseBill.getPkValue())
                .and("releasedate", ">", releaseBill.getDate("releasedate"));
        return !QueryServiceHelper.exists("fbd_suretyreleasebill", filter.toArray());
    }

    /**
     * 存出生成的收益单之后，同一保证金、同一数据来源还有更晚的收益单时返回提示，否则为 null
     */
    public static String checkIsLastRevenue(long releaseBillId, DynamicObject revBill, String dataSource) {
        if (revBill == null) {
            return null;
        }
        // Revenue bills are matched on the loanbillno copied from revBill, and those sourced from
        // this release are left out.
        QFilter filter = new QFilter("loanbillno", "=", revBill.getString("loanbillno"))
                .and("datasource", "=", dataSource)
                .and("sourcebillid", "!=", releaseBillId)
                .and("prestartdate", ">", revBill.getDate("prestartdate"));
        DynamicObjectCollection laterBills = QueryServiceHelper.query("fbd_surety_settleint", "billno", filter.toArray());
        if (laterBills.isEmpty()) {
            return null;
        }
        // Only the first later bill's number appears in the message, even when several exist.
        return ResManager.loadKDString("存在后续收益单%s，请先处理后续收益单。", "SuretyReleaseBillHelper_0", "tmc-fbd-business",
                laterBills.get(0).getString("billno"));
    }
}
