/*
 * Callbacks for when a wheel starts and stops scrolling.
 */
package popups.app.controls.wheel;

public interface OnWheelScrollListener {
	public void onScrollingStarted(WheelView wheel);
	public void onScrollingFinished(WheelView wheel);
}
