// Stand-in for uz.shift.colorpicker.LineColorPicker: a row of colour cells; a touch picks one, drawn with a border.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {
	private int[] colors = new int[0];
	private int selectedColor;
	private OnColorChangedListener listener;
	private final Paint paint = new Paint();

	public LineColorPicker(Context context) {
		super(context);
	}

	public LineColorPicker(Context context, AttributeSet attrs) {
		// Ignores attrs, so a palette or orientation set in layout XML has no effect in this stub,
		// unlike the library, which reads both from attributes.
		super(context, attrs);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		invalidate();
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public int getColor() {
		return selectedColor;
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (colors.length == 0)
			return;
		float w = getWidth() / (float) colors.length;
		int h = getHeight();
		for (int i = 0; i < colors.length; i++) {
			boolean selected = colors[i] == selectedColor;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors[i]);
			canvas.drawRect(i * w, selected ? 0 : h / 4f, (i + 1) * w, selected ? h : h * 3 / 4f, paint);
			if (selected) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				paint.setColor(Color.GRAY);
				canvas.drawRect(i * w + 2, 2, (i + 1) * w - 2, h - 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
				&& colors.length > 0 && getWidth() > 0) {
			int i = (int) (event.getX() * colors.length / getWidth());
			i = Math.max(0, Math.min(colors.length - 1, i));
			if (colors[i] != selectedColor) {
				setSelectedColor(colors[i]);
				if (listener != null)
					listener.onColorChanged(colors[i]);
			}
		}
		return true;
	}
}
