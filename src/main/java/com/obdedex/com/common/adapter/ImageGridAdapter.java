/*
 * ListView or GridView adapter for image tiles. Each item's toString is taken as an image source
 * and loaded through the app's image cache into a fixed-size ImageView. An item equal to
 * CAMERA_KEY shows the camera placeholder view instead. Tile size comes from the constructor, a
 * badge view marks the selected item, and protected hooks let subclasses change the layout, child
 * lookups, padding, marking and loading.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;

import java.util.List;

public class ImageGridAdapter<T> extends BaseAdapter {
    /**
     * An item whose toString equals this is drawn as the camera tile instead of an image.
     */
    public final static String CAMERA_KEY = "camera";
    List<T> items;
    Context context;
    protected int itemHeight;
    protected int itemWidth;
    private T selectedItem;

    public ImageGridAdapter(Context context, int width, int height) {
        this.context = context;
        this.itemWidth = width;
        this.itemHeight = height;
        init();
    }

    /**
     * Width is a third of the screen, so a 1080-pixel-wide screen gives 360; itemHeight is left at
     * 0 unless init sets it.
     */
    public ImageGridAdapter(Context context) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int size = dm.widthPixels / 3;
        this.itemWidth = size;
        init();
    }

    /**
     * Square tiles: height equals the given width.
     */
    public ImageGridAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = this.itemWidth;
        init();
    }

    /**
     * Hook run at the end of every constructor, after the size fields are set.
     */
    protected void init() {
    }

    public Context getContext() {
        return context;
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public T getItem(int position) {
        // Null for any position outside 0 to count minus 1.
        if (position < 0 || position > getCount() - 1) {
            return null;
        }

        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.createItemView(parent);
            // Layout params are set only on a newly created view, sized to the tile plus
            // getPadding on each side; recycled views keep theirs. Example: itemWidth 360 with
            // padding 4 gives 368.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(this.itemWidth + this.getPadding() * 2, this.itemHeight + this.getPadding() * 2);
            convertView.setLayoutParams(lp);
        }

        // Item views that are not ViewGroups are returned without binding.
        if (!(convertView instanceof ViewGroup)) {
            return convertView;
        }
        final ViewGroup container = (ViewGroup) convertView;
        T item = this.getItem(position);

        // A subclass that reports the item as marked takes over the view and skips the default
        // binding.
        if (this.isItemMarked(container, item)) {
            return convertView;
        }

        ImageView imageView = this.getImageView(container);
        View badgeView = this.getBadgeView(container);
        if (badgeView != null) {
            badgeView.setVisibility(this.isItemSelected(item) ? View.VISIBLE : View.GONE);
        }

        // The image view is resized on every bind, so a recycled view also matches the tile size.
        imageView.getLayoutParams().height = this.itemHeight;
        imageView.getLayoutParams().width = this.itemWidth;

        if (!CAMERA_KEY.equals(item.toString())) {
            container.findViewById(R.id.camera_view).setVisibility(View.GONE);
            this.loadImage(imageView, item);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the image view's space in the layout while the
            // camera view shows.
            imageView.setVisibility(View.INVISIBLE);
            container.findViewById(R.id.camera_view).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    protected boolean isItemSelected(T item) {
        return item.equals(this.getSelectedItem());
    }

    protected boolean isItemMarked(View convertView, T item) {
        return false;
    }

    /**
     * The default layout puts the image at child 0 and the badge at child 1.
     */
    protected View getBadgeView(ViewGroup container) {
        return container.getChildAt(1);
    }

    @NonNull
    protected ImageView getImageView(ViewGroup container) {
        return (ImageView) container.getChildAt(0);
    }

    protected View createItemView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_photo_list_item, parent, false);
        return view;
    }

    protected void loadImage(ImageView imageView, T item) {
        String src = item.toString();

        if (src.startsWith("/")) {
            src = "file://" + src;
        }

        AppState.getInstance().getImageCache().display(src, imageView, itemWidth, itemHeight);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackground(null);
    }

    public void setItems(List<T> items) {
        // Keeps the caller's list object as it is.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Adopts the given list when none is set and appends to the current one otherwise. Unlike
     * setItems it does not notify, so the grid shows the change only after a later notify.
     */
    public void addItems(List<T> items){
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(T selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * Padding added on each side of the tile size in getView; 0 by default.
     */
    public int getPadding() {
        return 0;
    }

}
