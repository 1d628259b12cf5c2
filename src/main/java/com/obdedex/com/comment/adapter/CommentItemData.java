/*
 * One row of a comment list: type picks the row kind from the TYPE_ constants, and the other
 * public fields carry whatever that kind shows, such as an image and its size, a comment, a user,
 * a number or a project.
 */
package com.obdedex.com.comment.adapter;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.comment.model.CommentModel;

/**
 * 一条data用于列表数据展示
 */
public class CommentItemData {
    public static final int TYPE_PREVIEW = 0;
    public static final int TYPE_USER_INFO = 1;
    public static final int TYPE_HOT_HEADER = 2;
    public static final int TYPE_COMMENT_HEADER = 4;
    public static final int TYPE_HOT_ITEM = 3;
    public static final int TYPE_COMMENT_ITEM = 5;
    public static final int TYPE_SECTION_SEP = 6;
    public static final int TYPE_COMMENT_EMPTY = 7;
    public static final int TYPE_COMMENT_PREV_LOAD = 8;
    public static final int TYPE_COMMENT_NEXT_LOADING = 9;
    public static final int TYPE_END_OF_DATA = 10;

    /**
     * One more than the largest type value, 10, so the types 0 to 10 fit in a view-type count of
     * 11.
     */
    public static final int TYPE_COUNT = 11;
    public int type;
    public String image;
    public int width;
    public int height;
    public CommentModel commentModel;
    public UserModel user;
    public int number;
    public ProjectModel project;
}
