/*
 * Shows up to nine page entries in a three-column grid that supports tapping, deleting and drag
 * reordering, with an add tile while there is room. setData keeps the caller's list as dataList
 * and copies it into pageData, which the adapter renders; deletes and moves are applied to both
 * lists at the same index so they stay in step. limitPageCount runs after each change so pageData
 * never exceeds nine entries and the add tile is present whenever there are fewer. Drags go
 * through an ItemTouchHelper whose ItemMoveCallback reports back to onItemMove here. Tiles are
 * square and sized from the view width unless sizes are set explicitly.
 */
package com.obdedex.com.trend.view.activitys.splitPage;

import com.zhy.adapter.recyclerview.CommonAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.store.adapter.ItemMoveCallback;
import com.obdedex.com.store.adapter.OnItemMoveListener;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectPageTrendView extends FrameLayout implements OnItemMoveListener {

    /**
     * Renders pageData directly, so any change to pageData must be followed by a matching notify
     * call.
     */
    private CommonAdapter<Object> pageAdapter;
    /**
     * 页面数据list
     */
    private List<Object> pageData = new ArrayList<>();
    /**
     *setData传入的数据list
     */
    private List<Object> dataList;
    /**
     * Gap in pixels between tiles, read from the first styleable attribute; it is 0 when the
     * attribute is not set.
     */
    private float spacing;
    private View rootView;
    /**
     * Cap on pageData entries including the add tile: 8 items become 9 entries with the tile, and
     * 9 items leave no room for it.
     */
    private final int maxPageCount = 9;
    /**
     * Sentinel entry placed in pageData to mark the add tile; it is recognised with equals
     * wherever tiles are drawn, dragged or counted.
     */
    private final String addTag = "@ ADD";
    private final int spanCount = 3;
    private Context context;
    private RecyclerView recyclerView;
    private View.OnClickListener addClickListener;
    /**
     * -1 means not set; onSizeChanged replaces both values with a computed square size while
     * either one is still -1.
     */
    private int itemWidth = -1;
    private int itemHeight = -1;
    private RemoveListener removeListener;
    private ItemClickListener itemClickListener;

    public SelectPageTrendView(@NonNull Context context) {
        this(context,null);
    }

    public SelectPageTrendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SelectPageTrendView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this view as root attaches the layout as a child of this FrameLayout.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.select_page_trend_view,this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectPageTrendView);
        //第一个属性为间距
        spacing = typedArray.getDimensionPixelOffset(0, 0);
        // The TypedArray must be recycled after reading.
        typedArray.recycle();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.drag_recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this.context,spanCount,
                GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // Splits the gap so that every column loses the same width. With spacing 30: the left
        // column (mod 0) gets right 20, the middle gets left 10 and right 10, and the right column
        // gets left 20. Both inner gaps are therefore 30 and the outer edges are 0. Top and bottom
        // each get 15, giving 30 between rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position =  parent.getChildAdapterPosition(view);
                int mod = position % spanCount;
                if(mod == 1){
                    outRect.left = (int) (spacing / (spanCount *1f));
                    outRect.right = (int) (spacing / (spanCount *1f));
                }else if(mod == 0){
                    outRect.right = (int) (spacing * (spanCount -1) / (spanCount *1f));
                }else{
                    outRect.left = (int) (spacing * (spanCount -1) / (spanCount * 1f));
                }
                outRect.top = (int) (spacing / (spanCount -1f));
                outRect.bottom = (int) (spacing / (spanCount -1f));
            }
        });
        initAdapter();
        recyclerView.setAdapter(pageAdapter);
        // Blocks drag and swipe on the add tile by returning empty flags; positions outside
        // pageData fall back to the default flags.
        ItemMoveCallback itemMoveCallback = new ItemMoveCallback(this){
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                if(position < 0 || position >= pageData.size() ){
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
                Object tag = pageData.get(position);
                if(addTag.equals(tag)){

                    return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE,0);
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(itemMoveCallback);
        helper.attachToRecyclerView(recyclerView);
    }



    /**
     * Stores the caller's own list through an unchecked cast, so later deletes and moves change
     * the caller's list as well. pageData gets a copy that limitPageCount trims to nine or
     * completes with the add tile; dataList itself is never trimmed.
     */
    public void setData(List<?> data) {
        dataList = (List<Object>) data;
        pageData.clear();
        pageData.addAll(0,data);
        limitPageCount();
        pageAdapter.notifyDataSetChanged();
    }
    public void setOnAddClickListener(View.OnClickListener listener){
        this.addClickListener = listener;
    }
    /**
     * Forwards add-tile taps to the listener set by setOnAddClickListener; with no listener the
     * tap does nothing.
     */
    View.OnClickListener addClickAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(addClickListener != null){
                addClickListener.onClick(v);
            }
        }
    };
    private View.OnClickListener itemClickAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // convert stored the holder as the view's tag, so the current adapter position is read
            // at click time instead of the position captured when the row was bound, which a drag
            // could have made stale. A negative position means the holder is no longer bound, and
            // the click is ignored.
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            if(position < 0){
                return;
            }
            switch (v.getId()){
                case R.id.page_image:
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(v, position);
                    }
                    break;
                case R.id.delete_btn:
                    //点击删除
                    if(checkRemovable(position)){
                        // The same index is valid in both lists because pageData holds dataList's
                        // items in the same order, with the add tile only at the end.
                        pageData.remove(position);
                        if(dataList != null){
                            dataList.remove(position);
                        }
                        // Example: with nine items and no add tile, deleting index 4 leaves 8
                        // entries, and limitPageCount appends the tile, making 9. Since 9 > 8, the
                        // insert at index 8 is announced, and rows 4 to 8 are then rebound.
                        int sizeBeforeLimit = pageData.size();
                        limitPageCount();
                        pageAdapter.notifyItemRemoved(position);
                        if(pageData.size() > sizeBeforeLimit){
                            pageAdapter.notifyItemInserted(sizeBeforeLimit);
                        }
                        if(position != pageData.size()){
                            pageAdapter.notifyItemRangeChanged(position,pageData.size() - position);
                        }
                        if(removeListener != null){
                            // dataList is null here if setData was never called.
                            removeListener.onRemoved(dataList,position);
                        }
                    }
                    break;
            }


        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes come during layout before the view is measured, so they are skipped.
        if(w > 0 && h > 0){
            if(w != oldw){
                //宽度变化
                //设置item 宽高相等
                //当没有设置itemWidth或者itemHeight,自动适应大小
            if(itemWidth == -1 || itemHeight == -1){
                // Example: with w = 1000 and spacing 30, (1000 - 60) / 3 = 313.33, floored to 313
                // for both sides. Once set, the size is no longer -1, so later width changes do
                // not recompute it.
                itemWidth = itemHeight = (int) Math.floor((w - spacing * (spanCount - 1)) / spanCount);
                if(pageAdapter != null){
                    // Setting the same adapter again rebinds every row, so convert applies the new
                    // size to rows that are already on screen.
                    recyclerView.setAdapter(pageAdapter);
                }
            }
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        pageAdapter = new CommonAdapter<Object>(context,R.layout.trend_select_page_item_layout,pageData) {
            @Override
            protected void convert(ViewHolder holder, Object t, int position) {
                // Each entry is drawn from its toString(), so items can be any object whose string
                // form is an image path or URL.
                String path = t.toString();
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) holder.itemView.getLayoutParams();
                ImageView imageView = (ImageView) holder.getView(R.id.page_image);
                // The image gets the tile size minus the item's own margins; when no size is
                // known, the layout's own size is kept.
                if(itemWidth>0 && itemHeight >0){
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    int left = layoutParams.leftMargin;
                    int right = layoutParams.rightMargin;
                    int top = layoutParams.topMargin;
                    int bottom = layoutParams.bottomMargin;
                    params.width = itemWidth - left - right;
                    params.height = itemHeight - top - bottom;
                }
                if(addTag.equals(t)){
                    // Recycled holders may have shown a normal page before, so the delete button
                    // and click listener are set again in both branches.
                    holder.setVisible(R.id.delete_btn,false);
                    holder.setOnClickListener(R.id.page_image,addClickAction);
                    imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.trend_ic_add));
                }else {
                    holder.setVisible(R.id.delete_btn,true);
                    // Only strings starting with "http" are rewritten with the sized image URL;
                    // other paths go to the loader unchanged.
                    if(path.startsWith("http")){
                        path = ImageUrlUtil.buildImageUrl(path,DensityUtil.dpToPx(105.0F),DensityUtil.dpToPx(186.0F),
                                DensityUtil.dpToPx(105.0F));
                    }
                    ImageLoaderFactory.get(context).display(path, imageView);
                    holder.setTag(R.id.delete_btn, holder);
                    holder.setTag(R.id.page_image, holder);
                    holder.setOnClickListener(R.id.delete_btn, itemClickAction);
                    holder.setOnClickListener(R.id.page_image, itemClickAction);
                }
            }
        };
    }

    /**
     * Deletion is allowed by default; a RemoveListener can veto it per position through canRemove.
     */
    private boolean checkRemovable(int position) {
        if(removeListener != null){
            return removeListener.canRemove(dataList,position);
        }
        return true;
    }

    /**
     * pageData里面最多maxPageCount项
     * 如果是大于，那么去掉多余的
     * 如果小于且没有添加按钮，那么加上添加按钮
     */
    private void limitPageCount() {
        // subList(...).clear() trims pageData in place, for example from 12 entries down to 9.
        // Exactly 9 entries are left unchanged, and 5 become 6 with the add tile.
        System.out.println("####mPageDataCount:"+ pageData.size());
        if(pageData.size() >maxPageCount){
            //多余
            pageData.subList(maxPageCount, pageData.size()).clear();
            System.out.println("####mPageDataCount aftersub:"+ pageData.size());
        }else if(pageData.size() < maxPageCount){
            if(!pageData.contains(addTag)){
                pageData.add(addTag);
                System.out.println("####mPageDataCount additem:"+ pageData.size());
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A negative position means the drag lost its holder, so the whole grid is redrawn instead
        // of moving a row.
        if(fromPosition < 0 || toPosition < 0){
            pageAdapter.notifyDataSetChanged();
            return;
        }
        // A drag onto or off the add tile is ignored, so the tile stays last.
        if(pageData.get(fromPosition).equals(addTag) || pageData.get(toPosition).equals(addTag)){
            //有一个位置为添加按钮，拖着按钮不像话哦
            return;
        }
        //移动
        pageAdapter.notifyItemMoved(fromPosition, toPosition);
        // Each step removes the item at the source index and inserts it at the target index,
        // keeping pageData and dataList in the same order. dataList must have been set with
        // setData before any drag.
        pageData.add(toPosition,pageData.remove(fromPosition));
        dataList.add(toPosition, dataList.remove(fromPosition));
    }

    /**
     * Like setItemWidth, this only affects rows bound afterwards. Setting one side but not the
     * other still lets onSizeChanged overwrite both.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnRemoveItemListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    /**
     * canRemove is asked before a delete; onRemoved follows with dataList after the item has been
     * taken out at removePosition.
     */
    public interface RemoveListener{
        void onRemoved(List<Object> pageData, int removePosition);
        boolean canRemove(List<?> pageData, int removePosition);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * The boolean returned here is ignored by the click handler.
     */
    public interface ItemClickListener{
        boolean onItemClick(View view, int position);
    }
}
