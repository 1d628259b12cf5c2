/*
 * Renders one row of a user who liked the item, with avatar and name, and opens that user's trends
 * route when the avatar is tapped. bind takes the user at the given position from the list shared
 * with the adapter. onClick reads the user remembered by the last bind.
 */
package com.obdedex.com.sharepreview.adapter.likedlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdedex.com.R;
import com.obdedex.com.preview.item.CommentItemBinder;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;
import com.obdedex.com.sharepreview.model.LikedUser;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.ImageUrlBuilder;
import com.obdedex.com.web.RouteHelper;

import java.util.List;

public class LikedListViewHolder extends RecyclerView.ViewHolder implements CommentItemBinder, View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;

    /**
     * Built once per holder and reused for every avatar this holder loads.
     */
    private final ImageLoadOptions.DisplayOptions imageOptions;
    private List<LikedUser> users;
    private LikedUser currentUser;

    public LikedListViewHolder(@NonNull View view, List<LikedUser> users) {
        super(view);
        this.users = users;
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_nickName);

        imageOptions = new ImageLoadOptions.DisplayOptions();
        imageOptions.loadingResId = -1;
    }

    @Override
    public void bind(Context context, int position, ShareEventData shareEventData) {
        // The position must be below users.size(); the adapter binds this holder only at user
        // rows.
        currentUser = users.get(position);
        String url = ImageUrlBuilder.buildUrl(currentUser.getAvatar(), avatarView.getLayoutParams().width, 0, 0);
        ImageLoader.with(context).display(url, avatarView, imageOptions);
        nameView.setText(currentUser.getName());
        // The listener is set again on each bind, and onClick uses currentUser, so a tap always
        // follows the user bound last.
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that arrives before the first bind.
        if (currentUser == null) {
            return;
        }
        // The user id is passed as the argument for the %s in the route pattern.
        RouteHelper.open(v.getContext(), "", "trends/%s", new String[]{String.valueOf(currentUser.getId())});

    }
}
