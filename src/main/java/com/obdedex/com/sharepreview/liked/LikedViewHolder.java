/*
 * Shows one liking user's avatar and nickname, and opens that user's page in a web view when the
 * avatar is tapped. The user comes from the shared list at the bound position, not from the bound
 * item.
 */
package com.obdedex.com.sharepreview.liked;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.CommentBinder;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.model.AuthorBean;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;

import java.util.List;

public class LikedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CommentBinder {

    private ImageView avatarView;
    private TextView nickNameView;

    private List<AuthorBean> users;
    private final ImageLoader.LoadOptions imageOptions;
    /**
     * User from the latest bind, read by onClick.
     */
    private AuthorBean currentUser;

    public LikedViewHolder(View itemView, List<AuthorBean> users) {
        super(itemView);
        this.users = users;

        avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        nickNameView = (TextView) itemView.findViewById(R.id.tv_nickName);
        imageOptions = new ImageLoader.LoadOptions();
        imageOptions.cornerRadius = -1;
    }

    @Override
    public void bind(Context context, int position, CommentItem comment) {
        // The comment argument is ignored, and position must be within the shared list.
        final AuthorBean user = currentUser = users.get(position);
        // Avatar URL sized by the avatar view's layout-params width.
        String thumb = ImageUrlUtil.buildImageUrl(user.getThumb(), avatarView.getLayoutParams().width, 0, 0);
        ImageLoaderFactory.get(context).display(thumb, avatarView, imageOptions);
        nickNameView.setText(user.getNickname());
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AuthorBean user = currentUser;
        // A tap before any bind does nothing.
        if (user == null) {
            return;
        }
        // Passes an empty string, the "trends/%s" pattern and the user id as text to
        // WebHelper.openWebView.
        WebHelper.openWebView(v.getContext(), "", "trends/%s", String.valueOf(user.getUserId()));
    }
}
