/*
 * Passes each data change notification on to updateChooser of the held ActivityChooserView, after
 * the base onChanged runs.
 */
package com.CyleRia.AghaniNansyAjram;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {

    ChooserDataObserver2(ActivityChooserView chooserView) {
        super();
        this.chooserView = chooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooserView.updateChooser();
    }

    final ActivityChooserView chooserView;
}
