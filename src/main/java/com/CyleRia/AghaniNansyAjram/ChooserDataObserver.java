/*
 * Forwards change and invalidation events from an observed data set to the chooser view's adapter,
 * so that anything watching the adapter refreshes whenever the underlying data does.
 */
package com.CyleRia.AghaniNansyAjram;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.view.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.view.adapter.notifyDataSetInvalidated();
    }
}
