/*
 * Callback with the wheel and its old and new values.
 */
package popups.app.controls.wheel;

public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
