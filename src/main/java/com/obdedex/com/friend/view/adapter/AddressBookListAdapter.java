/*
 * Feeds a contacts list with two sections, each under its own header row: contacts already
 * registered and contacts still to invite. The constructor flattens the server data into one list,
 * inserting the headers as plain entries. getItemViewType then sorts each entry into header,
 * registered contact or invitee, and getView inflates and binds the matching layout. Taps on a
 * registered row's add button go through one shared listener to the OnAddClickListener the host
 * sets. An invitee row sends an invitation by SMS or by a Sina Weibo share, depending on myType.
 */
package com.obdedex.com.friend.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.friend.view.model.AddressFriend;
import com.obdedex.com.friend.view.model.AddressFriendList;
import com.obdedex.com.share.util.ShareUtil;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.obdedex.com.web.WebViewHost;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AddressBookListAdapter extends BaseAdapter {
    // false 时短信邀请，true 时分享到新浪微博
    boolean myType;

    UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * Implemented by the host to act on a tap of a registered contact's add button; it receives
     * the contact bound to that row.
     */
    public interface OnAddClickListener {
        void onAddClick(AddressFriend addressFriend);
    };

    /**
     * Flattened rows in this order: header, joined contacts, header, invitees. doData fills it
     * once.
     */
    List<AddressFriend> mList;

    Context mContext;
    private OnAddClickListener mOnAddClickListener;



    public class ViewHolder1 {
        TextView textDes;
    }

    /**
     * Cached child views of a registered-contact row. addText keeps the add button's label from
     * the layout, so a recycled row can get it back after showing another status.
     */
    public class ViewHolder {
        ImageView imageHead;
        TextView textName;
        TextView textAddressName;
        Button btnAdd;
        CharSequence addText;
    }

    public class ViewHolder2 {
        ImageView imageHead;
        TextView textName;
        Button btnInvate;
    }

    /**
     * mContext must be set before doData runs, because doData reads the header strings from it.
     */
    public AddressBookListAdapter(AddressFriendList data, Context context, boolean myType) {
        mContext = context;
        mList = new ArrayList<AddressFriend>();
        doData(data);
        this.myType = myType;
    }

    /**
     * Builds the flat list. For 2 joined and 3 invite entries the result has 7 rows, with headers
     * at positions 0 and 3. Header rows are AddressFriend objects that carry only a name.
     * getJoined and getInvite must both return non-null lists.
     */
    private void doData(AddressFriendList data) {

        AddressFriend addressFriend=new AddressFriend();
        addressFriend.setName(mContext.getString(R.string.text_added_mori));
        mList.add(addressFriend);
        for (int i=0;i < data.getJoined().size();i++) {
            mList.add(data.getJoined().get(i));
        }
        AddressFriend addressFriend1=new AddressFriend();
        addressFriend1.setName(mContext.getString(R.string.text_invate_mori));
        mList.add(addressFriend1);
        for (int i=0;i < data.getInvite().size();i++) {
            mList.add(data.getInvite().get(i));
        }

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getViewTypeCount() {

        // Must cover every value getItemViewType returns (0, 1, 2). ListView then keeps a separate
        // recycle pool per type, so each convertView's tag holds the holder class that getView
        // casts it to.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Headers are recognised by name alone: any entry whose name equals either header string
        // takes type 0.
        if (mList.get(position).getName().equals(mContext.getString(R.string.text_added_mori)) || mList.get(position).getName().equals(mContext.getString(R.string.text_invate_mori))) {
            return 0;
        }
        // Among the remaining entries, uid 0 selects the invitee layout (2) and any other uid
        // selects the registered layout (1).
        if (mList.get(position).getUid() == 0) {
            return 2;
        }
        return 1;

    }

    @Override
    public AddressFriend getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        int type = getItemViewType(position);
        final AddressFriend addressFriend = mList.get(position);
        if (type == 0) {//不能点击

            if (convertView == null) {
                holder1 = new ViewHolder1();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.added_mori_item, parent, false);
                holder1.textDes = (TextView) convertView.findViewById(R.id.text_des);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }

            holder1.textDes.setText(addressFriend.getName());

        } else if (type == 2) {
//邀请好友 有点击事件
            if (convertView == null) {
                holder2 = new ViewHolder2();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.invate_friend_item, parent, false);
                holder2.imageHead = (ImageView) convertView.findViewById(R.id.image_head);
                holder2.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder2.btnInvate = (Button) convertView.findViewById(R.id.btn_invate);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            holder2.textName.setText(addressFriend.getName());

            // A new listener is set on every bind so it captures this row's contact, replacing the
            // one a recycled view held.
            holder2.btnInvate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!myType) {

                        // Both branches link to the current user's trends page, built from their
                        // uid.
                        String url = WebViewHost.buildUrl("trends/%s", "" + Api.getUserService().getUid());
                        String Des = mContext.getString(R.string.text_share_weixin_des) + url;
                        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                        // contact's mobile number, and the sms_body extra supplies the prefilled
                        // text.
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("smsto:"+addressFriend.getMobile()));
                        sendIntent.putExtra("sms_body",Des);
                        mContext.startActivity(sendIntent);
                    } else {
                        ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();
                        String url = WebViewHost.buildUrl("trends/%s", "" + Api.getUserService().getUid());
                        String Des = "【Mori手帐】我正在@Mori手帐 记录精致的生活，一起来参与吧@" + addressFriend.getName() + " ：" + url;
                        // Shares to Sina Weibo with text that mentions the contact by name and
                        // ends with the link.
                        shareInfo.platform = SHARE_MEDIA.SINA;
                        shareInfo.content = Des;
                        ShareUtil.share(mContext, shareInfo, mUMShareListener);
                    }

                }
            });

        } else if (type == 1) {
//已注册

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.address_book_list_item, parent, false);
                holder.imageHead = (ImageView) convertView.findViewById(R.id.image_head);
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textAddressName = (TextView) convertView.findViewById(R.id.text_address_name);
                holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add);
                // Captured once, at inflation, before any status can set another label.
                holder.addText = holder.btnAdd.getText();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Without a thumbnail, the avatar falls back to a gender drawable. "male" gets the boy
            // icon, and any other non-empty gender gets the girl icon. An empty gender leaves the
            // image as it was.
            if (!TextUtils.isEmpty(addressFriend.getThumb())) {
                ImageLoaderManager.getImageLoader(mContext).loadImage(addressFriend.getThumb(), holder.imageHead);
            }else {
                if (!TextUtils.isEmpty(addressFriend.getGender())) {
                    if (addressFriend.getGender().equals("male")){
                        holder.imageHead.setImageResource(R.drawable.ic_boy_v2);
                    }else {
                        holder.imageHead.setImageResource(R.drawable.ic_girl_v2);
                    }
                }
            }

            holder.textName.setText(addressFriend.getNickname());
            holder.textAddressName.setText(addressFriend.getName());

            // The shared listener reads the contact back from the button's tag, so the tag is
            // reset on every bind.
            holder.btnAdd.setTag(addressFriend);
            holder.btnAdd.setOnClickListener(mOnAddBtnClickListener);

            // Status 3 means adding is offered. The label is restored from addText and the
            // listener is set again, because a recycled row may carry the waiting label.
            // setOnClickListener also makes the button clickable again after a status 2 bind
            // turned that off.
            if (addressFriend.getFriendStatus() == 3) {
                holder.btnAdd.setVisibility(View.VISIBLE);
                holder.btnAdd.setText(holder.addText);
                holder.btnAdd.setBackgroundResource(R.drawable.bg_add_friend_green);
                holder.btnAdd.setTag(addressFriend);
                holder.btnAdd.setOnClickListener(mOnAddBtnClickListener);

            }

            // Status 2 means the request is pending: the button stays visible but is gray, not
            // clickable and labelled as awaiting verification.
            if (addressFriend.getFriendStatus() == 2) {
                holder.btnAdd.setVisibility(View.VISIBLE);
                holder.btnAdd.setClickable(false);
                holder.btnAdd.setBackgroundResource(R.drawable.bg_add_friend_gray);
                holder.btnAdd.setText(R.string.text_wait_verify);
            }
            // Status 1 means the two are already friends, so the button is hidden.
            if (addressFriend.getFriendStatus() == 1) {
                holder.btnAdd.setClickable(false);
                holder.btnAdd.setBackgroundResource(R.drawable.bg_add_friend_gray);
                holder.btnAdd.setText(R.string.text_friend);
                holder.btnAdd.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * One listener serves every add button; a tap while no OnAddClickListener is set does nothing.
     */
    private View.OnClickListener mOnAddBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddressFriend addressFriend = (AddressFriend) view.getTag();
            if (mOnAddClickListener != null) {
                mOnAddClickListener.onAddClick(addressFriend);
            }
        }
    };

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        mOnAddClickListener = onAddClickListener;
    }
}
