/*
 * Feeds ActivityChooserView's list with the activities held by a DataModel, turning each into an
 * icon-and-label row. getCount, getItemViewType and getItem share one layout: type 0 rows map to
 * model positions, and type 1 is a trailing "see all" footer that appears only when showFooter is
 * set. When the default activity is excluded, every model index is shifted by one. The setters
 * call notifyDataSetChanged only when a value really changes. measureContentWidth briefly lifts
 * the row limit so that every row is measured.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
	private DataModel dataModel;
	/**
	 * Maximum number of activity rows, not counting the footer; getCount caps the row count at
	 * this value.
	 */
	private int visibleLimit = 4;
	private boolean includeDefault = true;
	private boolean showFooter;
	private boolean highlightDefault;
	final ActivityChooserView chooserView;
	
	private ActivityChooserAdapter(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}
	
	ActivityChooserAdapter(ActivityChooserView chooserView, byte unused) {
		this(chooserView);
	}
	
	public final void setDataModel(DataModel dataModel) {
		// The old model is read through the view's adapter. The observer is moved only while the
		// view is shown, so a hidden view gets registered by other code later.
		final DataModel oldDataModel = chooserView.adapter.dataModel;
		
		if ((oldDataModel != null) && chooserView.isShown()) {
			// An IllegalStateException from unregistering is swallowed, so swapping the model
			// still goes ahead.
			try {
				oldDataModel.unregisterObserver(chooserView.dataSetObserver);
			}
			catch (IllegalStateException e) {
			}
		}
		
		this.dataModel = dataModel;
		if ((dataModel != null) && chooserView.isShown()) {
			dataModel.registerObserver(chooserView.dataSetObserver);
		}
		
		notifyDataSetChanged();
	}
	
	public final int getItemViewType(int position) {
		final int itemViewType;
		
		// Only the last position can be the footer, and only while showFooter is on. Every other
		// position is an activity row.
		if ((showFooter) && (position == (getCount() - 1))) {
			itemViewType = 1;
		}
		else {
			itemViewType = 0;
		}
		
		return itemViewType;
	}
	
	public final int getViewTypeCount() {
		// Declares three view types, although getItemViewType only returns 0 or 1.
		return 3;
	}
	
	public final int getCount() {
		// Example: 6 activities with a default present and excluded gives 5; the limit of 4 gives
		// 4; a footer makes 5.
		int itemCount = dataModel.getActivityCount();
		
		if (!includeDefault && (dataModel.getDefaultActivity() != null)) {
			--itemCount;
		}
		
		int fixedItemCount = Math.min(itemCount, visibleLimit);
		
		if (showFooter) {
			++fixedItemCount;
		}
		
		return fixedItemCount;
	}
	
	public final Object getItem(int position) {
		final Object item;
		
		switch (getItemViewType(position)) {
			case 0:
				// Skips model index 0, the default, so list position 0 reads model index 1.
				if (!includeDefault && (dataModel.getDefaultActivity() != null)) {
					++position;
				}
				
				item = dataModel.getActivity(position);
				break;
			case 1:
				item = null;
				break;
			default:
				throw new IllegalArgumentException();
		}
		
		return item;
	}
	
	public final long getItemId(int position) {
		return position;
	}
	
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		switch (getItemViewType(position)) {
			case 0:
				// A recycled view is reused only if it carries the item-row id; footer rows carry
				// id 1, so they are never reused as activity rows.
				if ((convertView == null) || (convertView.getId() != R.id.abs__list_item)) {
					final LayoutInflater inflater = LayoutInflater.from(chooserView.getContext());
					convertView = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
				}
				
				final PackageManager packageManager = chooserView.context.getPackageManager();
				final ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
				final ResolveInfo activity = (ResolveInfo) getItem(position);
				iconView.setImageDrawable(activity.loadIcon(packageManager));
				final TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
				titleView.setText(activity.loadLabel(packageManager));
				
				if (ActivityChooserView.supportsActivated) {
					// Only row 0 is marked activated, and only when the default is both included
					// and highlighted.
					if (!includeDefault || (position != 0) || !highlightDefault) {
						convertView.setActivated(false);
					}
					else {
						convertView.setActivated(true);
					}
				}
				
				view = convertView;
				break;
			case 1:
				// The footer uses the same layout, tagged with id 1, and its text is set only when
				// it is first inflated, since a reused footer already shows it.
				if ((convertView == null) || (convertView.getId() != 1)) {
					final LayoutInflater inflater = LayoutInflater.from(chooserView.getContext());
					convertView = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
					convertView.setId(1);
					final TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
					titleView.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
				}
				
				view = convertView;
				break;
			default:
				throw new IllegalArgumentException();
		}
		
		return view;
	}
	
	public final void setMaxActivityCount(int itemLimit) {
		if (this.visibleLimit != itemLimit) {
			this.visibleLimit = itemLimit;
			notifyDataSetChanged();
		}
	}
	
	public final int getMaxActivityCount() {
		return visibleLimit;
	}
	
	public final void setShowFooterView(boolean showFooter) {
		if (this.showFooter != showFooter) {
			this.showFooter = showFooter;
			notifyDataSetChanged();
		}
	}
	
	public final ResolveInfo getDefaultActivity() {
		return dataModel.getDefaultActivity();
	}
	
	public final void setShowDefaultActivity(boolean includeDefault, boolean highlightDefault) {
		if ((this.includeDefault != includeDefault) || (this.highlightDefault != highlightDefault)) {
			this.includeDefault = includeDefault;
			this.highlightDefault = highlightDefault;
			notifyDataSetChanged();
		}
	}
	
	public final int getActivityCount() {
		return dataModel.getActivityCount();
	}
	
	public final DataModel getDataModel() {
		return dataModel;
	}
	
	public final boolean isShowingDefaultActivity() {
		return includeDefault;
	}
	
	public final int measureContentWidth() {
		int maxWidth = 0;
		final int oldItemLimit = visibleLimit;
		// getCount reads visibleLimit, so raising it here makes every activity row (plus any
		// footer) get measured; the old limit is put back below.
		visibleLimit = Integer.MAX_VALUE;
		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int itemCount = getCount();
		View itemView = null;
		
		for (int i = 0; i < itemCount; ++i) {
			// One view is recycled across all rows and measured without a parent, under
			// unspecified specs.
			itemView = getView(i, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
		}
		
		visibleLimit = oldItemLimit;
		
		return maxWidth;
	}
}
