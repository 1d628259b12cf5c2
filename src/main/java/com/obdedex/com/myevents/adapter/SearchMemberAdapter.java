/*
 * Fills the rows of a member search list from BookMember items held by the base list adapter.
 * getView builds a row or reuses one through a holder stored in its tag, then writes the member's
 * avatar, name, gender, age, location, artist icon and status label. It also stores the member as
 * the tag of the status label and of the avatar container. The adapter itself is the click
 * listener for both views and reads the member back from the tag. A status tap goes to the
 * OnStatusClickListener, and an avatar tap opens a web view for the member's uid.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;

public class SearchMemberAdapter extends BaseListAdapter<BookMember> implements View.OnClickListener {


    /**
     * One options object shared by every row's avatar load.
     */
    private final ImageLoader.LoadOptions imageOptions = new ImageLoader.LoadOptions();

    public SearchMemberAdapter(Context context) {
        super(context);

    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		MemberViewHolder holder;
		if (rowView == null) {
            holder = new MemberViewHolder();
			rowView = LayoutInflater.from(getContext2()).inflate(
                    R.layout.view_search_book_member_item, parent, false);
            holder.avatarContainer = rowView.findViewById(R.id.image_head1);
            holder.avatar = (ImageView) rowView.findViewById(R.id.image_head);
            holder.nameView = (TextView) rowView.findViewById(R.id.text_name);
            holder.genderView = (TextView) rowView.findViewById(R.id.text_gender);
            holder.ageView = (TextView) rowView.findViewById(R.id.text_age);
            holder.addressView = (TextView) rowView.findViewById(R.id.text_address);
            holder.artistIcon = (ImageView) rowView.findViewById(R.id.image_artist);
            holder.statusView = (TextView) rowView.findViewById(R.id.statusView);

            // Listeners are attached only when a row is first inflated; because the member is read
            // from the tag at click time, recycled rows need no new listener.
            holder.statusView.setOnClickListener(this);
            holder.avatarContainer.setOnClickListener(this);

            rowView.setTag(holder);
		}else{
            holder = (MemberViewHolder) convertView.getTag();
        }

        BookMember member = getItem(position);
        // Tags are rewritten on every bind, so a recycled row reports the member it now shows
        // rather than the one it showed before.
        holder.avatarContainer.setTag(member);
        ImageLoaderFactory.get(getContext2()).display(member.getThumb(), holder.avatar, imageOptions);
        if(!TextUtils.isEmpty(member.getNickname())){
            holder.nameView.setText(member.getNickname());
        }
        if(member.getGender().equals("male")){
            holder.genderView.setText(R.string.text_gender_male);
        }else if(member.getGender().equals("female")){
            holder.genderView.setText(R.string.text_gender_female);
        }
        // Empty age and location are cleared explicitly so a reused row does not keep the previous
        // member's text.
        if(!TextUtils.isEmpty(member.getAge())){
            holder.ageView.setText(member.getAge());
        }else{
            holder.ageView.setText("");
        }
        if(!TextUtils.isEmpty(member.getLocation())){
            holder.addressView.setText(member.getLocation());
        }else{
            holder.addressView.setText("");
        }
        // An isArtist value of 2 hides the icon; every other value shows it.
        if(member.getIsArtist() == 2){
            holder.artistIcon.setVisibility(View.GONE);
        }else{
            holder.artistIcon.setVisibility(View.VISIBLE);
        }
        // only members with status 4 can still be invited
        holder.statusView.setEnabled(member.getStatus() == 4);
        // A disabled view delivers no clicks, so onStatusClick is reached only for members with
        // status 4.
        holder.statusView.setTag(member);
        // Only statuses 0, 1 and 4 have a label here.
        switch (member.getStatus()) {
            case 0:
                holder.statusView.setText("待通过");
                break;
            case 1:
                holder.statusView.setText("已加入");
                break;
            case 4:
                holder.statusView.setText("邀请");
                break;
        }
		return rowView;
	}

    @Override
    public void onClick(View view) {
        // One listener serves both views, so the view id decides which action to take.
        if (view.getId() == R.id.statusView) {
            Object tag = view.getTag();
            // No callback is made while no listener has been set.
            if(listener != null && tag instanceof BookMember){
                BookMember member =  (BookMember) tag;
                listener.onStatusClick(member);
            }
        }else if(view.getId() == R.id.image_head1 ){
            Object tag = view.getTag();
            if (tag instanceof  BookMember){
                int uid = ((BookMember) tag).getUid();
                WebHelper.openWebView(getContext2(), "", "trends/%s", ""+uid);
            }

        }
    }

    protected static class  MemberViewHolder {
        ImageView avatar;
        View avatarContainer;
        TextView nameView;
        TextView genderView;
        TextView ageView;
        TextView addressView;
        ImageView artistIcon;

        TextView statusView;
    }

    /**
     * Null until setSelectionListener is called.
     */
    private OnStatusClickListener listener;

    public OnStatusClickListener getListener() {
        return listener;
    }

    public void setSelectionListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    public interface OnStatusClickListener {
        void onStatusClick(BookMember member);

    }
}
