/*
 * Shows the project author's card. The avatar, name and description come from data.project, while
 * the event count and total likes come from data.user. When data.user is null, both counts show a
 * dash and the description is cleared.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.comment.adapter.CommentItemData;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.Locale;

public class ProjectInfoViewHolder extends ItemViewHolder{

    private ImageView mThumbView;
    private TextView mUsenameView;
    private TextView mEventCountView;
    private TextView mLikedCountView;
    private TextView mDescView;

    public ProjectInfoViewHolder(View itemView) {
        super(itemView);

        mThumbView = (ImageView) findViewById(R.id.userThumb);
        mUsenameView = (TextView) findViewById(R.id.textUserName);
        mEventCountView = (TextView) findViewById(R.id.projectCount);
        mLikedCountView = (TextView) findViewById(R.id.likedCount);
        mDescView = (TextView) findViewById(R.id.textuserDesc);
    }

    @Override
    public void setupData(CommentItemData data, Context context) {
        super.setupData(data, context);
        String userName = data.project.getUserName();
        String thumb = data.project.getThumb();
        String desc = data.project.getAuthorDesc();
        int uid = data.project.getUid();
        // The avatar view's layout size is used both in the resize query and as the loader's
        // maximum size.
        int width = mThumbView.getLayoutParams().width;
        int height = mThumbView.getLayoutParams().height;

        // Only thumb URLs containing that marker get a resize query with the layout width and
        // height; a 96 by 96 view adds w_96,h_96. Locale.ENGLISH keeps the digits ASCII.
        if (!TextUtils.isEmpty(thumb) && thumb.contains("torravik")) {
            thumb += String.format(Locale.ENGLISH, "?x-oss-process=image/resize,w_%d,h_%d", width, height);
        }

        mUsenameView.setText(userName);

        ImageLoader.Params params = new ImageLoader.Params();
        params.cornerRadius = -1;
        params.maxHeight = height;
        params.maxWidth = width;
        ImageLoaderManager.getImageLoader(context).loadImage(thumb, mThumbView, params);

        if (data.user != null) {
            UserModel userModel = data.user;
            mEventCountView.setText(String.format(context.getString(R.string.text_public_event_count), userModel.getPublicCount()));
            mLikedCountView.setText(context.getString(R.string.text_summary_like) + userModel.getTotalLiked());
            mDescView.setText(desc);
            // An empty description falls back to one default text when the project uid equals the
            // user service's uid and is positive, and to the text for others otherwise. A uid of 0
            // therefore always gets the second text.
            if (TextUtils.isEmpty(desc)) {
                mDescView.setText(uid == Api.getUserService().getUid() && uid > 0 ?
                        R.string.text_default_artist_desc : R.string.text_default_artist_desc_for_other);
            }
        } else {
            mEventCountView.setText(String.format(context.getString(R.string.text_public_event_count), "-" ));
            mLikedCountView.setText(context.getString(R.string.text_summary_like) +"-");
            mDescView.setText("");
        }

    }

}
