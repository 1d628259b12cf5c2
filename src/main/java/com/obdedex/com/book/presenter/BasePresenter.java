/*
 * Base for presenters: it keeps a loading/empty state listener given at construction and offers
 * start and stop hooks that do nothing unless overridden.
 */
package com.obdedex.com.book.presenter;

public class BasePresenter {

    private StateListener listener;

    public BasePresenter(StateListener listener) {
        this.listener = listener;
    }

    public void start(){}

    public void stop(){}

    public interface StateListener {
        void onStateChanged(boolean loading, boolean empty);
    }
}
