/*
 * Holds twelve loading drawables, login_loading_01 to login_loading_12, which
 * WaitingAnimationDialog.show(Context) passes on as its default animation.
 */
package com.valrador.loginsdk.widget;

import com.valrador.loginsdk.R;

public class EffectHelper {
    /**
     * final fixes only the array reference; any caller can still overwrite its entries.
     */
    public final static int[] LOADING_EFFECT = {
            R.drawable.login_loading_01,
            R.drawable.login_loading_02,
            R.drawable.login_loading_03,
            R.drawable.login_loading_04,
            R.drawable.login_loading_05,
            R.drawable.login_loading_06,
            R.drawable.login_loading_07,
            R.drawable.login_loading_08,
            R.drawable.login_loading_09,
            R.drawable.login_loading_10,
            R.drawable.login_loading_11,
            R.drawable.login_loading_12
    };
}
