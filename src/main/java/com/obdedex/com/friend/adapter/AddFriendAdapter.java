/*
 * Backs a list of friend search results, where each row shows a FriendModel's avatar, nickname,
 * gender, age, location and an artist badge. The list given to the constructor is used in place.
 * addFriends appends to it, or adopts the new list when none was set, setFriends swaps it and
 * clear empties it, and each of them calls notifyDataSetChanged so the ListView redraws. getView
 * inflates add_friend_item only for new rows and keeps their child views in a FriendHolder stored
 * as the view tag.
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
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class AddFriendAdapter extends BaseAdapter {

    /**
     * Rows in display order; getCount and getView read it directly, so it must be non-null once
     * the adapter is attached to a list.
     */
    List<FriendModel> friends;
    Context context;
    private final ImageLoader.LoadOptions imageOptions;


    public AddFriendAdapter(List<FriendModel> friends,Context context) {
        this.friends = friends;
        // One LoadOptions instance serves every avatar load, with its defaults unchanged.
        imageOptions = new ImageLoader.LoadOptions();
        this.context=context;
    }
    public void addFriends(List<FriendModel> newFriends){
        if(friends == null){
            friends = newFriends;
        }else{
            friends.addAll(newFriends);
        }
        notifyDataSetChanged();
    }
    public void setFriends(List<FriendModel> friends) {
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
     * Bounds-checked lookup: for a list of 3, positions 0 to 2 return an item, while -1 or 3
     * return null instead of throwing.
     */
    public FriendModel getFriend(int position){
        if(position<0||position>friends.size()-1){
            return  null;
        }
        return friends.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendHolder holder;

        // A non-null convertView was inflated by this method earlier, so its tag already holds the
        // FriendHolder and the findViewById calls are skipped.
        View view = convertView;
        if(view == null) {
            holder = new FriendHolder();
            view = LayoutInflater.from(context).inflate(R.layout.add_friend_item,parent,false);
            holder.imageHead = (ImageView) view.findViewById(R.id.image_head);
            holder.nameText = (TextView) view.findViewById(R.id.text_name);
            holder.genderText=(TextView) view.findViewById(R.id.text_gender);
            holder.ageText=(TextView) view.findViewById(R.id.text_age);
            holder.addressText=(TextView) view.findViewById(R.id.text_address);
            holder.artistImage= (ImageView) view.findViewById(R.id.image_artist);
            view.setTag(holder);
        } else {
            holder = (FriendHolder) view.getTag();
        }

        FriendModel friend=friends.get(position);
        ImageLoaderFactory.get(context).display(friend.getThumb(),holder.imageHead,imageOptions);
        // Every text field is set on each bind, even to an empty string, because a recycled row
        // would otherwise keep the previous friend's text.
        if(!TextUtils.isEmpty(friend.getNickname()))
            holder.nameText.setText(friend.getNickname());
        else
            holder.nameText.setText("");
        // getGender must be non-null. Values other than "male" and "female" clear the gender text.
        if(friends.get(position).getGender().equals("male")){
            holder.genderText.setText(R.string.text_gender_male);
        }else if(friends.get(position).getGender().equals("female")){
            holder.genderText.setText(R.string.text_gender_female);
        }else{
            holder.genderText.setText("");
        }
        if(!TextUtils.isEmpty(friend.getAge()))
            holder.ageText.setText(friend.getAge());
        else
            holder.ageText.setText("");
        if(!TextUtils.isEmpty(friend.getLocation()))
            holder.addressText.setText(friends.get(position).getLocation());
        else
            holder.addressText.setText("");
        // An isArtist value of 2 hides the badge; any other value, including 0, shows it.
        if(friend.getIsArtist()==2){
            holder.artistImage.setVisibility(View.GONE);
        }else{
            holder.artistImage.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    protected static class FriendHolder {
        ImageView imageHead;
        TextView nameText;
        TextView genderText;
        TextView ageText;
        TextView addressText;
        ImageView artistImage;
    }
}
