/*
 * Turns end-of-animation callbacks for ViewPropertyAnimator and view Animation into lambdas. Each
 * returns its receiver so calls can be chained.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.animation.Animator
import android.view.ViewPropertyAnimator
import android.view.animation.Animation

fun ViewPropertyAnimator.onAnimationEnd(onEnd: () -> Unit): ViewPropertyAnimator {
    // setListener replaces any listener already set. Animator also calls onAnimationEnd after a
    // cancel, so onEnd runs then too.
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) { onEnd() }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}

    })
    return this
}

fun Animation.onAnimationEnd(onEnd: () -> Unit): Animation {
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) { onEnd() }

        override fun onAnimationStart(animation: Animation?) {}

    })
    return this
}
