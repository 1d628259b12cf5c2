/*
 * Binds a list of FriendModel entries to rows of one layout for a ListView, keeping the caller's
 * list by reference instead of copying it. setData swaps in a new list, addData appends to the
 * current one and clear empties it in place. Each of these calls notifyDataSetChanged so the view
 * rebinds. getView reuses a convertView through the holder in its tag and rewrites every holder
 * field on each bind, so no value from a recycled row survives.
 */
package com.obdedex.com.friend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.friend.model.FriendModel;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.List;

public class FriendListAdapter extends BaseAdapter{

    List<FriendModel> data;
    Context mContext;
    
    /**
     * One parameter object is created here and passed to every avatar load.
     */
    private final ImageLoader.Params mParams;

    public FriendListAdapter(List<FriendModel> data, Context context) {
        super();
        this.data = data;
        mParams = new ImageLoader.Params();
        mContext = context;
    }

    /**
     * With no list yet, the passed list itself is adopted, so later appends also change the
     * caller's list.
     */
    public void addData(List<FriendModel> addData) {
        if (data == null) {
            this.data = addData;
        } else {
            this.data.addAll(addData);
        }
        notifyDataSetChanged();
    }
    
    public void setData(List<FriendModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    
    /**
     * Clears the held list, which is the same object the caller passed in, so the caller's list is
     * emptied too.
     */
    public void clear() {
        if (data != null)
            this.data.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The list must be non-null by the time the ListView asks for a count.
        return data.size();
    }

    @Override
    public FriendModel getItem(int position) {
        // Out-of-range positions give null instead of throwing; with 3 items, positions -1 and 3
        // both return null.
        if (position < 0 || position > data.size() - 1)
            return null;
        else 
            return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.add_friend_item, parent, false);
            holder.imageHead = (ImageView)convertView.findViewById(R.id.image_head);
            holder.textName = (TextView)convertView.findViewById(R.id.text_name);
            holder.textGender = (TextView)convertView.findViewById(R.id.text_gender);
            holder.textAge = (TextView)convertView.findViewById(R.id.text_age);
            holder.textAddress = (TextView)convertView.findViewById(R.id.text_address);
            holder.imageArtist = (ImageView)convertView.findViewById(R.id.image_artist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        FriendModel user = data.get(position);
        // The avatar is reloaded on every bind, so a recycled row does not keep the previous
        // user's image.
        ImageLoaderManager.getImageLoader(mContext).loadImage(user.getThumb(), holder.imageHead, mParams);
        // Empty values clear the text a recycled row had before.
        if (!TextUtils.isEmpty(user.getNickname()))
            holder.textName.setText(user.getNickname());
        else
            holder.textName.setText("");
        // getGender() must not be null. Values other than "male" and "female" clear the text.
        if (data.get(position).getGender().equals("male")) {
            holder.textGender.setText(R.string.text_gender_male);
        } else if (data.get(position).getGender().equals("female")) {
            holder.textGender.setText(R.string.text_gender_female);
        } else {
            holder.textGender.setText("");
        }
        if (!TextUtils.isEmpty(user.getAge())) {
            holder.textAge.setText(user.getAge());
        } else {
            holder.textAge.setText("");
        }
        if (!TextUtils.isEmpty(user.getLocation())) {
            holder.textAddress.setText(data.get(position).getLocation());
        } else {
            holder.textAddress.setText("");
        }
        // Only status 2 hides the artist badge. Other values show it.
        if (user.getIsArtist() == 2)
            holder.imageArtist.setVisibility(View.GONE);
        else
            holder.imageArtist.setVisibility(View.VISIBLE);
        return convertView;
    }
    
    private static class ViewHolder {
        ImageView imageHead;
        ImageView imageArtist;
        TextView textName;
        TextView textGender;
        TextView textAge;
        TextView textAddress;
    }
}
