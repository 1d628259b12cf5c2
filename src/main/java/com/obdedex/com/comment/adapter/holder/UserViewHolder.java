/*
 * Shows the project author header: avatar, name, description, public count and total likes. Name,
 * avatar and description come from item.project, while the counts come from item.user. While
 * item.user is null, both counts show "-" and the description is blank.
 */
package com.obdedex.com.comment.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.comment.adapter.CommentItem;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.Locale;

/**
 * 首张作品评论界面
 */
public class UserViewHolder extends BaseViewHolder {

    private ImageView thumbView;
    private TextView userNameView;
    private TextView projectCountView;
    private TextView likedCountView;
    private TextView descView;

    public UserViewHolder(View itemView) {
        super(itemView);
        thumbView = (ImageView) findView(R.id.userThumb);
        userNameView = (TextView) findView(R.id.textUserName);
        projectCountView = (TextView) findView(R.id.projectCount);
        likedCountView = (TextView) findView(R.id.likedCount);
        descView = (TextView) findView(R.id.textuserDesc);
    }

    @Override
    public void bind(CommentItem item, Context context) {
        super.bind(item, context);
        String userName   = item.project.getUserName();
        String thumb      = item.project.getThumb();
        String desc       = item.project.getAuthorDesc();
        int    uid        = item.project.getUid();
        int width         = thumbView.getLayoutParams().width;
        int height        = thumbView.getLayoutParams().height;
        // A thumbnail URL containing this host text gets resize parameters taken from the view's
        // layout size, so a scaled image is fetched; a 96 by 96 view adds w_96 and h_96. Any other
        // URL is loaded as given.
        if (!TextUtils.isEmpty(thumb) && thumb
                .contains("cdn.example")) {
            thumb = thumb + String
                    .format(Locale.ENGLISH, "?x-oss-process=image/resize,w_%d,h_%d", width, height);
        }
        userNameView.setText(userName);
        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.cornerRadius = -1;
        options.height = height;
        options.width = width;
        ImageLoaderFactory.get(context).display(thumb, thumbView, options);

        UserModel userModel = item.user;
        if(userModel != null){
            projectCountView.setText(String.format(context.getString(R.string.text_public_event_count), userModel.getPublicCount()));
            likedCountView.setText(context.getString(R.string.text_summary_like) + userModel.getTotalLiked());
            descView.setText(desc);
            // An empty description falls back to a default. The own-profile text is used only when
            // the author's uid equals the session uid and is positive; otherwise the text for
            // other users is used.
            if(TextUtils.isEmpty(desc)){
                descView.setText(uid == ApiManager.getUserSession().getUid() && uid > 0?R.string.text_default_artist_desc:R.string.text_default_artist_desc_for_other);
            }
        }else{
            // Without user data the counts show "-", and the description is cleared, so a recycled
            // view does not keep the previous author's text.
            projectCountView.setText(String.format(context.getString(R.string.text_public_event_count), "-"));
            likedCountView.setText(context.getString(R.string.text_summary_like) + "-");
            descView.setText("");
        }
    }
}
