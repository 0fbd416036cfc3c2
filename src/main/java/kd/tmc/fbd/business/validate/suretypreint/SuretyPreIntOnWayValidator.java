/*
 * Checks an interest accrual bill for two things: other unaudited accrual bills for the same
 * source and data source, and whether its start date follows exactly from the last audited, not
 * written-off record for the same loan bill number. validate reads each bill's fields and hands
 * them to the static preIntValidate, which returns level and message pairs. validate then turns
 * each pair into an error or a warning on that bill. Red write-off operations bypass the whole
 * check.
 */
package kd.tmc.fbd.business.validate.suretypreint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.IntDataSource;
import kd.tmc.fbd.common.enums.RevenueTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @描述: 利息预提单在途单据及起息日校验器
 **/
public class SuretyPreIntOnWayValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("prestartdate");
		sic.add("prestenddate");
		sic.add("loanbillno");
		sic.add("sourcebillid");
		sic.add("datasource");
		sic.add("intdate");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
	    // When the operation carries the redwriteoffop variable, no bill is checked and no message
	    // is added.
	    if(getOption().getVariables().containsKey("redwriteoffop")){
	    	return;
		}
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject preInterestEntity = dataEntity.getDataEntity();
			Date prestartdate = preInterestEntity.getDate("prestartdate");
			long loanBillId = preInterestEntity.getLong("sourcebillid");
			long preintpk = preInterestEntity.getLong("id");
			String loanBillno = preInterestEntity.getString("loanbillno");
			String datasource = preInterestEntity.getString("datasource");
			Date intDate = preInterestEntity.getDate("intdate");
			List<Pair<String, String>> result = preIntValidate(prestartdate, intDate, loanBillId, preintpk, loanBillno, datasource);

			for (Pair<String, String> p : result) {
				// Only a left value of exactly error becomes an error. Any other level, including
				// the warm pair built below, is reported as a warning.
				addMessage(dataEntity, p.getRight(), "error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
			}
		}
	}

	/**
	 * It is public and static, so it needs no validator instance. It returns an empty list when
	 * nothing is wrong, and a null startinstdate skips the continuity check.
	 */
	public static List<Pair<String, String>> preIntValidate(Date startinstdate, Date intDate, Long loanbillId, Long preintpk, String loanbillno, String datasource) {
		List<Pair<String, String>> results = new ArrayList<>();
		//判断同一来源单据下有无其他未审核的利息预提单
		QFilter submitStatusFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
		QFilter loanbillIdFilter = new QFilter("sourcebillid", "=", loanbillId);
		QFilter idFilter = new QFilter("id", "!=", preintpk);
		QFilter datasourceFilter = new QFilter("datasource", "=", datasource);
		// Only the count matters here, so just billstatus is selected. One match, other than this
		// bill itself, is enough to add the warning.
		DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("fbd_surety_preint", "billstatus", new QFilter[]{idFilter, submitStatusFilter, loanbillIdFilter, datasourceFilter});
		if (submitInterestBills.size() >= 1) {
			results.add(Pair.of("warm", ResManager.loadKDString("当前保证金存在流程中的利息/利息预提记录，请先处理。", "SuretyPreIntOnWayValidator_0", "tmc-fbd-business")));
		}
		// 同一笔存款或可用额度的利息预提是连续的，判断页面输入的预提【起始计息日】是否等于（最后一笔利息预提单【预提结束日】的 + 1）。
		if (EmptyUtil.isNoEmpty(startinstdate)) {
			// 上一笔利息预提单预提结束日期
			QFilter qfilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
			qfilter.and(new QFilter("loanbillno", "=", loanbillno));
			// Settlement-sourced bills chain only to earlier records of the same data source.
			// Other bills chain to any earlier record that is not a release of interest revenue.
			if (IntDataSource.isSettleInt(datasource)) {
				qfilter.and(new QFilter("datasource", "=", datasource));//只能结束上一笔同数据来源的 保证金计提/银行结算
			} else { //只能结束上一笔没有释放利息
				qfilter.and(new QFilter("revenuetype", "!=", RevenueTypeEnum.RELEASE_REV.getValue()));
			}
			// Written-off and red-written-off records drop out of the chain, so a reversed record
			// no longer fixes the next start date.
			qfilter.and(new QFilter("writeoffstatus", "not in", Arrays.asList("writeoff", "red_writeoff")));
			qfilter.and(new QFilter("id", "!=", preintpk));
			// Sorting by end date descending and limiting to one row yields the latest qualifying
			// record.
			DynamicObjectCollection preintBills = QueryServiceHelper.query("fbd_surety_settleint", "billno,prestenddate", qfilter.toArray(), "prestenddate desc", 1);
			Date newStartInstDate = intDate;//存款单的起息日
			if (EmptyUtil.isNoEmpty(preintBills)) {
				Date endlastinstdate = preintBills.get(0).getDate("prestenddate");
				// For example, a last end date of day 10 makes day 11 the expected start date.
				newStartInstDate = DateUtils.getNextDay(endlastinstdate, 1);
			}

			// With no prior record and no interest start date there is nothing to compare, so no
			// error is added.
			if (newStartInstDate != null) {
				// Comparing yyyyMMdd strings ignores the time of day, so only the calendar day
				// must match.
				String pageStartInstDateStr = DateUtils.formatString(startinstdate, "yyyyMMdd");
				String newStartInstDateStr = DateUtils.formatString(newStartInstDate, "yyyyMMdd");
				if (!newStartInstDateStr.equals(pageStartInstDateStr)) {
					results.add(Pair.of("error", ResManager.loadKDString("预提单起息日发生了变化，请在单据页面确认后提交。", "SuretyPreIntOnWayValidator_1", "tmc-fbd-business")));
				}

			}
		}
		return results;
	}


}
