/*
 * Turns share-book message types into app actions. navigate shows a toast, the invitation screen
 * or the shared book's page, but does nothing while either editor controller exists.
 * handleShareMessage refreshes local data on receipt.
 */
package com.obdedex.com.noticecenter.push;

import android.content.Context;

import com.obdedex.com.book.BookManager;
import com.obdedex.com.common.SZSyncService;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.pagingeditor.PagingEditorController;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.myevents.sharebook.ui.AcceptInvitationActivity;
import com.obdedex.com.util.ToastUtil;

public class ShareNoticeNavigator {

    private static final int MESSAGE_TYPE_1 = 1;
    private static final int MESSAGE_TYPE_2 = 2;
    private static final int MESSAGE_TYPE_3 = 3;
    private static final int MESSAGE_TYPE_4 = 4;
    private static final int MESSAGE_TYPE_5 = 5;
    private static final int MESSAGE_TYPE_6 = 6;
    private static final int MESSAGE_TYPE_7 = 7;
    private static final int MESSAGE_TYPE_8 = 8;
    private static final int REMOVED_FROM_SHARED_BOOK = 9;
    private static final int ACCEPT_INVITATION = 10;
    private static final int MESSAGE_TYPE_11 = 11;
    private static final int MESSAGE_TYPE_12 = 12;
    private static final int MESSAGE_TYPE_13 = 13;

    public static void navigate(Context context, int type, int uid, int bookId) {

        // A click during editing is dropped rather than opening a screen over the editor.
        EditorController controller = EditorController.getInstance();
        if (controller != null) {
            // 正在编辑则不处理
            return;
        }

        // The cast assumes getInstance returns a PagingEditorController or null.
        PagingEditorController pagingController = (PagingEditorController) PagingEditorController.getInstance();
        if (pagingController != null) {
            return;
        }

        switch (type) {
            case REMOVED_FROM_SHARED_BOOK:
                // Removal only shows a toast: no screen opens, and uid and bookId are unused.
                ToastUtil.show(null, "你已被管理员移出了共享手帐本");
                break;

            case ACCEPT_INVITATION:
                AcceptInvitationActivity.start(context, uid, bookId);
                break;

            // Every other type, including those with no case here, opens the shared book looked up
            // by bookId.
            default:
                MyNewEventActivity.start(context,BookManager.getShareBookById(bookId));
                break;
        }
    }

    public static void handleShareMessage(Context context, ShareMessageModel shareMessage) {
        int messageType = shareMessage.getType();
        // Types 9 and 13 also start a sync download, and every type then triggers downloadBooks.
        if (messageType == REMOVED_FROM_SHARED_BOOK || messageType == MESSAGE_TYPE_13) {
            SZSyncService.startDownload(context);
        }

        BookManager.downloadBooks();
    }
}
