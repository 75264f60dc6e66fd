/*
 * LoadingIndicator reads only getTextView, and a null text view makes its blink step do nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;
import android.widget.TextView;

/**
 * The views a {@link LoadingIndicator} is given by a screen that hands it views instead of a
 * toggle: it blinks the text view.
 */
interface ILoadingInterface {

    View getLoadingIndicator();

    View getStaticIndicator();

    TextView getTextView();
}
