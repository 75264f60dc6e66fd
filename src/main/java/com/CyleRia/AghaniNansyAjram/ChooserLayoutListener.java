/*
 * On each global layout pass, keeps an ActivityChooserView's open popup in step with the view. The
 * popup is dismissed once the view is no longer shown. Otherwise it is shown again and the action
 * provider is told its sub-UI is visible.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView view;
	
	ChooserLayoutListener(ActivityChooserView view)
	{
		this.view = view;
	}	public final void onGlobalLayout()
	{
		if (view.isShowingPopup())
		{
			// isShown is false when the view or any ancestor is not visible, or when the view is
			// detached from a window.
			if (!view.isShown())
			{
				view.getPopup().dismiss();
				return;
			}
			view.getPopup().show();
			if (view.actionProvider != null)
				view.actionProvider.subUiVisibilityChanged(true);
		}
	}
}
