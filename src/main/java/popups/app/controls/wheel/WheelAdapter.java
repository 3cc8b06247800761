/*
 * Text-based wheel data: the items, their count and a maximum length.
 */
package popups.app.controls.wheel;

public interface WheelAdapter {
	public String getItem(int index);

	public int getItemsCount();
	
	public int getMaximumLength();
}
