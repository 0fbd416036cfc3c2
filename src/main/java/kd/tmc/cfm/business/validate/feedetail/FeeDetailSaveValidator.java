/*
 * Checks a fee detail when it is saved. The entry fee ratios must total at most 100, and the entry
 * amounts must agree with the header payamt scaled by that total. Product type and source bill
 * number are required unless appsource is cdm. importSaveVolidate then checks each entry's source
 * bill number and letter-of-credit number against the bill entity of its product type. Problems
 * are recorded as warnings, errors or plain messages; nothing is thrown, and an entity without
 * entry rows skips every check.
 */
package kd.tmc.cfm.business.validate.feedetail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FeeDetailSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Loads the header amount and app source and the entry fields read by validate and
        // importSaveVolidate.
        List<String> sic = super.getSelector();
        sic.add("payamt"); // 费用金额
        sic.add("amountrate");
        sic.add("entry");
        sic.add("entry.feedetailamt"); // 明细单费用金额
        sic.add("entry.producttype"); // 产品类型
        sic.add("entry.feeratio"); // 承担比例
        sic.add("entry.srcbillno"); // 来源单据号
        sic.add("entry.srcbillid"); // 来源单据
        sic.add("entry.creditno"); // 信用证号
        sic.add("entry.arrisubno"); // 申请书编号
        sic.add("entry.srcstatus"); // 发放状态
        sic.add("appsource"); // 应用来源
        return sic;
    }

    /**
     * 要求总承担比例不大于100%
     * 分录总费用金额不超过费用明细单据头费用金额
     *
     * @param dataEntitys 实体参数
     * @throws KDBizException kd 异常
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject info = dataEntity.getDataEntity();
            DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
            if (EmptyUtil.isNoEmpty(entrys)) {
                // Total ratio across entries, e.g. 60 + 30 = 90.
                BigDecimal entryRates = entrys.stream()
                        .map(v -> v.getBigDecimal("feeratio"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                // 承担比例之和不得超过100%
                if (new BigDecimal("100").compareTo(entryRates) < 0) {
                    // A total above 100 is reported through addMessage, and the amount comparison
                    // below is skipped for this entity.
                    addMessage(dataEntity, ResManager.loadKDString("分录费用明细承担比例合计必须小于等于100。", "FeeDetailSaveValidator_03",
                            "tmc-fbd-business", new Object[0]));
                } else {
                    BigDecimal payAmt = info.getBigDecimal("payamt");
                    // Entry amounts are compared with the header only after the ratio total is
                    // known to be 100 or less.
                    BigDecimal entryAmts = entrys.stream().map(v -> v.getBigDecimal("feedetailamt"))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    // 费用金额之和不得超过头上的费用金额
                    if (new BigDecimal("100").compareTo(entryRates) > 0) {
                        // 必须一模一样的
                        if (payAmt.multiply(entryRates.divide(new BigDecimal("100")))
                                .setScale(2, RoundingMode.HALF_UP).compareTo(entryAmts) == 0) {
                            // For a partial share, payamt is scaled by ratio/100; division by 100
                            // always terminates, so no rounding mode is needed. Example: payamt
                            // 1000 and ratios totalling 90 give 900.00 after rounding to two
                            // places. Entries summing exactly 900.00 get this confirmable warning,
                            // and any other sum gets the error below.
                            addWarningMessage(dataEntity, ResManager.loadKDString("分录“费用明细金额”小于单据头“费用金额”，确认继续吗？", "CDM-C-086121", "tmc-fbd-business", new Object[0]));
                        } else {
                            addErrorMessage(dataEntity, ResManager.loadKDString("分录“承担比例”合计与单据头“费用金额”的乘值，跟分录“费用明细金额”合计不一致，请确认。", "CDM-E-342382", "tmc-fbd-business", new Object[0]));
                        }
                    } else {
                        // 全等
                        if (payAmt.compareTo(entryAmts) != 0) {
                            // With ratios totalling exactly 100 the sums must match. compareTo
                            // ignores scale, so 1000 and 1000.00 count as equal.
                            addErrorMessage(dataEntity, ResManager.loadKDString("分录“费用明细金额”合计与单据头“费用金额”不相等，请确认。", "CDM-E-607664", "tmc-fbd-business", new Object[0]));
                        }
                    }
                }
                // 保存的时候校验产品类型、来源单据号、不能为空
                if (!"cdm".equals(info.getString("appsource"))) {
                    // getString on the producttype reference returns empty when none is set;
                    // appsource "cdm" skips both required-field checks.
                    if (entrys.stream().anyMatch(e -> EmptyUtil.isEmpty(e.getString("producttype")))) {
                        addMessage(dataEntity, ResManager.loadKDString("产品类型不能为空。", "FeeDetailSaveValidator_08", "tmc-fbd-business", new Object[0]));
                    }
                    if (entrys.stream().anyMatch(e -> EmptyUtil.isEmpty(e.getString("srcbillno")))) {
                        addMessage(dataEntity, ResManager.loadKDString("来源单据号不能为空。", "FeeDetailSaveValidator_09", "tmc-fbd-business", new Object[0]));
                    }
                }
                // 增加导入时的保存校验逻辑
                importSaveVolidate(dataEntity, entrys);
            }
        }
    }

    //导入时的保存校验 1.来源单据号不为空时，校验其在产品类型中存在且为已审核状态。2."信用证号"字段不为空时，校验其在产品类型中是否存在已审核的数据，不存在则提示。
    private void importSaveVolidate(ExtendedDataEntity dataEntity, DynamicObjectCollection entrys) {
        // Each entry is looked up in the bill entity that its product type maps to.
        for (DynamicObject feeEntry : entrys) {
            //产品类型
            DynamicObject productType = feeEntry.getDynamicObject("producttype");
            if (EmptyUtil.isEmpty(productType)) {
                // An entry without a product type has no bill entity to look in; the entries after
                // it are still checked.
                continue;
            }
            // Looked up by the product type's number; numbers with no ProductTypeEnum match are
            // skipped silently.
            ProductTypeEnum productTypeEnum = ProductTypeEnum.getEnumByValue(productType.getString("number"));
            if (EmptyUtil.isNoEmpty(productTypeEnum)) {
                String productName = productTypeEnum.getName();
                String entityName = productTypeEnum.getEntity();
                //来源单据号
                String srcBillNo = feeEntry.getString("srcbillno");
                //信用证号
                String creditNo = feeEntry.getString("creditno");
                if (EmptyUtil.isNoEmpty(srcBillNo)) {
                    //授信额度按编码和状态查询，其余按单据号和单据状态查询
                    QFilter qFilter = new QFilter("cfm_creditlimit".equals(TmcBusinessBaseHelper.getBillFormId(entityName)) ? "number" : "billno", "=", srcBillNo);
                    // Credit limits are matched on number and judged by their status field; every
                    // other entity is matched on billno and judged by billstatus. Only the first
                    // returned row's status is checked.
                    DynamicObjectCollection bizBills = QueryServiceHelper.query(entityName, "cfm_creditlimit".equals(TmcBusinessBaseHelper.getBillFormId(entityName)) ? "id,status" : "id,billstatus", qFilter.toArray());
                    if (EmptyUtil.isEmpty(bizBills)) {
                        addMessage(dataEntity, String.format(ResManager.loadKDString("来源单据号:%1$s在产品类型[%2$s]中不存在。", "FeeDetailSaveValidator_04", "tmc-fbd-business", new Object[0]), srcBillNo, productName));
                    } else if (!BillStatusEnum.AUDIT.getValue().equals(bizBills.get(0).getString("cfm_creditlimit".equals(TmcBusinessBaseHelper.getBillFormId(entityName)) ? "status" : "billstatus"))) {
                        addMessage(dataEntity, String.format(ResManager.loadKDString("来源单据号:%1$s在产品类型[%2$s]中不是已审核状态。", "FeeDetailSaveValidator_05", "tmc-fbd-business", new Object[0]), srcBillNo, productName));
                    }
                }

                // The credit number is checked only for product entities whose name starts with
                // "lc_"; other products ignore creditno.
                if (EmptyUtil.isNoEmpty(creditNo) && entityName.startsWith("lc_")) {
                    QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
                    // Arrival, presentation and forfaiting bills reference the credit through
                    // lettercredit.number, while the other lc_ entities hold creditno directly.
                    if (ProductTypeEnum.LC_ARRIVAL.getEntity().equals(entityName) || ProductTypeEnum.LC_PRESENT.getEntity().equals(entityName)
                            || ProductTypeEnum.LC_FORFAIT.getEntity().equals(entityName)) {
                        qFilter = qFilter.and(new QFilter("lettercredit.number", "=", creditNo));
                    } else {
                        qFilter = qFilter.and(new QFilter("creditno", "=", creditNo));
                    }
                    // The filter already requires audited status, so a credit that exists only in
                    // an unaudited bill is reported as not existing.
                    DynamicObjectCollection bizBills = QueryServiceHelper.query(entityName, "id,billstatus", qFilter.toArray());
                    if (EmptyUtil.isEmpty(bizBills)) {
                        addMessage(dataEntity, String.format(ResManager.loadKDString("信用证号:%1$s在产品类型[%2$s]中不存在。", "FeeDetailSaveValidator_06", "tmc-fbd-business", new Object[0]), creditNo, productName));
                    }
                }
            }
        }
    }
}
