/*
 * Mask-shape editor: a crop view shows the image clipped to a path, and a horizontal list offers
 * the available shapes. Choosing a shape, by a tap or by the host calling onShapeSelected,
 * notifies the host listener, marks the item in the adapter, records its id and gives its path to
 * the crop view. The host feeds in the decoded image through applyCrop and reads the result
 * through getBitmap, getFallbackBitmap and the crop view's matrices.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.MaskShapeData;
import com.obdedex.com.editor.resource.model.ResourceData;

public class ShapeImageFragment extends BitmapProviderFragment {

    public interface ShapeResourceListener {
        void onResourceSelected(ResourceData resData);
    }

	private CropView cropView;
	private MaskShapeAdapter shapeAdapter;
	private String selectedResId;

    /**
     * Holds the host context when it implements the listener and is null otherwise; it is cleared
     * on detach so callbacks never reach a detached host.
     */
    private ShapeResourceListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ShapeResourceListener) {
            listener = (ShapeResourceListener) context;
        }
    };

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    };

	@Override
	protected View createContentView(LayoutInflater inflater,
			@Nullable ViewGroup container) {
		return inflater.inflate(R.layout.edit_image_shape_mask,container,false);
	}

	@Override
	protected void initView() {
		cropView = (CropView) findView(R.id.imageCropView);
		RecyclerView shapes = (RecyclerView) findView(R.id.shape_list);

		// The item size is the list's layout height minus its vertical padding and margins, so
		// square items fill one row; for example, a height of 100px with 10px padding and 5px
		// margins on each side gives 70px. The layout height must be an explicit size, because
		// MATCH_PARENT and WRAP_CONTENT are negative constants.
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) shapes.getLayoutParams();
		int w = p.height - shapes.getPaddingTop() - shapes.getPaddingBottom()
				- p.bottomMargin - p.topMargin;

		shapeAdapter = new MaskShapeAdapter(getContext(), w, w);
		shapeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<MaskShapeData>() {
			@Override
			public void onItemClick2(MaskShapeData itemData, int index) {
				onShapeSelected(itemData);
			}
		});
		shapeAdapter.setFooterEnabled(false);
		shapes.setAdapter(shapeAdapter);

		LinearLayoutManager llm = new MyLinearLayoutManager(null, LinearLayout.HORIZONTAL,false);
		shapes.setLayoutManager(llm);

		shapeAdapter.setData(PubResManager.getMaskShapeList(getContext()));
		final int offset = DensityUtil.dp2px(getContext(), 15.0F);
		// Adds a 15dp gap on the right of every item.
		shapes.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.set(0,0,offset,0);
			}
		});
	}

	public void applyCrop(Uri source,Bitmap bitmap, RectF fullRect, int rotation) {
		cropView.setSourceBitmap(bitmap,fullRect,rotation);
	}

	@Override
	public Bitmap getBitmap(int maxSize) {
		return cropView.getBitmap(maxSize);
	}

	@Override
	public Bitmap getFallbackBitmap() {
        return cropView.getOutMaskImage();
	}

	/**
	 * Requires initView to have run, since it uses the adapter and the crop view; the host is
	 * notified before the selection is applied.
	 */
	public void onShapeSelected(MaskShapeData itemData) {
        if (listener != null) {
            listener.onResourceSelected(itemData);
        }
		int index = shapeAdapter.setSelected(itemData);
		this.selectedResId = itemData.getResId();
		cropView.setMaskPath(itemData.getPath());
	}

	public CropView getCropView() {
		return cropView;
	}

	public String getSelectedResId() {
		return selectedResId;
	}

}
