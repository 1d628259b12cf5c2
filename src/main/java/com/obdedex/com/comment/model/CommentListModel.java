/*
 * Typed list-result wrapper whose items are CommentModel entries.
 */
package com.obdedex.com.comment.model;

import com.obdedex.com.api.model.ListResultModel;

public class CommentListModel extends ListResultModel<CommentModel>{

}
