/*
 * Holds an interest result: the total amount and the per-period detail rows it came from. All
 * fields are final and the list is kept as passed, so the single-element list from
 * SuretyIntCalcHelper cannot be added to.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 计息结果：利息金额及计息明细
 */
public class IntBillInfo {

    private final BigDecimal amount;

    private final List<Detail> details;

    public IntBillInfo(BigDecimal amount, List<Detail> details) {
        this.amount = amount;
        this.details = details;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public List<Detail> getDetails() {
        return details;
    }

    /**
     * 计息明细行：区间、天数、本金、年利率（%）、计息基准与利息
     */
    public static class Detail {
        public final Date beginDate;
        public final Date endDate;
        /**
         * Days as the caller counted them; in SuretyIntCalcHelper this already includes the end
         * day when that was requested.
         */
        public final long days;
        public final BigDecimal principal;
        /**
         * The rate is a yearly percentage, for example 3.6 means 3.6%, which is why
         * SuretyIntCalcHelper divides by 100 x basis.
         */
        public final BigDecimal rate;
        public final int basis;
        public final BigDecimal amount;

        public Detail(Date beginDate, Date endDate, long days, BigDecimal principal, BigDecimal rate, int basis, BigDecimal amount) {
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.days = days;
            this.principal = principal;
            this.rate = rate;
            this.basis = basis;
            this.amount = amount;
        }
    }
}
