/*
 * Typed single-result wrapper carrying one CommentModel.
 */
package com.obdedex.com.comment.model;

import com.obdedex.com.api.model.ResultModel;

public class CommentResultModel extends ResultModel<CommentModel> {
}
