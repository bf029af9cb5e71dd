// Stand-in for uz.shift.colorpicker.OnColorChangedListener of the LineColorPicker library.
package uz.shift.colorpicker;

public interface OnColorChangedListener {
	void onColorChanged(int color);
}
