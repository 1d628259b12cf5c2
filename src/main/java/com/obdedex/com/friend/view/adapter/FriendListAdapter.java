/*
 * Binds a list of friend profiles to rows showing avatar, nickname, gender, age, location and an
 * artist badge. The host replaces, extends or empties the backing list through setData, addData
 * and clear, and each of these refreshes the list view. getView recycles rows through a ViewHolder
 * kept in the row's tag.
 */
package com.obdedex.com.friend.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.friend.view.model.FriendModel;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
        List<FriendModel> data;
        /**
         * Created once and reused for every avatar load from this adapter.
         */
        private final ImageLoader.Params mParams;
        Context mContext;

        public FriendListAdapter(List<FriendModel> data, Context mContext) {
            super();
            this.data = data;
            mParams = new ImageLoader.Params();
            this.mContext=mContext;
        }

        /**
         * With no list yet, the given list object itself becomes the data; otherwise its items are
         * appended to the current list.
         */
        public void addData(List<FriendModel> addData){
            if (data==null){
               data=addData;
            } else {
                data.addAll(addData);
            }
            this.notifyDataSetChanged();
        }
        /**
         * A null argument empties the current list in place instead of dropping the reference, so
         * getCount keeps working.
         */
        public void setData(List<FriendModel> data){
            if (data==null){
                clear();
            } else {
                this.data= data;
                notifyDataSetChanged();
            }
        }
        /**
         * Clears the backing list object itself, so a list the caller passed to the constructor or
         * to setData is emptied as well.
         */
        public void clear(){
            if (data!=null){
                data.clear();
            }
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Requires a non-null list. A null list given to the constructor must be replaced
            // through addData or setData before the list view asks for the count.
            return data.size();
        }

        @Override
        public FriendModel getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FriendListAdapter.ViewHolder holder;
            // Child views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new FriendListAdapter.ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.add_friend_item, parent,
                        false);
                holder.imageHead = (ImageView) convertView
                        .findViewById(R.id.image_head);
                holder.textName = (TextView) convertView
                        .findViewById(R.id.text_name);
                holder.textGender = (TextView) convertView
                        .findViewById(R.id.text_gender);
                holder.textAge = (TextView) convertView
                        .findViewById(R.id.text_age);
                holder.textAddress = (TextView) convertView
                        .findViewById(R.id.text_address);
                holder.imageArtist = (ImageView) convertView
                        .findViewById(R.id.image_artist);

                convertView.setTag(holder);
            } else {
                holder = (FriendListAdapter.ViewHolder) convertView.getTag();
            }

            final FriendModel user = data.get(position);
            ImageLoaderManager.getImageLoader(mContext).loadImage(user.getThumb(), holder.imageHead, mParams);
            // Every field is set on every bind, including empty text, so a recycled row never
            // keeps the previous friend's values.
            if (!TextUtils.isEmpty(user.getNickname())){
                holder.textName.setText(user.getNickname());
            } else {
                holder.textName.setText("");
            }
            // Only "male" and "female" set the gender label; any other value clears the text.
            if (data.get(position).getGender().equals("male")){
                holder.textGender.setText(R.string.text_gender_male);
            }else if (data.get(position).getGender().equals("female")){
                holder.textGender.setText(R.string.text_gender_female);
            }else {
                holder.textGender.setText("");
            }
           if (!TextUtils.isEmpty(user.getAge())){
               holder.textAge.setText(user.getAge());
           } else {
               holder.textAge.setText("");
           }
            if (!TextUtils.isEmpty(user.getLocation())){
                holder.textAddress.setText(data.get(position).getLocation());
            } else {
                holder.textAddress.setText("");
            }

            // An isArtist value of 2 hides the badge; any other value shows it.
            if (user.getIsArtist()==2){
                holder.imageArtist.setVisibility(View.GONE);
            } else {
                holder.imageArtist.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

        private static class ViewHolder {
            ImageView imageHead;
            TextView textName,textGender,textAge,textAddress;
            ImageView imageArtist;
        }
    }
