/*
 * Checks imported fee detail batches before save and records problems with addErrorMessage or
 * addMessage instead of throwing. For each entity it rejects a batch number already present in
 * cfm_feebill. It then checks each entry row for exchange rate, source bill number, amount against
 * the linked fee detail's remaining enpayamt, and product type against amortization type. Source
 * bill numbers from amortizing rows are collected during that loop. A single query afterwards
 * compares each amortizing row's share type with the share type that existing fee details already
 * hold for the same source bill.
 */
package kd.tmc.cfm.business.validate.feedetail;

import java.math.BigDecimal;
import java.util.HashMap;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 费用明细导入保存校验器
 */
public class FeeBatchInputSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Loads the entry rows and the batch number that validate reads.
        List<String> sic = super.getSelector();
        sic.add("entry");
        sic.add("batchno");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject info = dataEntity.getDataEntity();
            //1.校验是否存在该批次号的数据，如存在不允许保存
            String batchNo = info.getString("batchno");
            // Any existing cfm_feebill with the same batchno blocks the save, whatever state that
            // bill is in.
            if (TmcDataServiceHelper.exists("cfm_feebill",
                    new QFilter("batchno", "=", batchNo).toArray())) {
                addErrorMessage(dataEntity, ResManager.loadKDString("该批数据已经生成费用明细单据,不能重复生成。", "FeeBatchInputSaveValidator_01", "tmc-fbd-business", new Object[0]));
            }
            DynamicObjectCollection feeDetailEntrys = info.getDynamicObjectCollection("entry");
            //2.校验录入的费用金额是否超过关联费用明细的剩余费用金额
            Set<Long> feeBillIds = feeDetailEntrys.stream().map(s -> s.getLong("feebillid")).collect(Collectors.toSet());
            // Linked ids with no matching fee detail simply stay out of enpayamtMap, so their rows
            // skip the amount check below.
            DynamicObjectCollection feeBills = QueryServiceHelper.query("cfm_feebill", "id,enpayamt",
                    new QFilter[]{new QFilter("id", "in", feeBillIds)});
            Map<Long, BigDecimal> enpayamtMap = feeBills.stream().collect(
                    Collectors.toMap(s -> s.getLong("id"), s -> s.getBigDecimal("enpayamt")));
            Set<String> srcBillNos = new HashSet<>();
            // Starts as the loan fee share entity and changes to bdim_costshare once any
            // amortizing row has the bond-issuance product type.
            String feeShareEntity = "cfm_loanfeeshare";
            for (int i = 0; i < feeDetailEntrys.size(); i++) {
                DynamicObject feeEntry = feeDetailEntrys.get(i);
                //折债务币种汇率非空校验
                BigDecimal excrate = feeEntry.getBigDecimal("excrate");
                // Messages number rows from 1, so the first entry row is reported as row 1.
                if (EmptyUtil.isEmpty(excrate)) {
                    addErrorMessage(dataEntity, String.format(ResManager
                            .loadKDString("费用明细的第%s行折债务币种汇率不能为空。", "FeeBatchInputSaveValidator_07", "tmc-fbd-business", new Object[0]), i + 1));
                }
                //来源单据号不能为空校验
                if (EmptyUtil.isEmpty(feeEntry.get("srcbillno"))) {
                    //应用来源为cdm的产品类型不需要判断来源单据号
                    DynamicObject feeProductType = feeEntry.getDynamicObject("producttype");
                    // Only products whose app source is cdm are exempt from the rule; a row with no
                    // product type is not.
                    ProductTypeEnum typeEnum = EmptyUtil.isEmpty(feeProductType) ? null : ProductTypeEnum.getEnumById(String.valueOf(feeProductType.getPkValue()));
                    if (typeEnum == null || !"cdm".equals(TmcBusinessBaseHelper.getAppSource(typeEnum.getFormId()))) {
                        addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("费用明细的第【%s】行来源单据号不能为空。", "FeeBatchInputSaveValidator_02", "tmc-fbd-business", new Object[0]),
                                i + 1));
                    }
                }
                long feeBillId = feeEntry.getLong("feebillid");
                // Compares absolute values, so sign is ignored. A payamt of -120 against an
                // enpayamt of 100 fails because 120 > 100. A payamt of 100 against -100 passes.
                if (EmptyUtil.isNoEmpty(enpayamtMap) && enpayamtMap.containsKey(feeBillId)) {
                    BigDecimal payamt = feeEntry.getBigDecimal("payamt");
                    BigDecimal enpayamt = enpayamtMap.get(feeBillId);
                    if (payamt.abs().compareTo(enpayamt.abs()) > 0) {
                        addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("录入的费用金额超过关联的费用明细[%s]的剩余费用金额。",
                                        "BatchFeeInputPlugin_07",
                                        "tmc-fbd-formplugin", new Object[0]), feeEntry.getString("feenumber")));
                    }
                }
                //3.校验财务分摊的数据是否满足摊销方式的要求
                String shareType = feeEntry.getString("sharetype");
                // Every share type except NOTSHARE counts as amortizing and goes through the
                // product-type and consistency checks.
                if (!ShareTypeEnum.NOTSHARE.getValue().equals(shareType)) {
                    String srcBillNo = feeEntry.getString("srcbillno");
                    if (EmptyUtil.isNoEmpty(srcBillNo)) {
                        srcBillNos.add(srcBillNo);
                    }
                    DynamicObject productType = feeEntry.getDynamicObject("producttype");
                    if (EmptyUtil.isNoEmpty(productType) && ProductTypeEnum.LOANBILL_BOND.getId().equals(productType.getString("id"))) {
                        feeShareEntity = "bdim_costshare";
                    }
                    // 根据产品类型的应用来源校验可选的产品类型
                    ProductTypeEnum typeEnum = EmptyUtil.isEmpty(productType) ? null : ProductTypeEnum.getEnumById(String.valueOf(productType.getPkValue()));
                    String appSource = typeEnum == null ? null : TmcBusinessBaseHelper.getAppSource(typeEnum.getFormId());
                    if (TmcAppEnum.CFM.getValue().equals(appSource) && !ProductTypeEnum.LOANBILL_B_L.getId().equals(productType.getString("id"))) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("摊销方式为实际利率法或直线法时，产品类型只能选择银行借款借据。", "FeeBatchInputSaveValidator_05", "tmc-fbd-business", new Object[0]));
                    } else if ("bdim".equals(appSource) && !ProductTypeEnum.LOANBILL_BOND.getId().equals(productType.getString("id"))) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("摊销方式为实际利率法或直线法时，产品类型只能选择债券发行。", "FeeBatchInputSaveValidator_06", "tmc-fbd-business", new Object[0]));
                    }
                }
            }
            // The query runs only if at least one amortizing row had a source bill number.
            if (srcBillNos.size() > 0) {
                // Fetches the existing fee details that reference any collected source bill number
                // and amortize with some share type other than NOTSHARE.
                DynamicObjectCollection feeDetails = QueryServiceHelper.query("cfm_feebill", "sharetype,entry.srcbillno",
                        new QFilter[]{
                                new QFilter("entry.srcbillno", "in", srcBillNos),
                                new QFilter("sharetype", "not in", new Object[]{ShareTypeEnum.NOTSHARE.getValue()})
                        });
                //将分摊方式的信息放入map中方便后面取值
                if (EmptyUtil.isNoEmpty(feeDetails)) {
                    // Keyed by source bill number. When several existing details share one number,
                    // the last row returned wins; the previous value returned by put is discarded.
                    Map<String, String> shareTypeOfBill = new HashMap<>(16);
                    feeDetails.forEach(s -> {
                        shareTypeOfBill.put(s.getString("entry.srcbillno"), s.getString("sharetype"));
                    });
                    //4.校验摊销方式是否与来源单据已有的摊销方式相同，不相同则提示
                    // Only amortizing rows whose source bill already has an amortizing fee are compared.
                    List<String> errorBillno = feeDetailEntrys.stream()
                            .filter(r -> !ShareTypeEnum.NOTSHARE.getValue().equals(r.getString("sharetype")) && shareTypeOfBill.containsKey(r.getString("srcbillno")))
                            .filter(r -> !r.getString("sharetype").equals(shareTypeOfBill.get(r.getString("srcbillno"))))
                            .map(r -> r.getString("srcbillno"))
                            .collect(Collectors.toList());
                    // Only the first offending source bill number is included in the message.
                    if (EmptyUtil.isNoEmpty(errorBillno)) {
                        addMessage(dataEntity, ResManager.loadKDString("当前费用的摊销方式与来源单据号%s已有费用的摊销方式不一致，请修改。",
                                "FeeDetailSubmitValidator_3", "tmc-fbd-business",
                                errorBillno.get(0)));
                    }
                }
            }
        }
    }
}
