/*
 * Binds the generic ResultModel wrapper to StsData so Gson can deserialize that payload type.
 */
package com.obdedex.com.api.model.sts;

import com.obdedex.com.api.model.ResultModel;

public class StsResultModel extends ResultModel<StsData> {

}
