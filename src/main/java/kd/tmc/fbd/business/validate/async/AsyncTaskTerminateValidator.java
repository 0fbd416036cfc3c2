/*
 * Rejects terminating async task records whose status is already final, adding an error to each
 * such record and leaving the others to pass.
 */
package kd.tmc.fbd.business.validate.async;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * AsyncTaskTerminateValidator
 */
public class AsyncTaskTerminateValidator extends AbstractTmcBizOppValidator {
	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dt : dataEntities) {
			DynamicObject ob = dt.getDataEntity();
			String status = ob.getString("status");
			// 3: success, 5: terminated
			if("3".equals(status)||"5".equals(status)){
				// The error is recorded against this record rather than thrown, so the loop still
				// checks the remaining tasks.
				addErrorMessage(dt,ResManager.loadKDString("成功或终止消状态，不能终止。","AsyncTaskTerminateValidator_0","tmc-fbd-business",new Object[0]));
			}
		}
	}
}
