/*
 * Generated Butter Knife binder that copies views from the admin account screen's layout into
 * fields of AdminAccountActivity and clears them again. The constructor resolves each id under a
 * root view, either the window's decor view or a caller-given view, and assigns the matching
 * field. The views fall into two sets of rows, one with ids carrying "now" and one without. Each
 * row is a RelativeLayout container with a description TextView and an action TextView, except the
 * phone rows, which also hold a number TextView. unbind() releases the activity and nulls the same
 * fields, and it may run only once.
 */
package com.obdedex.com.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obdedex.com.R;

/**
 * Follows the Unbinder contract: one instance holds one activity from construction until a single
 * call to unbind().
 */
public class AdminAccountActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(). Null is the marker that the bindings were already
     * cleared.
     */
    private AdminAccountActivity target;

    /**
     * Searches the window's decor view, which holds the content view, so it only works after
     * setContentView has set the layout. Otherwise the first required lookup throws.
     */
    @UiThread
    public AdminAccountActivity_ViewBinding(AdminAccountActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The source root lets a caller bind from a view other than the decor view. Every id below
     * must be a descendant of it.
     */
    @UiThread
    public AdminAccountActivity_ViewBinding(AdminAccountActivity target, View source) {
        this.target = target;

        // Butter Knife's Utils throws IllegalStateException, using the quoted description, when an
        // id is absent or has a different view type. A failure stops the constructor, so fields
        // bound before it stay set and later ones stay null.
        target.mLayoutIphone = Utils.findRequiredViewAsType(source, R.id.layout_iphone, "field 'mLayoutIphone'", RelativeLayout.class);
        target.mTextNowNumber = Utils.findRequiredViewAsType(source, R.id.text_now_number, "field 'mTextNowNumber'", TextView.class);
        target.mTextNowChangeIphone = Utils.findRequiredViewAsType(source,
                R.id.text_now_change_iphone, "field 'mTextNowChangeIphone'", TextView.class);
        target.mLayoutWeixin = Utils.findRequiredViewAsType(source, R.id.layout_weixin, "field 'mLayoutWeixin'", RelativeLayout.class);
        target.mTextNowWeixinDes = Utils.findRequiredViewAsType(source,
                R.id.text_now_weixin_des, "field 'mTextNowWeixinDes'", TextView.class);
        target.textNowBindWeixin = Utils.findRequiredViewAsType(source, R.id.text_now_bind_weixin, "field 'textNowBindWeixin'", TextView.class);
        target.layoutQq = Utils.findRequiredViewAsType(source, R.id.layout_qq, "field 'layoutQq'", RelativeLayout.class);
        target.textNowQQDes = Utils.findRequiredViewAsType(source, R.id.text_now_QQ_des, "field 'textNowQQDes'", TextView.class);
        // Ids keep their own spelling, such as text_now_bing_qq, and must match the layout
        // resource as written. Renaming the field leaves the id unchanged.
        target.textNowBindQq = Utils.findRequiredViewAsType(source, R.id.text_now_bing_qq, "field 'textNowBindQq'", TextView.class);
        target.layoutNowWeibo = Utils.findRequiredViewAsType(source, R.id.layout_now_weibo, "field 'layoutNowWeibo'", RelativeLayout.class);
        target.textNowWeiboDes = Utils.findRequiredViewAsType(source,
                R.id.text_now_weibo_des, "field 'textNowWeiboDes'", TextView.class);
        target.textNowBindWeibo = Utils.findRequiredViewAsType(source,
                R.id.text_now_bind_weibo, "field 'textNowBindWeibo'", TextView.class);
        target.layoutFacebook = Utils.findRequiredViewAsType(source, R.id.layout_facebook, "field 'layoutFacebook'", RelativeLayout.class);
        target.textNowFacebookDes = Utils.findRequiredViewAsType(source,
                R.id.text_now_facebook_des, "field 'textNowFacebookDes'", TextView.class);
        target.textNowBindFacebook = Utils.findRequiredViewAsType(source,
                R.id.text_now_bind_facebook, "field 'textNowBindFacebook'", TextView.class);


        // The second set of rows starts here. Its ids lack the "now" part but follow the same
        // container, description and action pattern.
        target.layoutBingNumber = Utils.findRequiredViewAsType(source,
                R.id.layout_bing_number, "field 'layoutBingNumber'", RelativeLayout.class);
        target.textNumber = Utils.findRequiredViewAsType(source, R.id.text_number, "field 'textNumber'", TextView.class);
        target.textBindIphone = Utils.findRequiredViewAsType(source, R.id.text_bind_iphone, "field 'textBindIphone'", TextView.class);
        target.layoutBindWeixin = Utils.findRequiredViewAsType(source, R.id.layout_bind_weixin, "field 'layoutBindWeixin'", RelativeLayout.class);
        target.textWeixinDes = Utils.findRequiredViewAsType(source, R.id.text_weixin_des, "field 'textWeixinDes'", TextView.class);
        target.textBindWeixin = Utils.findRequiredViewAsType(source, R.id.text_bind_weixin, "field 'textBindWeixin'", TextView.class);
        target.layoutBindQq = Utils.findRequiredViewAsType(source, R.id.layout_bind_qq, "field 'layoutBindQq'", RelativeLayout.class);
        target.textQQDes = Utils.findRequiredViewAsType(source, R.id.text_QQ_des, "field 'textQQDes'", TextView.class);
        target.textBingQq = Utils.findRequiredViewAsType(source, R.id.text_bing_qq, "field 'textBingQq'", TextView.class);
        target.layoutBindWeibo = Utils.findRequiredViewAsType(source, R.id.layout_bind_weibo, "field 'layoutBindWeibo'", RelativeLayout.class);
        target.textWeiboDes = Utils.findRequiredViewAsType(source, R.id.text_weibo_des, "field 'textWeiboDes'", TextView.class);
        target.textBindWeibo = Utils.findRequiredViewAsType(source, R.id.text_bind_weibo, "field 'textBindWeibo'", TextView.class);
        target.layoutBindFacebook = Utils.findRequiredViewAsType(source,
                R.id.layout_bind_facebook, "field 'layoutBindFacebook'", RelativeLayout.class);
        target.textFaceBookDes = Utils.findRequiredViewAsType(source, R.id.text_facebook_des, "field 'textFaceBookDes'", TextView.class);
        target.textBindFacebook = Utils.findRequiredViewAsType(source, R.id.text_bind_facebook, "field 'textBindFacebook'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Keeps a local reference so the field can be cleared first while the views are still
        // reachable for nulling.
        AdminAccountActivity target = this.target;
        // A second call to unbind() fails here instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor assigned, one for one. A field added to the
        // constructor needs a matching line here, or the activity keeps holding that view.
        target.mLayoutIphone = null;
        target.mTextNowNumber = null;
        target.mTextNowChangeIphone = null;
        target.mLayoutWeixin = null;
        target.mTextNowWeixinDes = null;
        target.textNowBindWeixin = null;
        target.layoutQq = null;
        target.textNowQQDes = null;
        target.textNowBindQq = null;
        target.layoutNowWeibo = null;
        target.textNowWeiboDes = null;
        target.textNowBindWeibo = null;
        target.layoutFacebook = null;
        target.textNowFacebookDes = null;
        target.textNowBindFacebook = null;
        target.layoutBingNumber = null;
        target.textNumber = null;
        target.textBindIphone = null;
        target.layoutBindWeixin = null;
        target.textWeixinDes = null;
        target.textBindWeixin = null;
        target.layoutBindQq = null;
        target.textQQDes = null;
        target.textBingQq = null;
        target.layoutBindWeibo = null;
        target.textWeiboDes = null;
        target.textBindWeibo = null;
        target.layoutBindFacebook = null;
        target.textFaceBookDes = null;
        target.textBindFacebook = null;
    }
}
