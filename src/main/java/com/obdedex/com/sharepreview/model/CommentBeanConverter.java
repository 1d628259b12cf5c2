package com.obdedex.com.sharepreview.model;

/**
 * Converts between a top-level comment, a reply and the simple view of either.
 */
public class CommentBeanConverter {
    private CommentBeanConverter() {
    }

    public static SimpleCommentBean convert(CommentBean c) {
        return new SimpleCommentBean().set(c.getId(), c.getUid(), c.getContent(), c.getNickname(),
                c.getThumb(), c.getCreateTime(), c.getLikedNum(), c.isLiked());
    }

    public static SimpleCommentBean convert(ChildCommentBean c) {
        return new SimpleCommentBean().set(c.getId(), c.getUid(), c.getContent(), c.getNickname(),
                c.getThumb(), c.getCreateTime(), c.getLikedNum(), c.isLiked());
    }

    /** A posted top-level comment comes back in the reply shape: this reads it as a comment. */
    public static SimpleCommentBean fromChildComment(ChildCommentBean c) {
        return convert(c);
    }

    public static CommentBean toCommentBean(SimpleCommentBean s) {
        CommentBean c = new CommentBean();
        c.setId(s.getId());
        c.setUid(s.getUid());
        c.setContent(s.getContent());
        c.setNickname(s.getNickname());
        c.setThumb(s.getThumb());
        c.setCreateTime(s.getCreateTime());
        c.setLikedNum(s.getLikedNum());
        c.setLiked(s.isLiked());
        return c;
    }
}
