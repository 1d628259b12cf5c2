/*
 * Presenter holding a view whose single callback receives two flags: one for showing the
 * previous-page button and one for the next-page button.
 */
package com.obdedex.com.book.presenter;

public class EventViewerPresenter {

    private EventViewerView mEventViewerView;

    /**
     * The view is stored exactly as passed, with no null check.
     */
    public EventViewerPresenter(EventViewerView eventViewerView){
        mEventViewerView = eventViewerView;
    }

    public void nextPage(){

    }

    public void prevPage(){

    }

    public interface EventViewerView{
        void showPageSwith(boolean showPrevButton,boolean showNextButton);
    }
}
