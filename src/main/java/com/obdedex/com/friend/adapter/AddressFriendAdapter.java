/*
 * Shows address-book contacts in two sections: those who already joined, then those who can be
 * invited, each section led by a header row. The constructor flattens an AddressFriendList into
 * one list through buildList, inserting placeholder AddressFriend entries whose name is the header
 * text, and getItemViewType later recognises headers by that name. getView inflates a different
 * layout for each view type. Joined contacts get an add button whose clicks go to
 * OnInviteClickListener, and invitable contacts get an invite button that sends an SMS or a Sina
 * share, depending on sinaShare.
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.friend.model.AddressFriend;
import com.obdedex.com.friend.model.AddressFriendList;
import com.obdedex.com.share.helper.ShareUtil.ShareContent;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AddressFriendAdapter extends BaseAdapter {

    /**
     * 头部分割样式
     */
    final static int VIEW_TYPE_DIVIDER = 0;
    /**
     * 不可邀请
     */
    final static int VIEW_TYPE_NO_INVITE = 1;
    /**
     * 可邀请
     */
    final static int VIEW_TYPE_CAN_INVITE = 2;

    /**
     * Headers and contacts together in display order, built once in the constructor; nothing in
     * this class replaces the list afterwards.
     */
    List<AddressFriend> friends;
    Context context;
    private OnInviteClickListener listener;
    /**
     * Chooses the invite channel: false opens an SMS to the contact, true posts through ShareUtil
     * to SHARE_MEDIA.SINA.
     */
    boolean sinaShare;




    /**
     * One listener serves every add button. It reads the clicked contact back from the button tag
     * set in getView, and it drops clicks while no listener is registered.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddressFriend friend = (AddressFriend) view.getTag();
            if(listener != null) {
                listener.onAddFriendClicked(friend);
            }
        }
    };
    UMShareListener shareListener = new UMShareListener() {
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
     * sinaShare is assigned after buildList, which does not read it.
     */
    public AddressFriendAdapter(AddressFriendList list, Context context,boolean sinaShare) {
        this.context = context;
        friends = new ArrayList<AddressFriend>();
        buildList(list);
        this.sinaShare = sinaShare;
    }

    /**
     * Example: 2 joined and 3 invitable contacts give 7 rows, with a header at 0, joined contacts
     * at 1 and 2, a header at 3 and invitable contacts at 4 to 6. Both getJoined and getInvite
     * must return non-null lists.
     */
    private void buildList(AddressFriendList list) {
        AddressFriend friend = new AddressFriend();
        friend.setName(context.getString(R.string.text_added_mori));
        friends.add(friend);
        for (int i = 0; i < list.getJoined().size(); i++) {
            friends.add(list.getJoined().get(i));
        }
        AddressFriend friend1 = new AddressFriend();
        friend1.setName(context.getString(R.string.text_invate_mori));
        friends.add(friend1);
        for (int i = 0; i < list.getInvite().size(); i++) {
            friends.add(list.getInvite().get(i));
        }
    }



    /**
     * Must cover the three VIEW_TYPE constants 0 to 2, since the ListView keeps one recycle pool
     * per type and expects every type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are found by comparing the name with both header strings, so a contact whose
        // name equals one of them is also drawn as a header. Once that check fails, a uid of 0
        // selects the invite layout and any other uid selects the add-friend layout.
        if(friends.get(position).getName().equals(context.getString(R.string.text_added_mori))
                || friends.get(position).getName().equals(context.getString(R.string.text_invate_mori))) {
            return VIEW_TYPE_DIVIDER;
        }
        if(friends.get(position).getUid()==0) {
            return VIEW_TYPE_CAN_INVITE;
        }
        return VIEW_TYPE_NO_INVITE;
    }

    public AddressFriend getFriend(int position) {
        return friends.get(position);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        return getFriend(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Each branch casts the recycled view's tag to its own holder type, which works because
        // the ListView only hands back a convertView created for the same view type.
        int viewType = getItemViewType(position);
        AddressFriend friend = friends.get(position);

        if(viewType==VIEW_TYPE_DIVIDER) {
            AddedHeaderHolder holder;
            if(view== null){
                holder=new AddedHeaderHolder();
                view= LayoutInflater.from(context).inflate(R.layout.added_mori_item,parent,false);
                holder.desText= (TextView) view.findViewById(R.id.text_des);
                view.setTag(holder);
            }else {
                holder= (AddedHeaderHolder) view.getTag();
            }
            holder.desText.setText(friend.getName());
        } else if(viewType == VIEW_TYPE_CAN_INVITE) {
            InviteHolder holder;
            if(view == null) {
                holder = new InviteHolder();
                view = LayoutInflater.from(context).inflate(R.layout.invate_friend_item,parent,false);
                holder.imageHead = (ImageView) view.findViewById(R.id.image_head);
                holder.nameText = (TextView) view.findViewById(R.id.text_name);
                holder.inviteButton = (Button) view.findViewById(R.id.btn_invate);
                view.setTag(holder);
            } else {
                holder = (InviteHolder) view.getTag();
            }
            holder.nameText.setText(friend.getName());
            // A new listener is attached on every bind so it captures this row's friend; otherwise
            // a recycled button would invite the contact it showed before.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!sinaShare) {
                        // The SMS body is the share description followed by a link built from the
                        // current session uid, and it goes to the contact's mobile number through
                        // an ACTION_SENDTO intent with a smsto: URI.
                        String txt = context.getString(R.string.text_share_weixin_des) + WebHelper.buildUrl("trends/%s", ApiManager.getUserSession().getUid() + "");
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("smsto:" + friend.getMobile()));
                        intent.putExtra("sms_body", txt);
                        context.startActivity(intent);
                    }else {
                        // The Sina post names the contact after an @ and ends with the same trends
                        // link used in the SMS branch.
                        ShareContent content = new ShareContent();
                        String url = WebHelper.buildUrl("trends/%s", ApiManager.getUserSession().getUid() + "");
                        content.platform = SHARE_MEDIA.SINA;
                        content.text = "【Papyra】我正在@Papyra 记录精致的生活，一起来参与吧@" + friend.getName() + " ："+url;
                        ShareUtil.shareContent(context,content,shareListener);
                    }
                }
            });

        } else if(viewType == VIEW_TYPE_NO_INVITE) {
            AddressHolder holder;
            if(view == null) {
                holder = new AddressHolder();
                view = LayoutInflater.from(context).inflate(R.layout.address_book_list_item,parent,false);
                holder.imageHead = (ImageView) view.findViewById(R.id.image_head);
                holder.nameText = (TextView) view.findViewById(R.id.text_name);
                holder.addressText = (TextView) view.findViewById(R.id.text_address_name);
                holder.addButton = (Button) view.findViewById(R.id.btn_add);
                // The button label from the layout is saved at inflation, before any bind changes
                // it, so status 3 can restore it on a recycled row that last showed another label.
                holder.addText = holder.addButton.getText();
                view.setTag(holder);
            } else {
                holder = (AddressHolder) view.getTag();
            }
            // The avatar comes from the thumb URL when there is one. Otherwise a gender icon is
            // used, and any non-empty gender other than male gets the girl icon.
            if(!TextUtils.isEmpty(friend.getThumb())) {
                ImageLoaderFactory.get(context).display(friend.getThumb(),holder.imageHead);
            }else if(!TextUtils.isEmpty(friend.getGender())) {
                if(friend.getGender().equals("male")) {
                    holder.imageHead.setImageResource(R.drawable.ic_boy_v2);
                }else {
                    holder.imageHead.setImageResource(R.drawable.ic_girl_v2);
                }
            }
            holder.nameText.setText(friend.getNickname());
            holder.addressText.setText(friend.getName());
            holder.addButton.setTag(friend);
            holder.addButton.setOnClickListener(itemClickListener);
            // Friend status sets the button state: 3 gives a clickable green add button, 2 a gray,
            // unclickable wait-for-verification button, and 1 hides it. Each branch sets
            // visibility, clickability, background and text itself, because a recycled row carries
            // the settings of the row it last showed.
            if(friend.getFriendStatus() == 3) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addButton.setClickable(true);
                holder.addButton.setText(holder.addText);
                holder.addButton.setBackgroundResource(R.drawable.bg_add_friend_green);
                holder.addButton.setTag(friend);
                holder.addButton.setOnClickListener(itemClickListener);
            }
            if(friend.getFriendStatus() == 2) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addButton.setClickable(false);
                holder.addButton.setBackgroundResource(R.drawable.bg_add_friend_gray);
                holder.addButton.setText(R.string.text_wait_verify);
            }
            if(friend.getFriendStatus() == 1) {
                holder.addButton.setClickable(false);
                holder.addButton.setBackgroundResource(R.drawable.bg_add_friend_gray);
                holder.addButton.setText(R.string.text_friend);
                holder.addButton.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void setListener(OnInviteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that handles the add-friend action for a contact with a non-zero
     * uid.
     */
    public interface OnInviteClickListener {
        void onAddFriendClicked(AddressFriend friend);
    }

    /**
     * Holders for the three row layouts; each is stored as the tag of the view it was filled from.
     */
    public class AddressHolder {
        ImageView imageHead;
        TextView nameText;
        TextView addressText;
        Button addButton;
        CharSequence addText;
    }

    public class InviteHolder {
        ImageView imageHead;
        TextView nameText;
        Button inviteButton;
    }

    public class AddedHeaderHolder {
        TextView desText;
    }

}
