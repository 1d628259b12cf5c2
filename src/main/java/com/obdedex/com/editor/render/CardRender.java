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

import e.g_2;
import e.n;

import java.io.File;

/**
 * Card的渲染, 同Image
 */
public class CardRender extends ImageRender {

    private Card cardController;

    public CardRender(Context context) {
        super(context);
    }

    /**
     * postInvalidate lets the redraw be requested from any thread.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        Element2 data = getData();
        super.setImageBitmap(bitmap);

        postInvalidate();
    }

    /**
     * Content is read from "cardData", falling back to "data". Once a controller exists, later
     * calls only update its content and redraw.
     */
    private void reloadImage(){
        Element2 data = getData();
        if (data == null){
            return;
        }
        final PropertyStore attributes = data.getAttributes();
        String cardType = attributes.getString("cardType");
        final String content = attributes.optString("cardData", attributes.getString("data"));

        if (cardController != null) {
            cardController.setContent(content);
            invalidate();
            return;
        }

        // The controller is created once, using the view width at this moment. If no controller
        // exists for cardType, nothing is loaded, and the next call tries again.
        cardController = CardFactory.create(cardType, getContext(), getWidth());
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
                g_2.a(new g_2.a_2<Object>() {
                    @Override
                    public void call(n<? super Object> subscriber) {
                        cardController.prepare();
                        cardController.render();

                        subscriber.a((Object) null);
                        subscriber.P_();
                    }
                })
                        .d(e.i.c_2.e())
                        .a(e.a.b.a_2.a())
                        .g(new e.d.c_2<Object>() {
                            @Override
                            public void call(Object o) {
                                invalidate();
                            }
                        });

                // Also redraws at once, before the background render finishes.
                postInvalidate();
            }

            @Override
            public void onError(String errorText, int errorCode) {
            }
        });
        // Content is set before the resource request starts.
        cardController.setContent(content);
        cardController.requestResource();
    }


    @Override
    protected void drawBefore(Canvas canvas){
        super.drawBefore(canvas);
    }
}
