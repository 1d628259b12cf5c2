/*
 * Handles the choices from a comment's action dialog: reply, copy, delete and report. The
 * constructor decides the target: with no childComment, every action applies to the top-level
 * comment, and copy, delete and report each branch on that. A reply opens a CommentPostFragment,
 * whose submit callback posts through CommentApi and reports to the OnReplyListener. A delete asks
 * for confirmation, calls CommentApi and reports to the OperationListener. Both listeners are
 * optional and are set after construction.
 */
package com.obdedex.com.sharepreview.menu;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.sharepreview.api.CommentApi;
import com.obdedex.com.sharepreview.api.CommentComplainer;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.sharepreview.ui.CommentPostFragment;
import com.obdedex.com.sharepreview.ui.ReportFragment;

import java.util.List;

public class CommentActionHandler implements DialogInterface.OnClickListener{


	private Context context;
	private CommentBean comment;
	private FragmentManager fragmentManager;

	/**
	 * Null when the three-argument constructor is used; a null value means the action targets the
	 * top-level comment.
	 */
	ChildCommentBean childComment;

	private OnReplyListener replyListener;
	private OperationListener operationListener;

	public CommentActionHandler(FragmentManager fm, Context context, CommentBean comment) {
		fragmentManager = fm;
		this.context = context;
		this.comment = comment;
	}

	public CommentActionHandler(FragmentManager fm, Context context, CommentBean comment, ChildCommentBean childComment) {
		fragmentManager = fm;
		this.context = context;
		this.comment = comment;
		this.childComment = childComment;
	}


	/**
	 * Shared by every reply dialog from this handler. Its parameter hides the childComment field,
	 * so the submitted reply is what gets posted.
	 */
	private CommentPostFragment.CommentSubmitListener replyCallback = new CommentPostFragment.CommentSubmitListener() {
		@Override
		public void onSubmit(final ChildCommentBean childComment) {
			CommentApi api = new CommentApi();
			// The trend id always comes from the top-level comment, even when replying to a child
			// comment.
			api.postChildComment(childComment, comment.getTrendId(), new CommentApi.ChildCommentPostListener() {
				@Override
				public void onPosted(ChildCommentBean childComment) {
					// Reads the field when the post completes, so a listener set after the dialog
					// opened still gets the result.
					if (CommentActionHandler.this.replyListener != null) {
						CommentActionHandler.this.replyListener.onReply(childComment);
					}
				}

				@Override
				public void onError(String errorMsg, int code) {
					if (CommentActionHandler.this.replyListener != null) {
						CommentActionHandler.this.replyListener.onReplyFailed(errorMsg, code);
					}
				}
			});
		}

	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item positions map as 1 reply, 2 copy, 3 delete and 4 report; any other value, including
		// 0, does nothing.
		switch (which){
			case 1:
				showReplyDialog();
				break;

			case 2:
				copyComment();
				break;

			case 3:
				showDeleteDialog();
				break;

			case 4:
				showReportDialog();
				break;
		}
	}

	/**
	 * 显示回复对话框
	 */
	private void showReplyDialog() {
		CommentPostFragment dialog = new CommentPostFragment();
		dialog.setParentComment(comment);
		// The childComment field is passed even when it is null.
		dialog.setParentChild(childComment);
		dialog.setCommentListener(replyCallback);
		dialog.show(fragmentManager, "CommentPostFragment");
	}

	/**
	 * 举报消息
	 */
	private void showReportDialog() {
		final ReportFragment reportFragment = new ReportFragment();
		reportFragment.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> reason = reportFragment.getSelectedItems();
				// Builds a comma-joined reason string with a trailing comma; for example, ["spam",
				// "abuse"] gives "spam,abuse,", and no selection gives an empty string.
				String reasonString = "";
				for(String str: reason){
					reasonString += str;
					reasonString += ",";
				}

				CommentComplainer complain = new CommentComplainer();
				// Chooses the complaint call by whether childComment is null, the same rule the
				// other actions use.
				if(childComment == null){
					complain.complainComment(comment, reasonString, new CommentComplainer.ComplainCallback() {
						@Override
						public void onSuccess() {
							Toast.makeText(context, "已举报", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError() {

						}
					});
				} else{
					complain.complainChildComment(comment, childComment, reasonString, new CommentComplainer.ComplainCallback() {
						@Override
						public void onSuccess() {
							Toast.makeText(context, "已举报", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError() {

						}
					});
				}

			}
		});
		reportFragment.show(fragmentManager, "ReportDialogFragment");
	}

	private void showDeleteDialog() {
		CustomDialog dialog = new CustomDialog(context);
		// The top-level message warns that replies are removed too; the child message only asks
		// for confirmation.
		if(childComment == null) {
			dialog.setMessage("删除评论后，评论下的所有回复都会被删除");
		} else {
			dialog.setMessage("确定要删除这条评论吗？");
		}
		// The positive button uses R.string.text_cancel and has no action; the neutral button,
		// using R.string.text_ok, runs deleteComment().
		dialog.setPositiveButton(R.string.text_cancel, null);
		dialog.setNeutralButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteComment();
					}
				}).show();
	}

	/**
	 * Public, so it also deletes without the confirmation dialog. The trend id and comment id
	 * always come from the parent comment.
	 */
	public void deleteComment(){
		CommentApi api = new CommentApi();
		// A set childComment selects the child delete, which also needs the child's id.
		if(childComment != null) {
			api.deleteChildComment(comment.getTrendId(), comment.getId(), childComment.getId(),
					new CommentApi.DeleteListener() {
						@Override
						public void onDeleted() {
							if(CommentActionHandler.this.operationListener != null){
								CommentActionHandler.this.operationListener.onSuccess();
							}
						}

						@Override
						public void onDeleteFailed() {
							if(CommentActionHandler.this.operationListener != null){
								CommentActionHandler.this.operationListener.onFailure();
							}
						}
					});
		} else {
			api.deleteComment(comment.getTrendId(), comment.getId(), new CommentApi.DeleteListener() {
				@Override
				public void onDeleted() {
					if(CommentActionHandler.this.operationListener != null){
						CommentActionHandler.this.operationListener.onSuccess();
					}
				}

				@Override
				public void onDeleteFailed() {
					if(CommentActionHandler.this.operationListener != null){
						CommentActionHandler.this.operationListener.onFailure();
					}
				}
			});
		}
	}

	private void copyComment() {
		ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		String copyContent = "";
		// Copies the child comment's text when one is set, otherwise the parent's.
		if(childComment == null){
			copyContent = comment.getContent();
		} else {
			copyContent = childComment.getContent();
		}
		// Puts the text on the system clipboard, then shows a short toast.
		clipboardManager.setText(copyContent);
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	public interface OnReplyListener{
		void onReply(ChildCommentBean childComment);
		void onReplyFailed(String errorMsg, int code);
	}

	public interface OperationListener{
		void onSuccess();
		void onFailure();
	}

	/**
	 * Can be set or replaced before a post completes, because callbacks read the field when the
	 * post finishes.
	 */
	public void setReplyListener(OnReplyListener listener){
		replyListener = listener;
	}

	/**
	 * Read when the delete completes; if it is null, the result is dropped.
	 */
	public void setOperationListener(OperationListener listener){
		operationListener = listener;
	}


}
