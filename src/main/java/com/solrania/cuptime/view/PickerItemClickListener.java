/*
 * Handles a row tap in the list picker. It shows the tapped entry in the title text view and
 * records it as the current scene or physical choice.
 */
package com.solrania.cuptime.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class PickerItemClickListener implements AdapterView.OnItemClickListener {
    final PickerPopupWindow popup;
    private final String category;
    private final TextView valueView;

    PickerItemClickListener(final PickerPopupWindow popup, final String category, final TextView valueView) {
        super();
        this.popup = popup;
        this.category = category;
        this.valueView = valueView;
    }

    @Override
    public void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        // Position n indexes the same array the rows were built from in initScenePicker, in the
        // same order; any category other than "scene" uses physicalItems.
        if (this.category.equals("scene")) {
            this.valueView.setText((CharSequence)this.popup.sceneItems[n]);
            this.popup.selectedScene = this.popup.sceneItems[n];
        }
        else {
            this.valueView.setText((CharSequence)this.popup.physicalItems[n]);
            this.popup.selectedPhysical = this.popup.physicalItems[n];
        }
    }
}
