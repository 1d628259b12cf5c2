/*
 * Turns inflated children into a pop-up stack: the child tagged "btn" is the toggle, each other
 * child is an item that starts invisible, and items tagged "btn4" also form an extras group.
 * Expanding animates visible items upward by translation above the toggle; collapsing animates
 * them back to zero and hides them. showExtras persists between calls, so expandExtras and
 * collapseExtras decide whether extras join the next expansion, and re-animate at once if the
 * stack is open.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obdedex.com.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableViewGroup extends FrameLayout implements View.OnClickListener{
	private List<View> items = new ArrayList<>();
	private List<View> extraItems = new ArrayList<>();
	private int itemSpacing;
	private boolean expanded;
	private boolean showExtras;
	private View closeView;


	public ExpandableViewGroup(@NonNull Context context, @Nullable AttributeSet attrs,
							   @AttrRes int defStyleAttr){
		super(context, attrs, defStyleAttr);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableViewGroup,
				defStyleAttr, 0);
		// The default is 15 dp, used only when the attribute is absent; at density 2 it is 30 px.
		itemSpacing = (int) (getResources().getDisplayMetrics().density * 15);
		// styleable index 0: item spacing
		itemSpacing = a.getDimensionPixelOffset(0, itemSpacing);
		readAttributes(context, attrs, defStyleAttr);
	}

	public ExpandableViewGroup(@NonNull Context context){
		this(context, null, 0);
	}

	public ExpandableViewGroup(@NonNull Context context, @Nullable AttributeSet attrs){
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		for(int i = 0; i < getChildCount();i++){
			View child = getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
			// Pinning every child to the bottom center puts collapsed items under the toggle, so
			// expansion needs only vertical translation.
			lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

			String tag = (String) child.getTag();
			if(TextUtils.equals(tag, "btn")){
				closeView = child;
				closeView.setOnClickListener(this);
			}else{
				items.add(child);
				child.setVisibility(INVISIBLE);
				if(TextUtils.equals(tag, "btn4")){
					extraItems.add(child);
				}
			}
		}
	}

	public void expand(){
		setExpanded(showExtras);
	}

	public void setExpanded(boolean hasExtrs){
		this.showExtras = hasExtrs;
		rotateCloseOpen();
		if(null != items && items.size() > 0){
			int total = items.size();
			int index = 0;
			float offsetY = 0;
			final float duration = 200;
			// Walks items from last to first, so the last child lands nearest the toggle. Hidden
			// extras still advance index but add no offset; GONE items change neither.
			for(int i = total - 1; i >= 0;i--){
				final View child = items.get(i);
				if(child.getVisibility() == GONE){
					continue;
				}
				int pos = total - index;

				if(hasExtrs || !TextUtils.equals((String)child.getTag(), "btn4")){
					// closeView is read here, so a child tagged "btn" must exist whenever items
					// do. Subtracting the height difference puts each item above the toggle: with
					// a 56 px toggle, a 40 px item and 15 px spacing, the first item moves -55 -
					// 16 = -71, ending 15 px above the toggle.
					int offsetCloseY = closeView.getHeight() - child.getHeight();
					offsetY -= child.getHeight() + itemSpacing;
					child.setVisibility(View.VISIBLE);
					// Duration is 100 + 200 × (pos + 1) / total ms; with three items the first
					// gets 100 + 200 × 4/3 ≈ 366 ms and the third 100 + 200 × 2/3 ≈ 233 ms.
					float progress = (float) (pos + 1) / total;
					long d = (long) (100 + duration * progress);
					child.animate().translationY(offsetY - offsetCloseY).setDuration(d).start();
				}else{
					child.setVisibility(View.INVISIBLE);
				}
				index++;
			}
		}
		expanded = true;
	}

	protected void rotateCloseOpen(){
		if(null != closeView){
			closeView.animate().rotation(225).setDuration(300).start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int childCount = getChildCount();

		// Reserves room for the expanded stack: under AT_MOST, three 48 px children with 15 px
		// spacing give 2 × 15 + 144 = 174 px. Under UNSPECIFIED only the spacing counts, and
		// EXACTLY keeps the measured size.
		int h = (childCount - 1) * itemSpacing;
		if(heightMode == MeasureSpec.AT_MOST){
			for(int i = 0; i < childCount;i++){
				View child = getChildAt(i);
				h += child.getMeasuredHeight();
			}
		}

		setMeasuredDimension(getMeasuredWidth(), heightMode == MeasureSpec.EXACTLY ? getMeasuredHeight() : h);
	}

	public void collapse(){
		rotateCloseReset();
		if(null != this.items && this.items.size() > 0){
			int total = this.items.size();
			int index = 0;
			float offsetY = 0;
			final float duration = 200;
			for(int i = 0; i < total;i++){
				final View child = this.items.get(i);
				if(child.getVisibility() == GONE){
					continue;
				}
				int pos = total - index;
				// The end action hides each item only after it has slid back under the toggle.
				child.animate().translationY(offsetY).setDuration((long) (100 + duration * (float) (pos + 1) / total))
						.withEndAction(new Runnable(){
							@Override
							public void run(){
								child.setVisibility(INVISIBLE);
							}
						}).start();
				index++;
			}
		}
		expanded = false;
	}

	protected void rotateCloseReset(){
		if(null != closeView){
			closeView.animate().rotation(0).setDuration(300).start();
		}
	}

	public boolean isExpanded(){
		return expanded;
	}

	public void collapseExtras(){
		// With the stack closed only the flag changes, which shapes the next expand.
		showExtras = false;
		if(expanded){
			if(null == this.extraItems || this.extraItems.size() <= 0){
				return;
			}
			int total = this.extraItems.size();
			float offsetY = 0;
			final float duration = 200;
			for(int i = 0; i < total;i++){
				final View child = this.extraItems.get(i);
				int pos = total - i;
				child.animate().translationY(offsetY).setDuration((long) (100 + duration * (float) (pos + 1) / total))
						.withEndAction(new Runnable(){
							@Override
							public void run(){
								child.setVisibility(INVISIBLE);
							}
						}).start();
			}
		}
	}

	public void expandExtras(){
		showExtras = true;
		if(expanded){
			if(null == this.extraItems || this.extraItems.size() <= 0){
				return;
			}
			// Recomputes every item's position with extras included, not just the extras.
			setExpanded(true);
		}
	}

	@Override
	public void onClick(View v){
		if(v == closeView){
			if(!expanded){
				expand();
			}else{
				collapse();
			}
		}
	}

	public View getCloseView(){
		return closeView;
	}

	private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs,
								@AttrRes int defStyleAttr){

	}

}
