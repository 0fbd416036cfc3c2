/*
 * Calculates simple interest on a surety bill's remaining amount over a date range.
 * getBeginIntDate picks the start of the period from the bill's settlement history. callInt
 * reloads the bill by id, chooses the rate and day basis, counts calendar days in the system time
 * zone, and returns the amount with one detail row.
 */
package kd.tmc.fbd.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 保证金计息
 */
public class SuretyIntCalcHelper {

    /**
     * 起息日：上次结息日的次日，未结过息时为存入起息日
     */
    public static Date getBeginIntDate(DynamicObject suretyBill) {
        Date endInstDate = suretyBill.getDate("endinstdate");
        // With endinstdate on the 30th the period starts on the 31st; with no settlement it starts
        // on intdate itself.
        return endInstDate == null ? suretyBill.getDate("intdate") : DateUtils.getNextDay(endInstDate, 1);
    }

    /**
     * 利息 = 剩余金额 x 利率% x 天数 / 计息基准，保留两位；有到期日用定期利率，否则用活期利率。
     * endDayCounts 为 true 时结束日当天计息。
     */
    public static IntBillInfo callInt(Long suretyId, Date beginDate, Date endDate, boolean endDayCounts) {
        DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill", "surplusamount,interestrate,demandrate,expiredate,basis",
                new QFilter("id", "=", suretyId).toArray());
        if (suretyBill == null || beginDate == null || endDate == null) {
            return null;
        }
        BigDecimal principal = suretyBill.getBigDecimal("surplusamount");
        // A bill with an expiry date uses interestrate; otherwise it uses demandrate.
        BigDecimal rate = suretyBill.getBigDecimal(suretyBill.getDate("expiredate") != null ? "interestrate" : "demandrate");
        // A blank basis defaults to 360 days.
        int basis = EmptyUtil.isEmpty(suretyBill.getString("basis")) ? 360 : Integer.parseInt(suretyBill.getString("basis"));
        // A period that ends before it begins has no days, and so no interest.
        long days = Math.max(0L, ChronoUnit.DAYS.between(beginDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()) + (endDayCounts ? 1 : 0));
        // The rate is a percentage, hence the 100 in the divisor. For example, 10000 at 3.6 for 30
        // days with basis 360 gives 10000 x 3.6 x 30 / 36000 = 30.00, rounded half up to cents.
        BigDecimal amount = principal.multiply(rate).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(100L * basis), 2, RoundingMode.HALF_UP);
        // The result carries exactly one detail row, which keeps the caller's dates as they were
        // passed.
        return new IntBillInfo(amount, Collections.singletonList(
                new IntBillInfo.Detail(beginDate, endDate, days, principal, rate, basis, amount)));
    }
}
