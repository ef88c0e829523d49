// A stand-in for polites' MoveAnimationListener: told each position of a MoveAnimation.
package com.polites.android;

public interface MoveAnimationListener {
	void onMove(float x, float y);
}
