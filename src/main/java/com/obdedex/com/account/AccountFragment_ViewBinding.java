/*
 * Connects the views of an inflated account screen to an AccountFragment and forwards their clicks
 * to it. The constructor looks up each required view by ID inside the given root and stores the
 * ones the fragment declares as fields. It attaches click listeners that call the fragment's
 * handler methods, and keeps each clickable view in a field here because unbind needs it again to
 * remove its listener. Construct once on the UI thread after the layout exists, and unbind exactly
 * once; a second unbind throws IllegalStateException. Between those two calls the fragment's view
 * fields are non-null and each listed click reaches the fragment.
 */
package com.obdedex.com.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obdedex.com.R;

/**
 * Implements ButterKnife's Unbinder, so the fragment can keep this object and release all its
 * bindings with one unbind call.
 */
public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null value to detect a repeated call.
   */
  private AccountFragment target;

  /**
   * This and the following View fields exist only so unbind can reach each clickable view again to
   * clear its listener; the fragment never reads them.
   */
  private View viewAvatarImage;

  private View viewUserName;

  private View viewLayoutTip;

  private View viewLayoutSettingAdmin;

  private View viewLayoutScore;

  private View viewLayoutContact;

  private View viewImageEdit;

  private View viewTextLike;

  private View viewLayoutFeedback;

  private View viewLayoutShare;

  private View viewTextArtist;

  private View viewTextPurchased;

  private View viewTemplateAuth;

  private View viewLayoutPush;

  private View viewLayoutSetting;

  private View viewLayoutPrivate;

  private View viewTextMyFriend;

  private View viewLayoutSpace;

  private View viewTextPlanner;

  private View viewTextCalendar;

  private View viewTextRecycle;

  private View viewLayoutAdmin;

  private View viewLayoutOrderPrint;

  /**
   * The lookup helpers throw if an ID is absent from source or a view has the wrong class, so the
   * layout must contain every ID below. The description strings are used to build those error
   * messages. The local variable view is reused for each clickable view, so each one is copied
   * into its field before the next lookup overwrites it.
   */
  @UiThread
  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.avatarImage, "field 'mAvatarView' and method 'onToProfileClick'");
    // castView checks the found view against ImageView and throws with the field description if it
    // differs, so changing the widget class in the layout fails here at construction rather than
    // at first use.
    target.mAvatarView = Utils.castView(view, R.id.avatarImage, "field 'mAvatarView'", ImageView.class);
    viewAvatarImage = view;
    // ButterKnife's DebouncingOnClickListener ignores any click, on this or another debouncing
    // listener, that arrives before the re-enable posted by the previous click has run, so a fast
    // double tap reaches the handler once. Each anonymous listener captures target, which is why
    // unbind must clear it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToProfileClick();
      }
    });
    // The user name shares onToProfileClick with the avatar, so tapping either one runs the same
    // handler.
    view = Utils.findRequiredView(source, R.id.userNameView, "field 'mUserNameView' and method 'onToProfileClick'");
    target.mUserNameView = Utils.castView(view, R.id.userNameView, "field 'mUserNameView'", TextView.class);
    viewUserName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToProfileClick();
      }
    });
    // Display-only views: each is looked up and cast in one step, stored on the fragment and given
    // no listener, so unbind only has to null the fragment field.
    target.mDescView = Utils.findRequiredViewAsType(source, R.id.userDesc, "field 'mDescView'", TextView.class);
    target.mUserAgeView = Utils.findRequiredViewAsType(source, R.id.userAge, "field 'mUserAgeView'", TextView.class);
    target.mCityView = Utils.findRequiredViewAsType(source, R.id.userCity, "field 'mCityView'", TextView.class);
    target.mTextUnreadCount = Utils.findRequiredViewAsType(source, R.id.msgCount, "field 'mTextUnreadCount'", TextView.class);
    target.mLayoutTipDes = Utils.findRequiredViewAsType(source, R.id.layout_tip_des, "field 'mLayoutTipDes'", TextView.class);
    // Plain View lookups with no cast, for views the fragment uses only through the View type;
    // like the typed ones above they carry no listener.
    target.mRedDot = Utils.findRequiredView(source, R.id.account_red_view, "field 'mRedDot'");
    target.mArtistIcon = Utils.findRequiredView(source, R.id.artist_icon, "field 'mArtistIcon'");
    target.mPushSettingRedDot = Utils.findRequiredView(source, R.id.push_red_view, "field 'mPushSettingRedDot'");
    target.mAccountManagerRedDot = Utils.findRequiredView(source, R.id.account_manager_red_view, "field 'mAccountManagerRedDot'");
    target.mSpacePowerRedView = Utils.findRequiredView(source, R.id.space_power_red_view, "field 'mSpacePowerRedView'");
    target.mPrivateRedView = Utils.findRequiredView(source, R.id.private_red_view, "field 'mPrivateRedView'");
    // This view is both a fragment field and a click source; its handler receives the clicked
    // view, unlike onToProfileClick, which takes no argument.
    view = Utils.findRequiredView(source, R.id.layout_tip, "field 'mLayoutTip' and method 'onCompleteInfo'");
    target.mLayoutTip = view;
    viewLayoutTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCompleteInfo(v);
      }
    });
    target.mTextMyFriendPoint = Utils.findRequiredViewAsType(source, R.id.text_my_friend_point, "field 'mTextMyFriendPoint'", TextView.class);
    // Only this lookup asks for a LinearLayout; if layout_content becomes another class in the
    // layout, construction throws here.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    target.mEditInfoRedView = Utils.findRequiredView(source, R.id.edit_info_red_view, "field 'mEditInfoRedView'");
    target.mRecycleRedDot = Utils.findRequiredView(source, R.id.recycle_red_dot, "field 'mRecycleRedDot'");
    target.mUIdView = Utils.findRequiredViewAsType(source, R.id.user_id, "field 'mUIdView'", TextView.class);
    target.mOrderRedDot = Utils.findRequiredView(source, R.id.order_red_dot, "field 'mOrderRedDot'");
    // From here on the bindings are listener-only: the fragment gets no field for these views, and
    // the only reference to each lives in this class until unbind.
    view = Utils.findRequiredView(source, R.id.layout_setting_admin, "method 'onSettingClicked'");
    viewLayoutSettingAdmin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_score, "method 'onScoreClicked'");
    viewLayoutScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScoreClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_contact, "method 'onContactClicked'");
    viewLayoutContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContactClicked(v);
      }
    });
    // The edit image calls its own handler, onToProfileClickByEditor, not the one shared by the
    // avatar and the name.
    view = Utils.findRequiredView(source, R.id.image_edit, "method 'onToProfileClickByEditor'");
    viewImageEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToProfileClickByEditor();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_like, "method 'onMyLikedClicked'");
    viewTextLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMyLikedClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_feedback, "method 'onFeedbackClicked'");
    viewLayoutFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedbackClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_share, "method 'onShareClick'");
    viewLayoutShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_artist, "method 'onArtistClicked'");
    viewTextArtist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onArtistClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_purchased, "method 'onPurchasedClicked'");
    viewTextPurchased = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPurchasedClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.template_auth, "method 'onAuthConsoleClicked'");
    viewTemplateAuth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAuthConsoleClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_push, "method 'onPushClicked'");
    viewLayoutPush = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPushClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_setting, "method 'onBookSettingClicked'");
    viewLayoutSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookSettingClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_private, "method 'onPrivateSettingClicked'");
    viewLayoutPrivate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivateSettingClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_myFriend, "method 'myFriendClicked'");
    viewTextMyFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myFriendClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_space, "method 'spacePowerClicked'");
    viewLayoutSpace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.spacePowerClicked(v);
      }
    });
    // Some handlers, such as myPannerClicked, RecycleClicked and onLayoutOrderPrint, take no
    // argument, so the clicked view is dropped in their listeners.
    view = Utils.findRequiredView(source, R.id.text_planner, "method 'myPannerClicked'");
    viewTextPlanner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.myPannerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_calendar, "method 'CalenderCliked'");
    viewTextCalendar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.CalenderCliked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_recycle, "method 'RecycleClicked'");
    viewTextRecycle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.RecycleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_admin, "method 'adminAccountClicked'");
    viewLayoutAdmin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.adminAccountClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_order_print, "method 'onLayoutOrderPrint'");
    viewLayoutOrderPrint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayoutOrderPrint();
      }
    });
  }

  /**
   * Releases everything the constructor set up; subclasses that override it must call this
   * version. The target is read into a local and the field is cleared first, so a second call
   * throws at once instead of clearing anything twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    AccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields stops the fragment from holding the old view tree while
    // the fragment object itself lives on.
    target.mAvatarView = null;
    target.mUserNameView = null;
    target.mDescView = null;
    target.mUserAgeView = null;
    target.mCityView = null;
    target.mTextUnreadCount = null;
    target.mLayoutTipDes = null;
    target.mRedDot = null;
    target.mArtistIcon = null;
    target.mPushSettingRedDot = null;
    target.mAccountManagerRedDot = null;
    target.mSpacePowerRedView = null;
    target.mPrivateRedView = null;
    target.mLayoutTip = null;
    target.mTextMyFriendPoint = null;
    target.layoutContent = null;
    target.mEditInfoRedView = null;
    target.mRecycleRedDot = null;
    target.mUIdView = null;
    target.mOrderRedDot = null;

    // Removing each listener drops the anonymous listener and with it the captured fragment
    // reference, then the field is nulled. These fields are all set in the constructor and stay
    // non-null until the first unbind, so no null checks are made.
    viewAvatarImage.setOnClickListener(null);
    viewAvatarImage = null;
    viewUserName.setOnClickListener(null);
    viewUserName = null;
    viewLayoutTip.setOnClickListener(null);
    viewLayoutTip = null;
    viewLayoutSettingAdmin.setOnClickListener(null);
    viewLayoutSettingAdmin = null;
    viewLayoutScore.setOnClickListener(null);
    viewLayoutScore = null;
    viewLayoutContact.setOnClickListener(null);
    viewLayoutContact = null;
    viewImageEdit.setOnClickListener(null);
    viewImageEdit = null;
    viewTextLike.setOnClickListener(null);
    viewTextLike = null;
    viewLayoutFeedback.setOnClickListener(null);
    viewLayoutFeedback = null;
    viewLayoutShare.setOnClickListener(null);
    viewLayoutShare = null;
    viewTextArtist.setOnClickListener(null);
    viewTextArtist = null;
    viewTextPurchased.setOnClickListener(null);
    viewTextPurchased = null;
    viewTemplateAuth.setOnClickListener(null);
    viewTemplateAuth = null;
    viewLayoutPush.setOnClickListener(null);
    viewLayoutPush = null;
    viewLayoutSetting.setOnClickListener(null);
    viewLayoutSetting = null;
    viewLayoutPrivate.setOnClickListener(null);
    viewLayoutPrivate = null;
    viewTextMyFriend.setOnClickListener(null);
    viewTextMyFriend = null;
    viewLayoutSpace.setOnClickListener(null);
    viewLayoutSpace = null;
    viewTextPlanner.setOnClickListener(null);
    viewTextPlanner = null;
    viewTextCalendar.setOnClickListener(null);
    viewTextCalendar = null;
    viewTextRecycle.setOnClickListener(null);
    viewTextRecycle = null;
    viewLayoutAdmin.setOnClickListener(null);
    viewLayoutAdmin = null;
    viewLayoutOrderPrint.setOnClickListener(null);
    viewLayoutOrderPrint = null;
  }
}
