/*
 * Flattens an address-book result into one list for a ListView: a header row, then the joined
 * contacts, a second header row, then the invite contacts. The row type for each position is
 * derived from its data. getView inflates and binds one of three layouts for that type, reusing a
 * convertView through a holder kept in its tag. Invite rows build their own click action, either
 * an SMS or a share chosen by the constructor flag. Add buttons on contact rows all go through one
 * listener that reads the bound contact from the button's tag and forwards it to the registered
 * OnAddClickListener.
 */
package com.obdedex.com.friend.adapter;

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
import com.obdedex.com.friend.model.AddressFriend;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.share.util.ShareUtil;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.obdedex.com.web.WebViewHost;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AddressBookListAdapter extends BaseAdapter {
    
    Context mContext;
    List<AddressFriend> mList;
    /**
     * Chooses the invite action: false sends an SMS to the contact, true shares a post through
     * SHARE_MEDIA.SINA.
     */
    boolean myType;

    public AddressBookListAdapter(AddressFriendList data, Context context,boolean type) {
        this.mContext = context;
        // mContext has to be assigned before doData runs, because the header rows take their text
        // from string resources.
        mList = new ArrayList<AddressFriend>();
        doData(data);
        this.myType = type;
    }
    
    /**
     * Header rows are plain AddressFriend objects that carry only a name. getItemViewType
     * recognises them by that name alone. With 2 joined and 3 invite contacts the list holds 7
     * rows: header at 0, joined at 1–2, header at 3, invite at 4–6.
     */
    private void doData(AddressFriendList data) {
        AddressFriend addressFriend = new AddressFriend();
        addressFriend.setName(mContext.getString(R.string.text_added_mori));
        mList.add(addressFriend);
        for (int i = 0; i < data.getJoined().size(); i++) {
            mList.add(data.getJoined().get(i));
        }
        AddressFriend addressFriend2 = new AddressFriend();
        addressFriend2.setName(mContext.getString(R.string.text_invate_mori));
        mList.add(addressFriend2);
        for (int i = 0; i < data.getInvite().size(); i++) {
            mList.add(data.getInvite().get(i));
        }
        
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Three types match the values 0, 1 and 2 from getItemViewType. The ListView then hands back
     * only a convertView of the same type, which keeps the holder casts in getView valid.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // 根据获取的name值进行判断 返回值
        if (mList.get(position).getName().equals(mContext.getString(R.string.text_added_mori))
                || mList.get(position).getName().equals(mContext.getString(R.string.text_invate_mori)))
            return 0;
        else if (mList.get(position).getUid() == 0)
            return 2;
        else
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View txtLayout = null;
        ViewHolder holder;
        ViewHolder1 holder1;
        ViewHolder2 holder2;
        int type = getItemViewType(position);
        AddressFriend addressFriend = mList.get(position);
        switch (type) {
            case 0:
                if (convertView == null) {
                    holder1 = new ViewHolder1();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.added_mori_item, parent, false);
                    holder1.textDes = (TextView)convertView.findViewById(R.id.text_des);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (ViewHolder1)convertView.getTag();
                }
                holder1.textDes.setText(addressFriend.getName());
                txtLayout = convertView;
                break;
            case 2:
                if (convertView == null) {
                    holder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.invate_friend_item, parent, false);
                    holder2.imageHead = (ImageView)convertView.findViewById(R.id.image_head);
                    holder2.textName = (TextView)convertView.findViewById(R.id.text_name);
                    holder2.btnInvate = (Button)convertView.findViewById(R.id.btn_invate);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (ViewHolder2)convertView.getTag();
                }
                holder2.textName.setText(addressFriend.getName());
                // A new listener is attached on every bind so that it captures the contact for
                // this position rather than the one a recycled view last showed.
                holder2.btnInvate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!myType) {
                            // The message body is a resource text followed by a link to the
                            // current user's page, built from the signed-in user's uid.
                            // ACTION_SENDTO with an "smsto:" URI addresses it to the contact's
                            // mobile number.
                            String des = mContext.getString(R.string.text_share_weixin_des)
                                    + WebViewHost.buildUrl("trends/%s", Api.getUserService().getUid() + "");
                            Intent sendIntent = new Intent ( android.content.Intent.ACTION_SENDTO,Uri.parse("smsto:" + addressFriend.getMobile()));
                            sendIntent.putExtra ("sms_body", des);
                            mContext.startActivity (sendIntent);  
                        } else {
                            ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();
                            // The share text names the contact and ends with the same user-page
                            // link. Results are reported to mUMShareListener, which ignores them.
                            String shareUrl = WebViewHost.buildUrl("trends/%s", Api.getUserService().getUid() + "");
                            shareInfo.platform = SHARE_MEDIA.SINA;
                            shareInfo.content= "【Mori手帐】我正在@Mori手帐 记录精致的生活，一起来参与吧@" + addressFriend.getName() + " ：" + shareUrl;
                            ShareUtil.share(mContext, shareInfo, mUMShareListener);
                        }
                    }
                });
                txtLayout = convertView;
                break;
            case 1:
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.address_book_list_item, parent, false);
                    holder.imageHead = (ImageView)convertView.findViewById(R.id.image_head);
                    holder.textName = (TextView)convertView.findViewById(R.id.text_name);
                    holder.textAddressName = (TextView)convertView.findViewById(R.id.text_address_name);
                    holder.btnAdd = (Button)convertView.findViewById(R.id.btn_add);
                    // The button's original text is saved at inflate time so that status 3 can
                    // restore it after a recycled row showed another label.
                    holder.addText = holder.btnAdd.getText();
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder)convertView.getTag();
                }
                // A thumbnail URL takes priority. Without one, a non-empty gender picks the boy
                // icon for "male" and the girl icon for any other value.
                if (!TextUtils.isEmpty(addressFriend.getThumb())) {
                    ImageLoaderManager.getImageLoader(mContext).loadImage(addressFriend.getThumb(), holder.imageHead);
                } else {
                    if (!TextUtils.isEmpty(addressFriend.getGender())) {
                        if (addressFriend.getGender().equals("male"))
                            holder.imageHead.setImageResource(R.drawable.ic_boy_v2);
                        else 
                            holder.imageHead.setImageResource(R.drawable.ic_girl_v2);
                    }

                }
                holder.textName.setText(addressFriend.getNickname());
                holder.textAddressName.setText(addressFriend.getName());
                // The shared add listener relies on this tag to know which contact was tapped.
                // setOnClickListener also makes the button clickable again, which undoes a
                // setClickable(false) left on a recycled row.
                holder.btnAdd.setTag(addressFriend);
                holder.btnAdd.setOnClickListener(mOnAddBtnClickListener);
                // Status 3 shows the green add button with its original text. Status 2 shows a
                // gray, non-clickable "wait verify" label. Status 1 hides the button. Other values
                // leave the button as it was last bound.
                if (addressFriend.getFriendStatus() == 3) {
                    holder.btnAdd.setBackgroundResource(R.drawable.bg_add_friend_green);
                    holder.btnAdd.setText(holder.addText);
                    holder.btnAdd.setVisibility(View.VISIBLE);
                    holder.btnAdd.setTag(addressFriend);
                    holder.btnAdd.setOnClickListener(mOnAddBtnClickListener);
                }
                if (addressFriend.getFriendStatus() == 2) {
                    holder.btnAdd.setClickable(false);
                    holder.btnAdd.setBackgroundResource(R.drawable.bg_add_friend_gray);
                    holder.btnAdd.setText(R.string.text_wait_verify);
                    holder.btnAdd.setVisibility(View.VISIBLE);
                }
                if (addressFriend.getFriendStatus() == 1) {
                    holder.btnAdd.setClickable(false);
                    holder.btnAdd.setBackgroundResource(R.drawable.bg_add_friend_gray);
                    holder.btnAdd.setText(R.string.text_friend);
                    holder.btnAdd.setVisibility(View.GONE);
                }
                txtLayout = convertView;
                break;
        }
        return txtLayout;
    }
    
    public class ViewHolder {
        ImageView imageHead;
        TextView textName;
        TextView textAddressName;
        Button btnAdd;
        CharSequence addText;
    }
    
    public class ViewHolder1 {
        TextView textDes;
    }
    
    public class ViewHolder2 {
        ImageView imageHead;
        TextView textName;
        Button btnInvate;
    }
    
    public interface OnAddClickListener {
        void onAddClick(AddressFriend addressFriend);
    }
    
    private OnAddClickListener mOnAddClickListener;
    
    /**
     * One listener serves every contact row; the contact comes from the view's tag rather than
     * from a position.
     */
    private View.OnClickListener mOnAddBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddressFriend addressFriend = (AddressFriend) v.getTag();
            if (mOnAddClickListener != null) {
                mOnAddClickListener.onAddClick(addressFriend);
            }
        }
    };
    
    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.mOnAddClickListener = onAddClickListener;
        
    }

    /**
     * The share callbacks are all empty, so a share result does not change the list.
     */
    UMShareListener mUMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };



}
