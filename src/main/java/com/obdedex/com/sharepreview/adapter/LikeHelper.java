/*
 * Applies like and unlike changes to the local model, and shows a random cheer toast on a like. A
 * trend like updates the flag, the count and the list of liker avatars for the current session
 * user. A comment like changes only the count.
 */
package com.obdedex.com.sharepreview.adapter;

import android.widget.Toast;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.util.ToastUtil;

import java.util.List;

/**
 * 点赞相关操作的辅助类
 */
public class LikeHelper {
    /**
     * Toast texts; showRandomTip picks one with equal odds.
     */
    private static String[] LIKE_TIPS = new String[]{
            "你也很赞",
            "我也喜欢你",
            "爱点赞的颜值都很高",
            "听说，点赞的都是小仙女",
            "Mori酱代表po主感谢你"
    };

    private LikeHelper() {
    }

    public static void setTrendLiked(ArticalDetailModel model, boolean isLiked) {
        ArticalDetailModel.TrendBean trend = model.getTrends().get(0);
        trend.setLiked(isLiked);
        trend.setLikedNum(isLiked ? trend.getLikedNum() + 1 : trend.getLikedNum() - 1);

        // On unlike, only the first avatar bar whose id matches the session user is removed.
        if (!isLiked) {
            //移除头像
            List<ArticalDetailModel.TrendBean.LikedBarBean> bars = trend.getLikedBars();
            int userId = ApiManager.getUserSession().getUserId();
            for (ArticalDetailModel.TrendBean.LikedBarBean bar : bars) {
                if (bar.getId() == userId) {
                    // The loop stops right after the removal, because going on with a for-each
                    // over a list just changed would make its iterator throw
                    // ConcurrentModificationException.
                    bars.remove(bar);
                    break;
                }
            }

        } else {
            showRandomTip();

            // On like, a new bar built from the session user's id, nickname and thumb is added at
            // the end of the list.
            ArticalDetailModel.TrendBean.LikedBarBean bar = new ArticalDetailModel.TrendBean.LikedBarBean();
            bar.setId(ApiManager.getUserSession().getUserId());
            bar.setNickname(ApiManager.getUserSession().getUser().getNickname());
            bar.setThumb(ApiManager.getUserSession().getUser().getThumb());
            trend.getLikedBars().add(bar);

        }
    }

    public static Toast showRandomTip() {
        // Math.random() lies in [0, 1), so with 5 tips the index runs from 0 to 4.
        return ToastUtil.show(null, LIKE_TIPS[(int) (Math.random() * LIKE_TIPS.length)]);
    }

    public static void updateCommentLikeCount(CommentBean comment, boolean liked) {
        comment.setLikedNum(liked ? comment.getLikedNum() + 1 : comment.getLikedNum() - 1);
    }
}
