/*
 * Decides whether a surety release bill may be unaudited by running a chain of checks on each bill
 * in validate. The bill must be the latest release and have no downstream cas pay or receipt
 * bills. If it carries revenue, its fbd_surety_settleint bill must pass checkIsLastRevenue. It
 * must not be a repay-all release unless the ignorerepay option variable is present, must be dated
 * after the surety bill's endinstdate, and must have no DebtBillTypeEnum.LC_LETTERCREDIT entry ids
 * that SuretyBillHelper.checkInApply reports. The first four kinds of failure stop further checks
 * for that bill, while the later ones can each add a message.
 */
package kd.tmc.fbd.business.validate.release;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbd.common.enums.DebtBillTypeEnum;
import kd.tmc.fbd.common.enums.FbdEntityEnum;
import kd.tmc.fbd.common.enums.IntDataSource;
import kd.tmc.fbd.common.helper.BusinessHelper;
import kd.tmc.fbd.common.helper.SuretyBillHelper;
import kd.tmc.fbd.common.helper.SuretyReleaseBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.ReleaseSourceEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class SuretyReleaseUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Extends the parent's field list so each release bill is loaded with its surety bill
        // link, release source, release date, revenue flag and entry rows, all of which validate
        // reads.
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("suretybill");
        selector.add("releasesource");
        selector.add("releasedate");
        selector.add("isrevenue");
        selector.add("entry");
        selector.add("entry.debttype");
        selector.add("entry.debtbillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject releaseBill = extendData.getDataEntity();
            // 检查是不是最后一笔存出
            boolean isLastRelease = SuretyReleaseBillHelper.isLastReleaseBill(releaseBill);
            // Only the most recent release may be unaudited; continue skips the remaining checks,
            // so this is the only message reported for the bill.
            if (!isLastRelease) {
                this.addErrorMessage(extendData, ResManager.loadKDString("不是最后一笔存出，请按照时间顺序反审核。", "SuretyReleaseUnAuditValidator_1", "tmc-fbd-business"));
                continue;
            }

            // The entity name and id identify this bill as the source in the BOTP target lookups
            // below.
            String entityName = releaseBill.getDataEntityType().getName();
            long releaseBillId = releaseBill.getLong("id");
            // 存出作为收款的付款单校验
            String checkPayBillsMsg = BusinessHelper.checkTargetBill(entityName, releaseBillId, FbdEntityEnum.CAS_PAYBILL.getValue());
            // A non-blank message from checkTargetBill counts as a failure; a blank result lets
            // the bill go on to the next check.
            if (StringUtils.isNotBlank(checkPayBillsMsg)) {
                this.addErrorMessage(extendData, checkPayBillsMsg);
                continue;
            }

            // 存出作为收款的收款单校验
            String checkRecBillsMsg = BusinessHelper.checkTargetBill(entityName, releaseBillId, FbdEntityEnum.CAS_RECBILL.getValue());
            if (StringUtils.isNotBlank(checkRecBillsMsg)) {
                this.addErrorMessage(extendData, checkRecBillsMsg);
                continue;
            }

            boolean isRevenue = releaseBill.getBoolean("isrevenue");
            // 保证金收益结算单的有效性校验
            if (isRevenue) {
                // revBill is the fbd_surety_settleint target of this release; a non-empty message
                // from checkIsLastRevenue ends checking for this bill.
                DynamicObject revBill = TmcBotpHelper.getTargetBill(entityName, releaseBillId, "fbd_surety_settleint");
                String lastRevMsg = SuretyReleaseBillHelper.checkIsLastRevenue(releaseBillId, revBill, IntDataSource.SETTLEINT.getValue());
                if (EmptyUtil.isNoEmpty(lastRevMsg)) {
                    this.addErrorMessage(extendData, lastRevMsg);
                    continue;
                }
            }
            // 是否存在还款
            if (ReleaseSourceEnum.isRepayAll(releaseBill.getString("releasesource")) &&
                    !this.getOption().getVariables().containsKey("ignorerepay")) {
                // Any ignorerepay key in the operation variables skips this rule, whatever its
                // value; no continue follows, so the checks below still run and may add more
                // messages.
                this.addErrorMessage(extendData, ResManager.loadKDString("抵扣存出不允许反审核。", "SuretyReleaseUnAuditValidator_2", "tmc-fbd-business"));
            }
            Date releaseDate = releaseBill.getDate("releasedate");
            // 收益后存出不能退回
            DynamicObject suretyBill = QueryServiceHelper.queryOne("fbd_suretybill",
                    String.join(",", "billno", "endinstdate"),
                    new QFilter[]{new QFilter("id", "=", releaseBill.getDynamicObject("suretybill").getPkValue())});
            // Only a non-null endinstdate is compared, and a release dated on or before it fails;
            // for example, equal dates give compareTo 0, which is rejected.
            Optional.ofNullable(suretyBill.getDate("endinstdate")).ifPresent(endInstDate -> {
                if (releaseDate.compareTo(endInstDate) <= 0) {
                    this.addErrorMessage(extendData, ResManager.loadKDString("反审核失败：保证金存入单据%s存出后已获取收益。", "SuretyReleaseUnAuditValidator_3", "tmc-fbd-business", suretyBill.getString("billno")));
                }
            });
            // Collects debtbillid from entry rows whose debttype equals the LC_LETTERCREDIT value;
            // the Set drops duplicate ids and is empty when no row matches.
            Set<Long> applyIds = releaseBill.getDynamicObjectCollection("entry").stream().filter(row -> DebtBillTypeEnum.LC_LETTERCREDIT.getValue().equals(row.getString("debttype"))).map(row -> row.getLong("debtbillid")).collect(Collectors.toSet());
            String msg = SuretyBillHelper.checkInApply(applyIds);
            // A null result means checkInApply reported nothing for these ids.
            if (msg != null) {
                this.addErrorMessage(extendData, msg);
            }
        }
    }
}
