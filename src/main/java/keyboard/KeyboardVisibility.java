package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard opening and closing, judged from how much of the activity's content
 * view the visible window frame hides.
 */
public final class KeyboardVisibility {

    // Hidden height above this share of the root height counts as an open keyboard.
    private static final float OPEN_RATIO = 0.15f;

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean isOpen);
    }

    private KeyboardVisibility() {
    }

    public static void setListener(Activity activity, final KeyboardVisibilityListener listener) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        final View root = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                int hidden = rootHeight - visible.height();
                boolean isOpen = hidden > rootHeight * OPEN_RATIO;
                // Only state changes are reported.
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
