/*
 * Scrolls the given ScrollView to an Audio143867's trackInfoScrollY with x fixed at 0. The offset
 * is read when the runnable runs, not when it is built.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable
{
	final Audio143867 audio;
	final ScrollView view;
	
	ScrollRunnable6(Audio143867 owner, ScrollView scrollView)
	{
		this.audio = owner;
		this.view = scrollView;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
