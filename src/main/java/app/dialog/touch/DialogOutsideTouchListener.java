/*
 * Decides whether a touch on a dialog's window falls outside its content view. If it does, a copy
 * of the event goes to the dialog so its own outside-touch handling runs. The content bounds are
 * offset by the left and top of the rectangle given at construction.
 */
package app.dialog.touch;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;

    public final int left;

    public final int top;

    public final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        left = rect.left;
        top = rect.top;
        ViewConfiguration configuration = ViewConfiguration.get(dialog.getContext());
        touchSlop = configuration.getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean touchInside;
        View contentView = view.findViewById(android.R.id.content);
        // Example: with left 20, top 40 and a content view at 0,0 sized 100 by 200, the bounds
        // span x 20 to 120, so a touch at (130, 50) is outside.
        touchInside =
            new RectF(left + contentView.getLeft(), top + contentView.getTop(), left + contentView.getLeft() + contentView.getWidth(), top + contentView.getTop() + contentView.getHeight())
                .contains(event.getX(), event.getY());
        if (!touchInside) {
            MotionEvent outsideEvent = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            // Before Android P the copy becomes an ACTION_DOWN placed past the window touch slop
            // at negative coordinates, replacing any ACTION_OUTSIDE set above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                outsideEvent.setAction(MotionEvent.ACTION_DOWN);
                outsideEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
            }
            view.performClick();
            return dialog.onTouchEvent(outsideEvent);
        }
        return false;
    }
}
