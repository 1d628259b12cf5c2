/*
 * Declares the contract for the print preview screen. View2 lists what the screen can be told to
 * show: the book, its cover and pages, progress and refresh states, and the selected page.
 * Presenter takes the screen's lifecycle calls, the print and share actions, activity results and
 * page changes.
 */
package com.obdedex.com.print.preview;

import android.app.Activity;
import android.content.Intent;

import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.print.preview.model.PrintBook;

public interface PrintPreviewContract {

    interface View2 {

        void showBook(PrintBook book);

        void showCover(ProjectUploader uploader, String type, int position);

        void showPages(ProjectUploader uploader, int position);

        void showProgress();

        void hideProgress();

        void setRefreshing(boolean refreshing);

        void showLoading();

        void selectPage(int position);
    }

    interface Presenter {


        void bindActivity(Activity activity);
        
        void setView(View2 view);
        
        void onCreate(Activity activity);

        void onResume(Activity activity);

        void start();

        void print();

        void share();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onPageChanged();

        void release();
    }
}
