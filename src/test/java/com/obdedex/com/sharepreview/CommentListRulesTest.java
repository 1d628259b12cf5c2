/*
 * Checks CommentListHelper on a bare ArticalDetailModel that holds one trend with main comment
 * count 1 and an empty comment list. The rows buildItems returns are compared as the string of
 * their type codes joined in order, before and after comments are added.
 */
package com.obdedex.com.sharepreview;

import com.obdedex.com.sharepreview.adapter.CommentListHelper;
import com.obdedex.com.sharepreview.comment.CommentItem;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.CommentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Rules of a trend's page: the rows it shows and the counts a new comment moves. */
@RunWith(RobolectricTestRunner.class)
public class CommentListRulesTest {

    private static ArticalDetailModel model() {
        ArticalDetailModel m = new ArticalDetailModel();
        ArticalDetailModel.TrendBean t = new ArticalDetailModel.TrendBean();
        t.setMainCommentNum("1");
        m.setTrends(new ArrayList<>(Collections.singletonList(t)));
        m.setCommentList(new ArrayList<CommentBean>());
        return m;
    }

    private static String types(List<CommentItem> items) {
        StringBuilder b = new StringBuilder();
        for (CommentItem i : items) b.append(i.type);
        return b.toString();
    }

    @Test
    public void rowsFollowCommentsAndPaging() {
        ArticalDetailModel m = model();
        // With no comments and page argument 0, the model yields four items.
        assertEquals("0235", types(CommentListHelper.buildItems(m, 0)));

        CommentBean a = new CommentBean();
        a.setId("a");
        // This comment is added straight to the list, so no count moves for it.
        m.getCommentList().add(a);
        CommentBean mine = new CommentBean();
        mine.setId("b");
        // addComment both adds the row and bumps the counts: the main count goes from "1" to "2"
        // and the comment count ends at 1.
        CommentListHelper.addComment(m, mine);
        assertEquals("023667", types(CommentListHelper.buildItems(m, 0)));
        // Only the last type code depends on the second argument: 7 for 0, 8 for 1.
        assertEquals("023668", types(CommentListHelper.buildItems(m, 1)));
        assertEquals("2", m.getTrends().get(0).getMainCommentNum());
        assertEquals(1, m.getTrends().get(0).getCommentNum());
    }
}
