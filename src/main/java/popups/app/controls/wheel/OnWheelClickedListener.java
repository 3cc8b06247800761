/*
 * Callback with the wheel and the index of the clicked item.
 */
package popups.app.controls.wheel;

public interface OnWheelClickedListener {
	public void onItemClicked(WheelView wheel, int itemIndex);
}
