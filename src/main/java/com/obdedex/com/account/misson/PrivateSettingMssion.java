/*
 * Holds a callback for three privacy-setting states, but the three request methods have empty
 * bodies and never invoke it.
 */
package com.obdedex.com.account.misson;

public class PrivateSettingMssion {
    public interface PrivateSettingCallBack{
        void requetAutoPassState(boolean state);
        void getMeByWeiBoState(boolean state);
        void getMeByAddressState(boolean state);
    }
    private PrivateSettingCallBack mCallBack;
    /**
     * The constructor is package-private, so only classes in this package can create an instance.
     */
    PrivateSettingMssion(PrivateSettingCallBack mCallBack){
        this.mCallBack = mCallBack;
    }
    public void  requetAutoPass(){

    }

    public void getMeByWeiBo(){

    }

    public void getMeByAddress(){

    }

}
