/*
 * Draws a card element through an ImageRender. reloadImage reads the card type and content from
 * the element's attributes and creates a Card controller once. It gives the controller the card
 * URL and the content, then requests the resource. When the resource arrives, config loading and
 * measuring run on an io thread, and the view is invalidated on the main thread. Any later reload
 * only pushes new content to the existing controller.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obdedex.com.editor.card.Card;
import com.obdedex.com.editor.card.CardFactory;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.model.ResourceData;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;

/**
 * Card的渲染, 同Image
 */
public class CardRender extends ImageRender {

    /**
     * Created on the first reload that finds a known card type, and reused after that.
     */
    private Card cardController;

    public CardRender(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        Element2 data = getData();
        super.setImageBitmap(bitmap);

        // postInvalidate lets this request a redraw from any thread.
        postInvalidate();
    }

    private void reloadImage(){
        Element2 data = getData();
        if (data == null){
            return;
        }
        final PropertyStore attributes = data.getAttributes();
        String cardType = attributes.getString("cardType");
        // "cardData" is read with the "data" attribute passed as its fallback argument.
        final String content = attributes.optString("cardData", attributes.getString("data"));

        // Once a controller exists, a reload only swaps the content and redraws; the type and URL
        // are not read again.
        if (cardController != null) {
            cardController.setContent(content);
            invalidate();
            return;
        }

        // The width is the view's width right now, which is 0 before the first layout.
        cardController = CardFactory.create(cardType, getContext(), getWidth());
        // An unknown type leaves the field null, so the next reload tries to create a controller
        // again.
        if (cardController == null) {
            return;
        }

        ResourceData resource = new ResourceData();
        resource.setSource(new String[]{attributes.getString("cardUrl")});
        cardController.setResource(resource);
        cardController.setResourceListener(new LoadCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // 在后台线程处理卡片资源, 完成后在主线程刷新
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // Config loading and measuring run on the io scheduler, not on the main
                        // thread.
                        cardController.loadConfig();
                        cardController.measure();

                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // The redraw runs on the main thread after the background work
                                // completes.
                                invalidate();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Background errors are only printed, and the view is not redrawn
                                // for them.
                                throwable.printStackTrace();
                            }
                        });

                // This redraw is requested at once, before the background work ends, so a success
                // leads to two redraws.
                postInvalidate();
            }

            @Override
            public void onError(String errorText, int errorCode) {
            }
        });
        // The content is set before the resource is requested.
        cardController.setContent(content);
        cardController.requestResource();
    }


    @Override
    protected void drawBefore(Canvas canvas){
        super.drawBefore(canvas);
    }
}
