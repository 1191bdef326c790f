package unnamed;

import android.view.View;

/**
 * Clicks on the title bar's left (back) button, its title and its right icon.
 */
public interface TitleBarListener {
    default void onLeftClick(View v) {
    }

    default void onTitleClick(View v) {
    }

    default void onRightClick(View v) {
    }
}
