/*
 * Lists friend-request rows and lets the user accept or decline a pending one in place. getView
 * chooses each row's look from two checks: whether the row's uid matches the session uid, and the
 * row's status. The accept and decline buttons send a DealFriendRequest, and its reply comes back
 * to this adapter through BaseLoader.ResultCallback. onSuccess then writes the new status into the
 * row at selectedPosition and redraws, so that row switches from buttons to a status label.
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.friend.api.DealFriendRequest;
import com.obdedex.com.friend.model.NewAddFriend;
import com.obdedex.com.friend.model.Status;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class NewFriendAdapter extends BaseAdapter implements BaseLoader.ResultCallback<Status>{

    /**
     * Used in place: addFriends appends to it, clear empties it, and getCount needs it to be
     * non-null.
     */
    List<NewAddFriend> friends;
    Context context;
    private final ImageLoader.LoadOptions imageOptions;
    ProgressDialog progressDialog;
    /**
     * This is the row last accepted or declined. onSuccess writes to it, so each result is matched
     * to the most recent click.
     */
    int selectedPosition;


    public NewFriendAdapter(List<NewAddFriend> newAddFriends, Context context) {
        this.friends = newAddFriends;
        imageOptions = new ImageLoader.LoadOptions();
        this.context=context;
        progressDialog = new ProgressDialog(context);
    }

    public void addFriends(List<NewAddFriend> newFriends){
        if(friends == null){
            friends = newFriends;
        }else{
            friends.addAll(newFriends);
        }
        notifyDataSetChanged();
    }
    public void setFriends(List<NewAddFriend> friends) {
        // The old list is cleared only when it is a different object, since clearing the same
        // instance would also empty the data just passed in. Any other code holding the old list
        // sees it emptied.
        if(this.friends != null && this.friends != friends){
            this.friends.clear();
        }
        this.friends = friends;
        notifyDataSetChanged();
    }
    public void clear(){
        if(this.friends != null){
            this.friends.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        return getFriend(i);
    }
    /**
     * Unlike a bounds-checked lookup, List.get throws IndexOutOfBoundsException for a position
     * outside the list.
     */
    public NewAddFriend getFriend(int position){
        return friends.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewFriendHolder holder;

        View view = convertView;
        if(view == null) {
            holder = new NewFriendHolder();
            view = LayoutInflater.from(context).inflate(R.layout.add_new_friend_item,parent,false);
            holder.avatar = (ImageView) view.findViewById(R.id.image_head);
            holder.nameText = (TextView) view.findViewById(R.id.text_name);
            holder.desText = (TextView) view.findViewById(R.id.text_des);
            holder.noButton = (TextView) view.findViewById(R.id.text_no);
            holder.yesButton = (TextView) view.findViewById(R.id.text_yes);
            holder.statusText = (TextView) view.findViewById(R.id.text_status);
            holder.yesNoLayout = (LinearLayout) view.findViewById(R.id.layout_yes_no);
            holder.artistImage= (ImageView) view.findViewById(R.id.image_artist);

            view.setTag(holder);
        } else {
            holder = (NewFriendHolder) view.getTag();
        }

        final NewAddFriend addFriend = friends.get(position);
        // A row whose uid equals the session user's uid shows only a status label, with 0 waiting,
        // 1 agreed and 2 declined, and it never shows the buttons.
        if(addFriend.getUid()==ApiManager.getUserSession().getUid()) {
            holder.yesNoLayout.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            if(addFriend.getStatus()==0){
                holder.statusText.setText(R.string.text_wait_verify);
            }
            if(addFriend.getStatus()==1){
                holder.statusText.setText(R.string.text_agree_req);
            }
            if(addFriend.getStatus()==2){
                holder.statusText.setText(R.string.text_disagree_req);
            }
        }else {
            // Only status 0 shows the yes and no buttons. Their listeners are set again on each
            // bind so they capture this row's position.
            if(addFriend.getStatus()==0) {
                holder.yesNoLayout.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                holder.yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DealFriendRequest request = new DealFriendRequest();
                        // Result 1 accepts and the no button sends 2; onSuccess reads the same
                        // codes back from Status.getRet.
                        request.setResult(1);
                        // The id is read from the list at click time, using the position captured
                        // when the row was bound.
                        request.setId(friends.get(position).getId());
                        request.load(NewFriendAdapter.this);
                        // The position is recorded so that onSuccess knows which row to update.
                        selectedPosition = position;
                    }
                });
                holder.noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DealFriendRequest request = new DealFriendRequest();
                        request.setResult(2);
                        request.setId(friends.get(position).getId());
                        request.load(NewFriendAdapter.this);
                        selectedPosition = position;
                    }
                });
            }else {
                holder.yesNoLayout.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                // For these rows, handled requests use the shorter agree and disagree strings, not
                // the labels used for rows matching the session uid.
                if(addFriend.getStatus()==1){
                    holder.statusText.setText(R.string.agree);
                }
                if(addFriend.getStatus()==2){
                    holder.statusText.setText(R.string.disagree);
                }
            }
        }

        ImageLoaderFactory.get(context).display(addFriend.getThumb(),holder.avatar,imageOptions);
        if(!TextUtils.isEmpty(addFriend.getNickname()))
            holder.nameText.setText(addFriend.getNickname().toString());
        else
            holder.nameText.setText("");
        if(!TextUtils.isEmpty(addFriend.getWords()))
            holder.desText.setText(addFriend.getWords().toString());
        else
            holder.desText.setText("");
        // Here isArtist 2 shows the badge, and any other value makes it INVISIBLE, which keeps its
        // layout space, unlike GONE.
        if(addFriend.getIsArtist()==2){
            holder.artistImage.setVisibility(View.VISIBLE);
        }else {
            holder.artistImage.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Example: declining row 4 sets selectedPosition to 4, and a reply with ret 2 sets that row's
     * status to 2. The redraw then replaces its buttons with the disagree label. A ret other than
     * 1 or 2 changes nothing.
     */
    @Override
    public void onSuccess(Status status) {
        if(status.getRet()==1){
            friends.get(selectedPosition).setStatus(1);
            notifyDataSetChanged();
            progressDialog.dismiss();
        }else if(status.getRet()==2){
            friends.get(selectedPosition).setStatus(2);
            notifyDataSetChanged();
            progressDialog.dismiss();
        }

    }

    @Override
    public void onError(int i, String s) {
        ToastUtil.show(null,context.getString(R.string.text_req_error));
    }


    /**
     * Cached child views for one row, stored as the row view's tag.
     */
    private static class NewFriendHolder{
        ImageView avatar;
        TextView nameText;
        TextView desText;
        TextView statusText;
        TextView noButton;
        TextView yesButton;
        LinearLayout yesNoLayout;
        ImageView artistImage;
    }
}
