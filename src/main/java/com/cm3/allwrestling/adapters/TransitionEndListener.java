/*
 * Gives empty bodies to every Transition.TransitionListener callback except onTransitionEnd, so a
 * subclass implements just that one. The API level 21 target matches AppUtils.supportsTransitions,
 * which callers can check first.
 */
package com.cm3.allwrestling.adapters;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * A transition listener that only needs to know when the transition ends.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class TransitionEndListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
