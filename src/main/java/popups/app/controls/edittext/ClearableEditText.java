/*
 * EditText with a clear icon as its right compound drawable, shown only while the field is focused
 * and holds text. updateClearIcon recomputes that state at construction and on every focus or text
 * change. A touch released over the icon's area empties the text.
 */
package popups.app.controls.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while it has focus and text.
 */
public class ClearableEditText extends EditText {

    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws a drawable at its own bounds, so they are set here from the
        // intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor before the icon exists
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, in the order left, top, right, bottom; it is null while
        // the icon is hidden.
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Example: width 400, right padding 16 and an icon 48 wide give 336, so a release at x
            // 336 or more clears the text. The event is still passed to super, so focus and cursor
            // handling work as usual.
            int iconLeft = getWidth() - getPaddingRight() - right.getBounds().width();
            if (event.getX() >= iconLeft) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        boolean visible = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable wanted = visible ? clearIcon : null;
        // The drawables are reset only when the icon state changes, and the left, top and bottom
        // drawables are passed back unchanged.
        if (drawables[2] != wanted) {
            setCompoundDrawables(drawables[0], drawables[1], wanted, drawables[3]);
        }
    }
}
