/*
 * Typed server result whose data payload carries a single integer status, read and written through
 * plain accessors.
 */
package com.obdedex.com.myevents.cover.model;

import com.obdedex.com.api.model.ResultModel;

public class CoverResult extends ResultModel<CoverResult.CoverResultData> {


    public static class CoverResultData {


        /**
         * status
         */
        int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
