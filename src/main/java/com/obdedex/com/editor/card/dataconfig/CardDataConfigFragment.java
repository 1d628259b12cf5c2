/*
 * Builds the base dialog for setting up a card element's data in the editor, then turns the
 * finished card into an image saved in the project. create() picks a subclass by the "cardType"
 * attribute and gives it the element and the editor. setupData() builds the Card from the
 * element's attributes, and it runs again in onCreate once a context exists. On Done, the
 * subclass's getCardData() goes to the card, which renders an image and calls back
 * onImageCreate(). That callback stores the picture and either adds a new element or updates the
 * current one through the editor.
 */
package com.obdedex.com.editor.card.dataconfig;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.card.Card;
import com.obdedex.com.editor.card.CardFactory;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.resource.ProjectFilesManager;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.io.File;

/**
 * Subclasses supply the list or form through onCreateContent() and the serialized data through
 * getCardData(). This class owns the card, the title and the button states.
 */
public abstract class CardDataConfigFragment extends BaseDialogFragment implements View.OnClickListener, Card.CardImageCrateCallback {

    private TextView mOkButton;
    private TextView mCreateButton;
    private TextView mTitleView;
    private CharSequence mTitle;
    /**
     * This is set only by create() through setController(); onImageCreate() uses it with no null
     * check.
     */
    private Editor mController;
    protected ElementData mElementData;
    private Card mCard;
    /**
     * This is shown while the card image is being made, and it is dismissed on every return path
     * of onImageCreate().
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create() calls setElementData() before the fragment is attached, so that earlier
        // setupData() returns at the context check; this call builds the card for real.
        if (mElementData != null) {
            setupData();
        }
        mProgressDialog = new ProgressDialog(getContext());
    }

    public void setupData() {
        if (mElementData != null) {
            // A fragment that is not attached has no context, so no card is made yet and mCard
            // stays null.
            if (getContext() == null || getResources() == null) {
                return;
            }
            // The fallback card width is two thirds of the screen (1080 px wide gives 720), used
            // only when the element has no "style.width".
            int defaultWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
            DataAttrs attrs = mElementData.getAttrs();
            mCard = CardFactory.createCard(
                    attrs.getStr("cardType"),
                    getContext().getApplicationContext(),
                    attrs.getInt("style.width", defaultWidth)
            );

            ResourceData uiResource = new ResourceData();
            uiResource.setSource(new String[]{attrs.getStr("cardUrl")});

            // The cached editor typeface comes first; the font path stored under "editor_font_src"
            // is loaded only when the cache returns nothing.
            Typeface typeface = PublicResource.getTypefaceFromCache(null);
            if (typeface == null) {
                ResourceData fontResource = new ResourceData();
                fontResource.setSource(new String[]{PrefrenceUtil.getValue(getContext(),"editor_font_src",null)});
                typeface = PublicResource.getTypefaceFromLocal(fontResource);
            }


            if (typeface != null) {
                mCard.setTypeface(typeface);
            }

            mCard.setUIResource(uiResource);
            mCard.loadResource();

            // onImageCreate() on this fragment receives the result of mCard.createImage() called
            // in onDone().
            mCard.setCardCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mCard can be null if setupData() never got past its checks.
        if (mCard != null) {
            mCard.release();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayoutId(), container, false);

        ViewGroup contentLayout = (ViewGroup) view.findViewById(R.id.content);
        View contentView = onCreateContent(inflater, contentLayout, savedInstanceState);
        // inflate(id, container) attaches the new view and returns the container itself, which
        // already has a parent; adding it again would throw, so only a detached view is added
        // here.
        if (contentView.getParent() == null) {
            contentLayout.addView(contentView);
        }
        return view;
    }

    protected int getFragmentLayoutId() {
        return R.layout.fragment_card_edit;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        mOkButton = (TextView) view.findViewById(R.id.btnDone);
        mOkButton.setOnClickListener(this);
        mCreateButton = (TextView) view.findViewById(R.id.btnCreate);
        if (mCreateButton != null) {
            mCreateButton.setOnClickListener(this);
        }
        mTitleView = (TextView) view.findViewById(R.id.title);
        // A title set before the view existed is applied now; otherwise the layout's title is kept
        // in mTitle so onClick() can compare it.
        if (mTitle != null) {
            mTitleView.setText(mTitle);
        } else {
            mTitle = mTitleView.getText();
        }

    }

    protected abstract View onCreateContent(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState);


    /**
     * 工厂方法
     */
    @Nullable
    public static CardDataConfigFragment create(Editor controller, ElementData data) {
        CardDataConfigFragment fragment = null;
        String cardType = data.getAttrs().getStr("cardType");
        if (cardType != null) {
            switch (cardType) {
                case "todo":
                    fragment = TodoCardDataConfigFragment.newInstance(data);
                    break;
                case "agenda":
                    fragment = AgendaCardDataConfigFragment.newInstance(data);
                    break;
            }
            if (fragment != null) {
                fragment.setElementData(data);
                fragment.setController(controller);
            }
        }
        return fragment;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setOkButtonText(CharSequence text) {
        if (mOkButton != null) {
            mOkButton.setText(text);
        }
    }

    public void setCreateButtonText(CharSequence text) {
        if (mCreateButton != null) {
            // A null text hides the create button instead of clearing its label.
            if (text == null) {
                mCreateButton.setVisibility(View.GONE);
            } else {
                mCreateButton.setText(text);
                mCreateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOkButtonEnabled(boolean enabled) {
        if (mOkButton != null) {
            mOkButton.setEnabled(enabled);
            // A disabled button is dimmed to 60% opacity.
            mOkButton.setAlpha(enabled ? 1.0f : 0.6f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.btnDone) {
            if (TextUtils.equals(mTitle,getString(R.string.text_insert_event))){
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_INSERTEVENT");
            }else{
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_INSERTTODO");
            }

            onDone();
        } else if (v.getId() == R.id.btnCreate) {
            if (TextUtils.equals(mTitle,getString(R.string.text_insert_event))){
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_CREATEVERNT");
            }else{
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_CREATETODO");
            }

            onCreateClick();
        }

    }

    /**
     * The base class does nothing here; subclasses open their own create flow.
     */
    protected void onCreateClick() {

    }

    protected void onDone() {

        String cardData = getCardData();
        // With no selection the dialog closes and the element is left as it was.
        if (TextUtils.isEmpty(cardData)) {
            dismiss();

        } else {
            // The progress dialog stays up until onImageCreate() runs.
            if(mElementData != null) {
                mProgressDialog.show();
                mCard.setData(cardData);
                // 生存封面
                mCard.createImage();

            }
        }
    }

    protected abstract String getCardData();

    public void setElementData(ElementData elementData) {
        mElementData = elementData;
        setupData();
    }

    @Override
    public void onImageCreate(Bitmap image, int result) {
        // A null image means rendering failed; the dialog stays open and the toast shows the
        // result code.
        if (image != null) {
            // 把卡片的截图加入pic文件夹
            boolean cropedSuccess = false;
            String oldPicId = null;
            String picId =  ValueUtil.uuid() + (EditorConfig.useWebp ? ".webp" : ".png");
            // An element with no "picId" gets a new file named by a fresh uuid; otherwise its old
            // image is replaced, and picId becomes the id that replaceImage returns.
            oldPicId = mElementData.getAttrs().getStr("picId");

            ProjectFilesManager picManager = mController.getProjectFiles();
            if (TextUtils.isEmpty(oldPicId)) {
                File file = picManager.addImage(picId, image, EditorConfig.getUserImageCompressFormat());
                if (file == null || !file.exists()) {
                    cropedSuccess = false;
                } else {
                    cropedSuccess = true;
                }
            } else {
                picId = picManager.replaceImage(EditorController.getPicId(oldPicId), image);
                if (picId == null) {
                    cropedSuccess = false;
                } else {
                    cropedSuccess = true;
                }
            }

            // On a save failure only the progress dialog is dismissed, so the user can try again.
            if (!cropedSuccess) {
                ToastUtil.toast(getContext(), R.string.msg_save_image_failed);
                mProgressDialog.dismiss();
                return;
            }

            String path = EditorController.getPathWidthPicId(mController.getProject(), picId);
            DataAttrs attrs = mElementData.getAttrs();
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            String cardData = mCard.getData();
            // A view id of 0 is taken to mean the element is not on the canvas yet.
            if (mElementData.getViewId() == 0) {

                attrs.set("style.width", imageWidth);
                attrs.set("style.height", imageHeight);
                // The element is centred horizontally: a 1080 px canvas and a 720 px image give
                // left = 180.
                attrs.set("style.left", (mController.getCanvasWidth() - imageWidth) / 2);
                attrs.set("style.top", mController.getAddNewElementTop(ValueUtil.dip2px(50.0f)));

                attrs.set("picId", path);
                attrs.set("data", cardData);
                mController.addElement(mElementData);
            } else {
                // setAttributes() takes no element, so this element is made current first so the
                // change applies to it.
                if (mController.getCurrentData() != mElementData) {
                    mController.setCurrentData(mElementData);
                }
                float scale = mElementData.getAttrs().getFloat("style.scale", 1.0f);
                float rotate = mElementData.getAttrs().getFloat("style.rotate", 0.0f);

                String[] attributes;
                Object[] values;
                // With no scale-down and no rotation, the top stays put and the element grows or
                // shrinks downward.
                if (scale < 1.0f || rotate != 0.0f) {
                    // keep the element's vertical center when its height changes
                    int centerY = attrs.getInt("style.top") + attrs.getInt("style.height") / 2;
                    int top = centerY - imageHeight / 2;
                    attributes = new String[]{
                            "picId",
                            "data",
                            "style.width",
                            "style.height",
                            "style.top"};
                    values = new Object[]{
                            path, cardData,
                            imageWidth,
                            imageHeight,
                            top};
                } else {
                    attributes = new String[]{"picId", "data", "style.width", "style.height"};
                    values = new Object[]{path, cardData, imageWidth, imageHeight};
                }
                mController.setAttributes(attributes, values);
            }
            // 完成
            dismiss();
        } else {
            ToastUtil.toast(null, getString(R.string.msg_card_insert_failed) + "(" + result + ")");
        }
        mProgressDialog.dismiss();
    }

    public void setController(Editor controller) {
        mController = controller;
    }
}
