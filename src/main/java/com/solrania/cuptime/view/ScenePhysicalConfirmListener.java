/*
 * Confirms the list picker. It sends the stored scene or physical selection to the popup's
 * listener and then dismisses the popup.
 */
package com.solrania.cuptime.view;

import android.view.View;

class ScenePhysicalConfirmListener implements View.OnClickListener {
    final PickerPopupWindow popup;
    private final String category;

    ScenePhysicalConfirmListener(final PickerPopupWindow popup, final String category) {
        super();
        this.popup = popup;
        this.category = category;
    }

    @Override
    public void onClick(final View view) {
        if (this.category.equals("scene")) {
            this.popup.listener.onPicked("scene", this.popup.selectedScene);
        }
        else {
            // Non-scene results go out under the key "phisical", and receivers must match that key
            // exactly.
            this.popup.listener.onPicked("phisical", this.popup.selectedPhysical);
        }
        this.popup.dismiss();
    }
}
