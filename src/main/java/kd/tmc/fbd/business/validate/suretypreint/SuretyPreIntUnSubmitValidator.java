/*
 * Lets a submitted surety accrual bill be unsubmitted only if it is the newest accrual-sourced
 * accrual bill for its loan bill number, so cancellations go back from the latest bill. Bills in
 * any other status pass without a check.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.IntDataSource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @描述: 	存款单预提单反提交校验器
 **/
public class SuretyPreIntUnSubmitValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("id");
		sic.add("loanbillno");
		sic.add("billstatus");
		sic.add("prestenddate");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject preInterestEntity = dataEntity.getDataEntity();
			String billstatus = preInterestEntity.getString("billstatus");
			// Bills that are not in submitted status are skipped, not rejected.
			if (!BillStatusEnum.SUBMIT.getValue().equals(billstatus)){
				continue;
			}

			String[] preInterestBillSelectProps = new String[]{"id", "prestartdate"};
			String loanbillno = preInterestEntity.getString("loanbillno");

			QFilter loanbillnoFilter = new QFilter("loanbillno", "=", loanbillno);
			loanbillnoFilter.and(new QFilter("datasource", "=", IntDataSource.PREINT.getValue()));
			// Bills of every status are read, newest start date first and, for equal start dates,
			// latest created first. The top row must be this bill.
			DynamicObjectCollection preInterestBills = QueryServiceHelper.query("fbd_surety_preint",
					String.join(",", preInterestBillSelectProps), new QFilter[]{loanbillnoFilter}, "prestartdate  desc, createtime  desc");
			// If the query returns nothing, the bill passes.
			if (EmptyUtil.isNoEmpty(preInterestBills)) {
				DynamicObject newestPreint = preInterestBills.get(0);
				if (!(newestPreint.get("id").equals(preInterestEntity.getPkValue()))) {
					addErrorMessage(dataEntity, ResManager.loadKDString("只能从该保证金的最后一个提交状态的利息预提单开始撤销。", "SuretyPreIntUnSubmitValidator_0", "tmc-fbd-business"));
				}
			}
		}
	}
}
