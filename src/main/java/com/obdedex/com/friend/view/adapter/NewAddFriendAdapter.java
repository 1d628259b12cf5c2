/*
 * Shows friend requests and lets the user answer the ones sent to them. A row whose uid is the
 * current user's shows only a status text. Other rows show accept and decline buttons until the
 * request is answered. A tap sends a ResponeRequestMisson with this adapter as its callback and
 * records the row in index. onLoadSuccess then writes the returned result into that row's status
 * and refreshes, so the row switches from buttons to the matching text.
 */
package com.obdedex.com.friend.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.mission.BaseDataMission;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.friend.view.model.NewAddFriend;
import com.obdedex.com.friend.view.model.Status;
import com.obdedex.com.friend.view.mssion.ResponeRequestMisson;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.List;

public class NewAddFriendAdapter extends BaseAdapter implements BaseDataMission.Callback<Status> {
    List<NewAddFriend> data;
    private final ImageLoader.Params mParams;
    Context mContext;
    /**
     * Dismissed after a successful answer.
     */
    ProgressDialog mProgressDialog;
    /**
     * One shared slot holding the position of the last tapped row. onLoadSuccess writes the reply
     * into whichever row it names when the reply arrives.
     */
    int index=0;//保存当前点击的位置

    /**
     * With no list yet, adopts the given list object; otherwise appends its items.
     */
    public void addData(List<NewAddFriend> addData) {
        if (data == null) {
            data = addData;
        } else {
            data.addAll(addData);
        }
        this.notifyDataSetChanged();
    }

    public NewAddFriendAdapter(List<NewAddFriend> data, Context mContext) {
        super();
        this.data = data;
        mParams = new ImageLoader.Params();
        this.mContext = mContext;
        mProgressDialog = new ProgressDialog(mContext);

    }


    /**
     * Empties the old list object before switching to the new one. The identity check skips this
     * when both are the same object, since clearing first would also wipe the new data.
     */
    public void setData(List<NewAddFriend> mdata) {
        if (data != null && data != mdata) {
            data.clear();
        }
        data = mdata;
        notifyDataSetChanged();
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return data.size();
    }

    @Override
    public NewAddFriend getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.add_new_friend_item, parent,
                    false);
            holder.imageHead = (ImageView) convertView
                    .findViewById(R.id.image_head);
            holder.textName = (TextView) convertView
                    .findViewById(R.id.text_name);
            holder.textDes = (TextView) convertView
                    .findViewById(R.id.text_des);
            holder.textNo = (TextView) convertView
                    .findViewById(R.id.text_no);
            holder.textYes = (TextView) convertView
                    .findViewById(R.id.text_yes);
            holder.textStatus = (TextView) convertView
                    .findViewById(R.id.text_status);
            holder.layoutYesNo = (LinearLayout) convertView
                    .findViewById(R.id.layout_yes_no);
            holder.imageArtist = (ImageView) convertView
                    .findViewById(R.id.image_artist);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewAddFriend user = data.get(position);
        // A row whose uid equals the current user's is shown as a request this user sent: status 0
        // is waiting, 1 agreed, 2 declined, and no buttons are shown.
        if (user.getUid()== Api.getUserService().getUid()) {
            holder.layoutYesNo.setVisibility(View.GONE);
            holder.textStatus.setVisibility(View.VISIBLE);
            if (user.getStatus() == 0) {
                holder.textStatus.setText(R.string.text_wait_verify);
            }
            if (user.getStatus() == 1) {
                holder.textStatus.setText(R.string.text_agree_req);
            }
            if (user.getStatus() == 2) {
                holder.textStatus.setText(R.string.text_disagree_req);
            }
        } else {
            // On a received request, status 0 means unanswered, so the accept and decline buttons
            // are shown and the status text is hidden.
            if (user.getStatus() == 0) {
                holder.layoutYesNo.setVisibility(View.VISIBLE);
                holder.textStatus.setVisibility(View.GONE);


                // Listeners are set again on every bind so they capture this row's position.
                // Result 1 accepts and result 2 declines the request id found at that position.
                holder.textYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: tapping accept on row 3 sends result 1 with row 3's id and sets
                        // index to 3. A reply with ret 1 then marks row 3 as status 1.
                        ResponeRequestMisson misson = new ResponeRequestMisson();
                        misson.setResult(1);
                        misson.setId(data.get(position).getId());
                        misson.load(NewAddFriendAdapter.this);
                        index = position;
                    }
                });
                holder.textNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ResponeRequestMisson misson = new ResponeRequestMisson();
                        misson.setResult(2);
                        misson.setId(data.get(position).getId());
                        misson.load(NewAddFriendAdapter.this);
                        index = position;
                    }
                });
            } else {
                holder.layoutYesNo.setVisibility(View.GONE);
                holder.textStatus.setVisibility(View.VISIBLE);

                //已经对请求结果处理

                if (user.getStatus() == 1) {
                    holder.textStatus.setText(R.string.agree);
                }else if (user.getStatus() ==2) {
                    holder.textStatus.setText(R.string.disagree);
                }

            }
        }
        ImageLoaderManager.getImageLoader(mContext).loadImage(user.getThumb(), holder.imageHead, mParams);
        if (!TextUtils.isEmpty(user.getNickname())){
            holder.textName.setText(user.getNickname().toString());
        } else {
            holder.textName.setText("");
        }
        if (!TextUtils.isEmpty(user.getWords())){
            holder.textDes.setText(user.getWords().toString());
        } else {
            holder.textDes.setText("");
        }
        // An isArtist value of 2 shows the badge. Any other value makes it invisible while it
        // keeps its space in the layout.
        if (user.getIsArtist()==2) {
            holder.imageArtist.setVisibility(View.VISIBLE);
        }else {

            holder.imageArtist.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public void onLoadSuccess(Status status) {
        // The reply's ret value is copied into the row's status: 1 means agreed, 2 declined. Any
        // other ret changes nothing and leaves the dialog as it is.
        if (status.getRet() == 1) {
            data.get(index).setStatus(1);
            notifyDataSetChanged();
            mProgressDialog.dismiss();
        } else if (status.getRet() == 2) {
            data.get(index).setStatus(2);
            notifyDataSetChanged();
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // The row's status is untouched, so its buttons stay visible and the request can be
        // answered again.
        ToastUtil.toast(null, mContext.getString(R.string.text_req_error));
    }

    private static class ViewHolder {
        ImageView imageHead;
        TextView textName, textDes, textNo, textYes, textStatus;
        LinearLayout layoutYesNo;
        ImageView imageArtist;
    }


}
