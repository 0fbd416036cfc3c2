/*
 * Checks fee detail bills on submit, and only for bills whose share type is not NOTSHARE. Each
 * entry row with a product type must match the application that owns the product's form. The
 * source bill ids of loan-bill rows are collected along the way. Those ids are then used to find
 * other fee bills on the same source bills whose share type differs, and a message names the first
 * such source bill. getSelector loads the fields that validate reads.
 */
package kd.tmc.cfm.business.validate.feedetail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 	费用明细提交校验器
 *
 */
public class FeeDetailSubmitValidator extends AbstractTmcBizOppValidator {

	/**
	 * Adds the header share type and the entry fields that validate reads, so they are loaded with
	 * the data entities.
	 */
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("sharetype");
		selector.add("entry");
		selector.add("entry.producttype");
		selector.add("entry.srcbillid");
		return selector;
	}
	
	@Override
	public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			DynamicObject info = dataEntity.getDataEntity();
			String shareType = info.getString("sharetype");
			DynamicObjectCollection entrys = info.getDynamicObjectCollection("entry");
			// Collected per bill, so the later query covers only this bill's rows; the set keeps a
			// source bill from repeating in the IN filter.
			Set<Long> srcBillIds = new HashSet<>();
			for (DynamicObject entry : entrys) {
				DynamicObject productType = entry.getDynamicObject("producttype");
				// A row with no product type is skipped entirely: it is neither checked nor
				// collected.
				if (EmptyUtil.isEmpty(productType)) {
					continue;
				}
				ProductTypeEnum productEnum = ProductTypeEnum.getEnumByValue(productType.getString("number"));
				String formId = productEnum.getFormId();
				// A NOTSHARE bill passes every row; all checks below apply only to the other share
				// types.
				if (!ShareTypeEnum.NOTSHARE.getValue().equals(shareType)) {
					List<String> billTypes= Arrays.asList("cfm_loanbill_bond", "cfm_loanbill_b_l", "cfm_loanbill");
					if (billTypes.contains(formId)) {
						srcBillIds.add(entry.getLong("srcbillid"));
					}
					// The form's app source decides which product is allowed: CFM accepts only
					// LOANBILL_B_L, "bdim" accepts only LOANBILL_BOND, and any other source adds
					// no error. Each mismatching row adds its own error, so one bill can collect
					// several.
					String appSource = TmcBusinessBaseHelper.getAppSource(productEnum.getFormId());
					if (TmcAppEnum.CFM.getValue().equals(appSource)){
						if(!ProductTypeEnum.LOANBILL_B_L.getId().equals(productType.getString("id"))){
							this.addErrorMessage(dataEntity,
									ResManager.loadKDString("摊销方式为实际利率法或直线法时，产品类型只能选择银行借款借据。",
											"FeeBatchInputSaveValidator_05",
											"tmc-fbd-business",
											new Object[0]));
						}
					}else if("bdim".equals(appSource)){
						if(!ProductTypeEnum.LOANBILL_BOND.getId().equals(productType.getString("id"))){
							this.addErrorMessage(dataEntity,
									ResManager.loadKDString("摊销方式为实际利率法或直线法时，产品类型只能选择债券发行。",
											"FeeBatchInputSaveValidator_06",
											"tmc-fbd-business",
											new Object[0]));
						}
					}
				}
			}
			
			// The query runs only when at least one loan-bill row was found.
			if (srcBillIds.size() > 0) {
				// Excludes this bill by id so it never matches itself. It keeps bills whose share
				// type is neither NOTSHARE nor this bill's. For example, bill A with type X and
				// bill B with type Y on the same source bill produce a hit for A.
				DynamicObjectCollection feeDetails = QueryServiceHelper.query("cfm_feebill", "billno,sharetype,entry.srcbillno",
						new QFilter[] { new QFilter("entry.srcbillid", "in", srcBillIds)
							.and("id", "!=", info.getLong("id")),
							new QFilter("sharetype", "not in", new Object[] { ShareTypeEnum.NOTSHARE.getValue(), shareType }) });
				// Only the first match's source bill number appears in the message, however many
				// bills conflict.
				if (EmptyUtil.isNoEmpty(feeDetails)) {
					this.addMessage(dataEntity, ResManager.loadKDString(
							"当前费用的摊销方式与来源单据号%s已有费用的摊销方式不一致，请修改。",
							"FeeDetailSubmitValidator_3", "tmc-fbd-business", 
							feeDetails.get(0).getString("entry.srcbillno")));
				}
			}
		}
	}

}
