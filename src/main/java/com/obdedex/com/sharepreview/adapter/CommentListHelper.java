/*
 * Keeps an article detail model and its list of comment rows in step. The add and delete methods
 * change the comment lists and the counters on the first trend together. The two delete methods
 * then post a CommentTarget on the default EventBus and show a toast. buildItems flattens the
 * model into typed CommentItem rows, and createEventImageItems cuts a tall event image into
 * strips. Every method reads trend index 0, so the model needs at least one trend.
 */
package com.obdedex.com.sharepreview.adapter;

import android.graphics.Rect;

import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.comment2.CommentTarget;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 评论数据处理
 */
public class CommentListHelper {
    private CommentListHelper() {
    }

    /**
     * Adds one reply: the trend's total comment count and the parent's child count each rise by
     * one, and the reply goes at the end of the parent's child list.
     */
    public static void addChildComment(ArticalDetailModel model, CommentBean comment, ChildCommentBean childComment) {
        ArticalDetailModel.TrendBean trend = model.getTrends().get(0);
        trend.setCommentNum(trend.getCommentNum() + 1);
        comment.setChildNum(comment.getChildNum() + 1);
        comment.getChildComments().add(childComment);
    }

    public static void addComment(ArticalDetailModel model, CommentBean comment) {
        List<CommentBean> hotComments = model.getHotComments();
        // A missing hot list is created and stored on the model before the append, so later calls
        // find it there.
        if (hotComments == null) {
            hotComments = new ArrayList<>();
        }
        model.setHotComments(hotComments);
        hotComments.add(comment);

        ArticalDetailModel.TrendBean trend = model.getTrends().get(0);
        // The main comment count is kept as a string, so it is parsed, raised by one and written
        // back as text; the total count is an int.
        trend.setMainCommentNum("" + (DensityUtil.parseCount(trend.getMainCommentNum()) + 1));
        trend.setCommentNum(trend.getCommentNum() + 1);
    }

    /**
     * Removes a top-level comment from both the regular and the hot list; both counters fall by
     * one whether or not either list held it. The posted target has a null child, which marks a
     * main comment deletion.
     */
    public static void deleteComment(ArticalDetailModel model, CommentBean comment) {
        ArticalDetailModel.TrendBean trend = model.getTrends().get(0);
        model.getCommentList().remove(comment);
        if (model.getHotComments() != null) {
            model.getHotComments().remove(comment);
        }
        trend.setMainCommentNum("" + (DensityUtil.parseCount(trend.getMainCommentNum()) - 1));
        trend.setCommentNum(trend.getCommentNum() - 1);

        EventBus.getDefault().post(new CommentTarget(comment, null, trend.getTrendId()));
        ToastUtil.show(null, "删除成功");
    }

    /**
     * The total count always falls by one, but the parent's child count falls only when the reply
     * really was in its child list.
     */
    public static void deleteComment(ArticalDetailModel model, CommentBean comment, ChildCommentBean childComment) {
        ArticalDetailModel.TrendBean trend = model.getTrends().get(0);
        trend.setCommentNum(trend.getCommentNum() - 1);
        if (comment.getChildComments().remove(childComment)) {
            comment.setChildNum(comment.getChildNum() - 1);
        }
        EventBus.getDefault().post(new CommentTarget(comment, childComment, trend.getTrendId()));
        ToastUtil.show(null, "删除成功");
    }

    /**
     * 构建评论列表数据
     */
    public static List<CommentItem> buildItems(ArticalDetailModel model, int loadMore) {
        // Rows come in this order: title (type 0), event image strips (1), body (2), header (3)
        // carrying the total comment count, then one type 6 row per comment or a single empty row
        // (5). The last row is a footer of type 8 when loadMore is 1 and type 7 otherwise. Each
        // non-strip row gets position set to the list size minus one before it is added, which is
        // the index of the row before it. With no strips, the body at index 1 gets position 0.
        List<CommentItem> items = new ArrayList<>();
        CommentItem titleItem = new CommentItem();
        titleItem.type = 0;
        titleItem.model = model;
        items.add(titleItem);

        List<CommentItem> splitImages = createEventImageItems(model);
        if (splitImages.size() > 0) {
            items.addAll(splitImages);
        }

        CommentItem bodyItem = new CommentItem();
        bodyItem.position = items.size() - 1;
        bodyItem.model = model;
        bodyItem.type = 2;
        items.add(bodyItem);

        CommentItem headerItem = new CommentItem();
        headerItem.type = 3;
        headerItem.position = items.size() - 1;
        headerItem.model = model;
        headerItem.data = model.getTrends().get(0).getCommentNum();
        items.add(headerItem);

        List<CommentBean> commentList = model.getCommentList();
        // Regular comments come first and hot comments follow, so a type 6 row's index counts
        // through this merged list.
        ArrayList<CommentBean> list = new ArrayList<>(commentList);
        if (model.getHotComments() != null) {
            list.addAll(model.getHotComments());
        }

        if (list.size() == 0) {
            CommentItem emptyItem = new CommentItem();
            emptyItem.position = items.size()-1;
            emptyItem.type = 5;
            items.add(emptyItem);
        } else {
            for (int i = 0; i < list.size(); i++) {
                CommentItem item = createCommentItem(list.get(i), i);
                item.position = items.size()-1;
                item.model = model;
                items.add(item);
            }
            if (loadMore == 1) {
                CommentItem more = new CommentItem();
                more.type = 8;
                more.model = model;
                more.position = items.size()-1;
                items.add(more);
            } else {
                CommentItem more = new CommentItem();
                more.type = 7;
                more.model = model;
                more.position = items.size()-1;
                items.add(more);
            }
        }
        return items;
    }

    /**
     * index is the comment's place in the merged list; the caller fills in position and model.
     */
    private static CommentItem createCommentItem(CommentBean commentBean, int position) {

        CommentItem item = new CommentItem();
        item.index = position;
        item.type = 6;
        item.data = commentBean;

        return item;
    }

    /**
     * Rows are made only for trends of type "event" that have at least one image. The first image
     * and the first rect are used, and no rows come back when that rect is null or empty.
     */
    private static List<CommentItem> createEventImageItems(ArticalDetailModel model) {
        List<CommentItem> items = new ArrayList<>();
        ArticalDetailModel.TrendBean bean = model.getTrends().get(0);
        if (!"event".equals(bean.getType())) {
            return items;
        }
        List<String> images = bean.getImages();
        List<Rect> rects = bean.getRects();
        if (images != null && images.size() > 0) {

            String image = images.get(0);
            Rect rect = rects.get(0);
            int w, h;
            if (rect == null || rect.isEmpty()) {
                return items;
            }
            w = rect.width();
            h = rect.height();

            // Strips are half as tall as the image is wide. For w 1000 and h 2300, strips are 500
            // high and step is ceil(4.6) = 5. They start at y 0, 500, 1000, 1500 and 2000, and the
            // last one is cut to 2300 - 2000 = 300.
            int sliceHeight = w / 2;
            int step = (int) Math.ceil((float) h / sliceHeight);
            for (int i = 0; i < step; i++) {

                int y = i * sliceHeight;
                int currentHeight;
                if (y + sliceHeight > h) {
                    currentHeight = h - y;
                } else {
                    currentHeight = sliceHeight;
                }
                // The URL adds an OSS image processing query that crops this strip, scales it to
                // at most 1080 px wide, sets quality 80 and outputs jpg. Locale.ENGLISH keeps the
                // numbers in ASCII digits.
                String imageUrl = String.format(Locale.ENGLISH,
                        "%s?x-oss-process=image/crop,x_0,y_%d,w_%d,h_%d/resize,w_%d/quality,Q_80/format,%s",
                        image, y, w, currentHeight, Math.min(1080, w), "jpg"); //裁剪出一段并限制宽度

                CommentItem item = new CommentItem();
                item.data = imageUrl;
                item.type = 1;
                item.index = i;
                // The title row holds index 0, so a strip's position equals its own index in the
                // row list.
                item.position = item.index + 1;
                item.model = model;
                // width and height are the strip's pixel size, for example 1000 by 300 for the
                // last strip above.
                item.width = w;
                item.height = currentHeight;
                items.add(item);
            }
        }
        return items;
    }
}
