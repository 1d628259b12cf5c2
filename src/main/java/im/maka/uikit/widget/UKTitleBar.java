/*
 * FrameLayout for a title bar whose one- and two-argument constructors delegate to the
 * three-argument one, which then calls initAttr.
 */
package im.maka.uikit.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 标题栏
 */

public class UKTitleBar extends FrameLayout {

    private View mBackButton;
    private TextView mTitleView;

    public UKTitleBar(@NonNull Context context) {
        // Passes null attributes, so creating the view in code follows the same path as inflating
        // it.
        this(context, null);
    }

    public UKTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        // A zero style attribute means no theme attribute supplies default styles.
        this(context, attrs, 0);
    }

    public UKTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttr(context, attrs, defStyleAttr);
    }

    private void initAttr(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {

    }
}
