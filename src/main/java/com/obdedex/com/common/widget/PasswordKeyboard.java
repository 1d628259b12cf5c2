/*
 * Builds a twelve-key numeric pad in code and collects up to four digits from it. buildKeys adds
 * nine number keys, a blank spacer, a zero key and a delete key in that order. onLayout places
 * them row by row in three columns, and dispatchDraw paints divider lines between keys. Number
 * clicks append the key's tag to the shared input buffer, delete and clear shorten it, and each
 * change is reported to the listener as the whole current string.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.util.LogHelper;

public class PasswordKeyboard extends ViewGroup {

	public interface OnPasswordChangeListener{
		void onPasswordChanged(String password);
	}

    private int keyWidth;
    private int keyHeight;
    /**
     * Indexed by digit minus one, so key 1 shows the blank entry and key 2 shows ABC.
     */
    private String[] letters = new String[] {
            " ", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    private StringBuilder input;

    private final int maxLength = 4;

	private OnPasswordChangeListener passwordListener;

    public PasswordKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		buildKeys(context, attrs, defStyleAttr);
    }

    public PasswordKeyboard(Context context) {
        this(context, null, 0);
    }



    public PasswordKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	private int keySpacing = 0;

    private void buildKeys(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        // 54 dp rounded to pixels, e.g. density 2 gives 108.5, truncated to 108.
        keyHeight = (int) (54 * density + .5f);

        input = new StringBuilder(4);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 1; i <= 9; i++) {
            View item = inflater.inflate(R.layout.view_keyboard_number, this, false);
            TextView t = (TextView) item.findViewById(R.id.text);
            TextView a = (TextView) item.findViewById(R.id.alpha);
            t.setText(String.valueOf(i));
			// The tag is the digit text that numberClickListener appends to the input.
			item.setTag(String.valueOf(i));
            a.setText(letters[i - 1].toUpperCase());
            addView(item);
            item.setOnClickListener(numberClickListener);
        }
        // The blank view fills the first cell of the last row, so zero lands in the middle column
        // and delete on the right.
        View space = new View(context);
        addView(space);
        View item = inflater.inflate(R.layout.view_keyboard_number, this, false);
        TextView t = (TextView) item.findViewById(R.id.text);
        t.setText("0");
		item.setTag("0");
        TextView a = (TextView) item.findViewById(R.id.alpha);
        a.setVisibility(View.GONE);
        addView(item);
        item.setOnClickListener(numberClickListener);

        ImageView del = new ImageView(context);
        del.setBackgroundResource(R.drawable.bg_trans_press_alpha_white);
        del.setScaleType(ImageView.ScaleType.CENTER);
        del.setImageResource(R.drawable.ic_password_del);
		addView(del);
        del.setOnClickListener(deleteClickListener);

        // dividerColor and dividerPaint are field initializers, which run before this constructor
        // body, so both exist here although declared below. At density 2 the stroke is 1.5 px.
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(density * .5f + .5f);
    }

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();

	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int width = (r - l) - getPaddingLeft() - getPaddingRight();
        // Three equal columns; e.g. a 1080 px width with no padding and zero spacing gives 360 px
        // keys.
        keyWidth = (width - keySpacing * 2) / 3;
        int h = getPaddingLeft();
        int v = getPaddingTop() + keySpacing;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(h, v, h + keyWidth, v + keyHeight);
            h += keyWidth + keySpacing;

            // Starts a new row after every three keys.
            if ((i + 1) % 3 == 0) {
                h = getPaddingLeft();
                v += keyHeight + keySpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Four rows of keyHeight plus vertical padding; the width comes from the measure spec.
        int height = keyHeight * 4 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

	private int dividerColor = 0xFF8C8C8C;

	private final View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			LogHelper.Logger.d("PasswordKeyboard", "onNumberClick:n=" + v.getTag());
            // Digits beyond maxLength are ignored and no change is reported.
            if (input.length() == maxLength) return;
			input.append(v.getTag());
			notifyPasswordChanged();
        }
    };

	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
				notifyPasswordChanged();
            }
		}
	};

	private final Paint dividerPaint = new Paint();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Lines step by keyHeight plus half the stroke: with 108 px keys and a 1.5 px stroke the
        // horizontal lines fall at y = 108.75, 217.5 and 326.25, and two vertical lines split the
        // three columns.
        float offset = dividerPaint.getStrokeWidth() / 2;
        float x = 0;
        float y = 0;
        for (int i = 0; i < 3; i++) {
            y += keyHeight + offset;
            canvas.drawLine(0, y, getWidth(), y, dividerPaint);
        }
        for (int i = 0; i < 2; i++) {
            x += keyWidth + offset;
            canvas.drawLine(x, offset, x, getHeight(), dividerPaint);
        }
    }

	public void setOnPasswordChangeListener(OnPasswordChangeListener l){
		this.passwordListener = l;
	}

	public void clear(){
		// Clearing an already empty input reports nothing.
		if(input.length() == 0){
			return;
		}
		input.setLength(0);
		notifyPasswordChanged();
	}

	private void notifyPasswordChanged(){
		if(null != passwordListener){
			passwordListener.onPasswordChanged(input.toString());
		}
	}
}
