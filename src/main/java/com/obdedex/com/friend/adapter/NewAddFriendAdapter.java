/*
 * Shows a list of friend requests and lets the user accept or reject incoming ones that are still
 * pending. getView binds each NewAddFriend to a recycled row. If the request's uid matches the
 * signed-in user's uid, the row shows status text only; other rows show yes/no buttons while
 * status is 0. A button click sends a ResponeRequestMisson with this adapter as its callback and
 * stores the row position in index. onLoadSuccess then writes the returned ret into that row's
 * status and redraws the list. The list methods, getView and the callback all share data.
 */
package com.obdedex.com.friend.adapter;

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
import com.obdedex.com.friend.model.NewAddFriend;
import com.obdedex.com.friend.model.Status;
import com.obdedex.com.friend.mssion.ResponeRequestMisson;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.List;

public class NewAddFriendAdapter extends BaseAdapter implements BaseDataMission.Callback<Status> {
    List<NewAddFriend> data;
    private final ImageLoader.Params mParams;
    Context mContext;
    ProgressDialog mProgressDialog;
    /**
     * Position of the most recent yes/no click. onLoadSuccess applies each reply to whatever row
     * this holds when the reply arrives.
     */
    int index;
    /**
     * With no list yet, the given list itself is adopted, so later appends also change the
     * caller's list. Otherwise the page is appended to the end.
     */
    public void addData(List<NewAddFriend> addData) {
        if (data==null){
            data = addData;
        }else {
            data.addAll(addData);
        }
        notifyDataSetChanged();
    }
    public NewAddFriendAdapter(List<NewAddFriend>  data,Context  mContext) {
        this.data = data;
        mParams = new ImageLoader.Params();
        this.mContext = mContext;
        mProgressDialog = new ProgressDialog(mContext);
    }
    /**
     * The old list is cleared before the switch. If mdata is the same instance already held, the
     * adapter ends up with an empty list.
     */
    public void setData(List<NewAddFriend>  mdata) {
        if (data!=null){
            data.clear();
        }
        this.data = mdata;
        notifyDataSetChanged();
    }
    public void clear() {
        if (data!=null){
            data.clear();

        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // data must be non-null before the list asks for a count: pass a list to the constructor
        // or call addData or setData first.
        return data.size();
    }

    @Override
    public NewAddFriend getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are added or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The layout is inflated only for a new row. Its view lookups are cached in a ViewHolder
        // stored as the row's tag, so recycled rows skip findViewById.
        if (convertView==null){
           holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.add_new_friend_item, parent, false);
            holder.imageHead = (ImageView) convertView.findViewById(R.id.image_head);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.textDes = (TextView) convertView.findViewById(R.id.text_des);
            holder.textNo = (TextView) convertView.findViewById(R.id.text_no);
            holder.textYes = (TextView) convertView.findViewById(R.id.text_yes);
            holder.textStatus = (TextView) convertView.findViewById(R.id.text_status);
            holder.layoutYesNo = (LinearLayout) convertView.findViewById(R.id.layout_yes_no);
            holder.imageArtist = (ImageView) convertView.findViewById(R.id.image_artist);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewAddFriend friend = data.get(position);
        // A uid equal to the current user's uid gets read-only status text. Status 0, 1 and 2 each
        // pick a string; any other status keeps the text left on the recycled row.
        if (friend.getUid()== com.obdedex.com.api.Api.getUserService().getUid()){
                holder.layoutYesNo.setVisibility(View.GONE);
                holder.textStatus.setVisibility(View.VISIBLE);
                if (friend.getStatus()==0){
                    holder.textStatus.setText(R.string.text_wait_verify);
                }
                if (friend.getStatus()==1){
                    holder.textStatus.setText(R.string.text_agree_req);

                }
                if (friend.getStatus()==2){
                    holder.textStatus.setText(R.string.text_disagree_req);

                }
        }else {
            // On other users' rows, only status 0 offers the yes/no buttons.
            if (friend.getStatus()==0){
                holder.layoutYesNo.setVisibility(View.VISIBLE);
                holder.textStatus.setVisibility(View.GONE);
                // Listeners are set again on every bind because rows are recycled. They read
                // data.get(position) at click time rather than the friend captured here.
                holder.textYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // result 1 accepts, 2 rejects the request

                        ResponeRequestMisson responeRequestMisson = new ResponeRequestMisson();
                        responeRequestMisson.setResult(1);
                        responeRequestMisson.setId(data.get(position).getId());
                        responeRequestMisson.load(NewAddFriendAdapter.this);
                        index = position;
                    }
                });
                holder.textNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResponeRequestMisson responeRequestMisson = new ResponeRequestMisson();
                        responeRequestMisson.setResult(2);
                        responeRequestMisson.setId(data.get(position).getId());
                        responeRequestMisson.load(NewAddFriendAdapter.this);
                        index = position;
                    }
                });
            }else {
                // For statuses other than 1 or 2 the recycled text is left unchanged, as in the
                // branch above.
                holder.layoutYesNo.setVisibility(View.GONE);
                holder.textStatus.setVisibility(View.VISIBLE);
                if (friend.getStatus()==1){
                    holder.textStatus.setText(R.string.agree);
                }else if (friend.getStatus()==2){
                    holder.textStatus.setText(R.string.disagree);
                }

            }
        }
        ImageLoaderManager.getImageLoader(mContext).loadImage(friend.getThumb(), holder.imageHead, mParams);

        // Empty values are written as "" so a recycled row does not keep the previous person's
        // name or words.
        if (!TextUtils.isEmpty(friend.getNickname())){
            holder.textName.setText(friend.getNickname().toString());
        } else {
            holder.textName.setText("");
        }
        if (!TextUtils.isEmpty(friend.getWords())){
            holder.textDes.setText(friend.getWords().toString());
        } else {
            holder.textDes.setText("");
        }
        // An isArtist of 2 shows the badge. INVISIBLE rather than GONE keeps the badge's space, so
        // the layout does not shift between rows.
        if (friend.getIsArtist()==2){
            holder.imageArtist.setVisibility(View.VISIBLE);
        }else {
            holder.imageArtist.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onLoadSuccess(Status data) {
        // Here the parameter data shadows the field, hence this.data. A ret of 1 or 2 becomes the
        // clicked row's status, so its buttons give way to status text. Any other ret leaves the
        // row and the dialog as they are.
        if (data.getRet()==1){
            this.data.get(index).setStatus(1);

            notifyDataSetChanged();
            mProgressDialog.dismiss();
        }else if (data.getRet()==2){
            this.data.get(index).setStatus(2);
            notifyDataSetChanged();
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onLoadError(int code, String msg) {
        // On error only a toast is shown. The row's status stays at 0, so its buttons remain for
        // another try.
        ToastUtil.toast(null,mContext.getString(R.string.text_req_error));
    }

    private static class ViewHolder {
        ImageView imageHead;
        TextView textName;
        TextView textDes;
        LinearLayout layoutYesNo;
        TextView textNo;
        TextView textYes;
        TextView textStatus;
        ImageView imageArtist;
    }
}
