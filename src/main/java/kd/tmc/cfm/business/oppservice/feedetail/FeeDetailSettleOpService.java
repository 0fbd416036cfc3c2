/*
 * Settles fee detail records by splitting the selected entities on the sign of payamt and running
 * one push operation per group against cfm_feebill. Positive amounts go through "push2pay" and
 * negative ones through "push2rec"; zero amounts are pushed by neither. getSelector ensures payamt
 * is loaded before process reads it. Each push runs outside the caller's transaction, and
 * handlerException passes every entity to BusinessHelper.delPushRecPayBill.
 */
package kd.tmc.cfm.business.oppservice.feedetail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbd.common.helper.BusinessHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * @Description 费用明细结算服务
 */
public class FeeDetailSettleOpService extends AbstractTmcBizOppService {

    private static final Log LOGGER = LogFactory.getLog(FeeDetailSettleOpService.class);

    @Override
    public List<String> getSelector() {
        // Extends the parent's field list so that process can read payamt and the settle, status,
        // number and pay bill fields on each entity.
        List<String> lst = super.getSelector();
        lst.add("payamt");
        lst.add("issettle");
        lst.add("billstatus");
        lst.add("billno");
        lst.add("paybill");
        return lst;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // ZERO.compareTo(payamt) < 0 means payamt is positive: an entity with 100.00 joins this
        // pay list, one with -50.00 does not. payamt must be non-null here, because it goes
        // straight into compareTo.
        List<Object> fee2Pays = Arrays.stream(dataEntities).filter(o -> BigDecimal.ZERO.compareTo(o.getBigDecimal("payamt")) < 0)
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        // Skips the operation when no positive amounts exist, so an all-receipt batch never runs
        // push2pay with an empty id array.
        if (!fee2Pays.isEmpty()) {
            push2RecOrPaybill("push2pay", fee2Pays);
        }
        // Strictly negative amounts become receipts; an entity with payamt of exactly zero appears
        // in neither list.
        List<Object> fee2recs = Arrays.stream(dataEntities).filter(o -> BigDecimal.ZERO.compareTo(o.getBigDecimal("payamt")) > 0)
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        if (!fee2recs.isEmpty()) {
            push2RecOrPaybill("push2rec", fee2recs);
        }
    }


    /**
     * 下推收付款单
     *
     * @param opkey
     * @param groupDatas
     */
    private void push2RecOrPaybill(String opkey, List<Object> groupDatas) {
        LOGGER.info("下推" + opkey + "款单开始-->下推的ids-->" + groupDatas);
        // TX.notSupported runs the push without the caller's transaction; try-with-resources
        // closes the handle when the block ends.
        try (TXHandle ignore = TX.notSupported()) {
            // 生成款单
            TmcOperateServiceHelper.execOperate(opkey, "cfm_feebill",
                    groupDatas.toArray(), OperateOption.create());
        }
        LOGGER.info("下推收付款单结束-->" + opkey);
    }

    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        // Every selected entity is handed over, including zero-amount ones that were never pushed.
        for (DynamicObject info : dataEntities) {
            BusinessHelper.delPushRecPayBill(info);
        }
    }
}
