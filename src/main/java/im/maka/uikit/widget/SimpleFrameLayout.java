/*
 * A FrameLayout subclass that adds no behavior of its own: every constructor ends in the
 * three-argument one, which passes the attributes and default style to FrameLayout and then calls
 * init, whose body is empty.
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

public class SimpleFrameLayout extends FrameLayout {

    private TextView textView;
    private View indicatorView;

    public SimpleFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public SimpleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors reach this one with null attributes and a default style of 0.
     */
    public SimpleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {

    }
}
