/*
 * Base full-screen dialog for choosing data for a card element and rendering it as an image in the
 * editor. createForType picks the subclass from the element's "cardType" and attaches the element
 * and the editor view. setupCard then builds a Card renderer for that element. A done click calls
 * the subclass's buildCardData and hands the result to the renderer. The renderer reports back
 * through onImageBuilt, which saves the bitmap into the project. It then writes the image and data
 * attributes back to the element and adds the element to the editor or updates it.
 */
package com.obdedex.com.editor.card2;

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
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.card.Card;
import com.obdedex.com.editor.card.CardFactory;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.io.File;

public abstract class CardEditFragment extends  FullScreenDialogFragment implements View.OnClickListener, Card.ImageCallback {
    private TextView titleView;
    /**
     * Keeps the title so a setTitle call made before the view exists is applied in onViewCreated.
     * onClick also compares it to choose the analytics event.
     */
    private CharSequence title;
    private TextView doneButton;
    private TextView createButton;
    private EditorView editorCallback;
    /**
     * Created by setupCard and released in onDestroy. It stays null until setupCard runs with an
     * element and a context.
     */
    private Card cardRenderer;
    protected Element2 editorItem;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setEditorItem may run before the fragment is attached, when setupCard finds no context
        // and does nothing. This second call covers that case.
        if (editorItem!=null) {
            setupCard();
        }

        progressDialog = new ProgressDialog(getContext());
    }

    public void setupCard() {
        if (editorItem!=null && getContext()!=null && getResources()!=null) {
            // The card width comes from "style.width". When that is missing it falls back to two
            // thirds of the screen width, for example 720 px on a 1080 px screen.
            int maxWidth = getResources().getDisplayMetrics().widthPixels * 2 / 3;
            PropertyStore attrs = editorItem.getAttributes();
            cardRenderer = CardFactory.create(attrs.getString("cardType"), getContext().getApplicationContext(),
                    attrs.optInt("style.width", maxWidth));
            ResourceData resourceData = new ResourceData();
            resourceData.setSource(new String[]{
                    attrs.getString("cardUrl")
            });
            // Uses the cached typeface when there is one. Otherwise it loads the font stored in
            // the "editor_font_src" preference, and the card keeps its own font if neither gives a
            // typeface.
            Typeface typeface = PubResManager.getCachedTypeface(null);
            if (typeface==null) {
                ResourceData fontRes = new ResourceData();
                fontRes.setSource(new String[]{PrefsUtil.getStringPref(getContext(), "editor_font_src", null)});
                typeface = PubResManager.getTypeface(fontRes);
            }
            if (typeface!=null) {
                cardRenderer.setTypeface(typeface);
            }
            cardRenderer.setResource(resourceData);
            cardRenderer.requestResource();
            // The callback is registered here, so onImageBuilt only fires for a renderer created
            // by setupCard.
            cardRenderer.setImageCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cardRenderer!=null) {
            cardRenderer.release();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        ViewGroup contentView = (ViewGroup) view.findViewById(R.id.content);
        View content = createContentView(inflater, contentView, savedInstanceState);
        // A subclass may inflate its content already attached to the container, and then it is not
        // added a second time.
        if (content.getParent()==null) {
            contentView.addView(content);
        }

        return view;
    }

    protected int getLayoutId() {
        return R.layout.fragment_card_edit;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.btn_close);
        close.setOnClickListener(this);
        doneButton = (TextView) view.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        createButton = (TextView) view.findViewById(R.id.btnCreate);
        // The create button is optional in the layout, so it is only wired up when present.
        if (createButton!=null) {
            createButton.setOnClickListener(this);
        }
        titleView = (TextView) view.findViewById(R.id.title);
        if (title!=null) {
            titleView.setText(title);
        } else {
            // When no title was set, the layout's own text becomes the title, so the comparisons
            // in onClick still work.
            title = titleView.getText();
        }
    }

    public static @Nullable CardEditFragment createForType(EditorView view, Element2 element) {
        String cardType = element.getAttributes().getString("cardType");
        if (cardType==null) {
            return null;
        }
        CardEditFragment fragment = null;
        switch (cardType) {
            case "todo":
                fragment = TodoCardEditFragment.createFromElement(element);
                break;
            case "agenda":
                fragment = AgendaCardConfigFragment.newInstance(element);
                break;
            default:
                break;
        }
        if (fragment!=null) {
            fragment.setEditorItem(element);
            fragment.setEditorCallback(view);
        }
        return fragment;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView!=null) {
            titleView.setText(title);
        }
    }

    public void setDoneText(CharSequence text) {
        if (doneButton !=null) {
            doneButton.setText(text);
        }
    }

    public void setCreateText(CharSequence text) {
        if (createButton!=null) {
            // A null text hides the create button, which is how subclasses turn off event
            // creation.
            if (text==null) {
                createButton.setVisibility(View.GONE);
            } else {
                createButton.setText(text);
                createButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setDoneEnabled(boolean enabled) {
        if (doneButton !=null) {
            doneButton.setEnabled(enabled);
            // A disabled done button is also dimmed to 60% opacity.
            doneButton.setAlpha(enabled?1:0.6f);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_close) {
            dismiss();
        }else if (v.getId()==R.id.btnDone) {
            // The analytics event is chosen by comparing the title with the insert-event string.
            if (TextUtils.equals(title,  this.getString(R.string.text_insert_event))){
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_INSERTEVENT");
            }else {
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_INSERTTODO");
            }
            insertCardData();
        }else if (v.getId()==R.id.btnCreate) {
            if (TextUtils.equals(title,  this.getString(R.string.text_insert_event))){
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_CREATEVERNT");
            }else {
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_CARD_CREATETODO");
            }
            createCard();
        }
    }

    protected void createCard() {}

    /**
     * An empty result just closes the dialog. Otherwise a progress dialog stays shown until the
     * renderer calls onImageBuilt. When there is no element, nothing happens and the dialog stays
     * open.
     */
    protected void insertCardData() {
        String cardData = buildCardData();
        if (TextUtils.isEmpty(cardData)) {
            dismiss();
            return;
        }
        if (editorItem!=null ) {
            progressDialog.show();
            cardRenderer.setContent(cardData);
            cardRenderer.load();
        }
    }

    protected abstract String buildCardData();

    public void setEditorItem(Element2 element) {
        editorItem = element; setupCard();
    }

    @Override
    public void onImageBuilt(Bitmap bitmap, int retCode) {
        if (bitmap != null) {
            boolean success = true;
            String path = DensityUtil.newFileName() + (EditorConfig.SUPPORTS_WEBP?".webp":".png");
            String picId = editorItem.getAttributes().getString("picId");
            ProjectFileStore projectFiles = editorCallback.getResourceManager();
            // A card with no "picId" gets a new image file with a generated name. An existing card
            // overwrites its current image file, named from "picId", instead.
            if (TextUtils.isEmpty(picId)) {
                File file = projectFiles.addImage(path, bitmap, EditorConfig.getCompressFormat());
                success = file!=null && file.exists();
            } else {
                path = projectFiles.saveImageToProject(EditorController.getFileName(picId), bitmap);
                success = path!=null;
            }
            if (success) {
                String picUrl = EditorController.resolveResPath(editorCallback.getProject(), path);
                PropertyStore attrs = editorItem.getAttributes();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                String cardJson = cardRenderer.getContent();
                // Layer 0 is treated as a new element. It takes the bitmap's size and is centred
                // horizontally, placed 50 dp from the top, and added to the editor. For example,
                // with getCurrentPage() of 1080 and a width of 600, left is 240.
                if (editorItem.getLayer()==0) {
                    attrs.optValue("style.width", width);
                    attrs.optValue("style.height", height);
                    attrs.optValue("style.left", (editorCallback.getCurrentPage()-width)/2);
                    attrs.optValue("style.top", editorCallback.toContentY(DensityUtil.dpToPx(50)));
                    attrs.optValue("picId", picUrl);
                    attrs.optValue("data", cardJson);
                    editorCallback.addElement(editorItem);
                } else {
                    // Re-adds the element only when it is not the editor's selected element.
                    if (editorCallback.getSelectedElement()!=editorItem) {
                        editorCallback.addElement(editorItem);
                    }
                    float scale = editorItem.getAttributes().optFloat("style.scale", 1);
                    float rotate = editorItem.getAttributes().optFloat("style.rotate", 0);
                    // For a scaled-down or rotated card, the top moves so the vertical centre
                    // stays put. For example, a top of 100 with an old height of 200 and a new one
                    // of 300 gives 100 + 100 - 150 = 50.
                    if (scale<1 || rotate!=0) {
                        // keep the card's vertical centre when the height changes
                        int top = attrs.getInt("style.top") + attrs.getInt("style.height") / 2 - height / 2;
                        editorCallback.setAttributes(new String[]{"picId", "data", "style.width", "style.height", "style.top"},
                                new Object[]{picUrl, cardJson, width, height, top});
                    } else {
                        editorCallback.setAttributes(new String[]{"picId", "data", "style.width", "style.height"},
                                new Object[]{picUrl, cardJson, width, height});
                    }
                }
                this.dismiss();
            } else {
                // A failed save leaves the dialog open with the progress hidden, so the user can
                // retry.
                ToastUtil.show(getContext(),R.string.msg_save_image_failed);
                progressDialog.dismiss();
                return;
            }
        } else {
            ToastUtil.showError(null, getString(R.string.msg_card_insert_failed)+"("+retCode+")");
        }
        progressDialog.dismiss();
    }

    /**
     * This editor view is needed by onImageBuilt, both for saving the image and for placing or
     * updating the element.
     */
    public void setEditorCallback(EditorView editorCallback) {
        this.editorCallback = editorCallback;
    }
}
