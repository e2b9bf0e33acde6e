/*
 * Closes the popup window it was given on each click of the view it is attached to.
 */
package cards;

import android.view.View;
import android.widget.PopupWindow;

public class DismissClickListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public DismissClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
