/*
 * Draws a piece of text as a Drawable whose intrinsic size is that of the text. The constructor
 * seeds size, typeface, style and colour from the theme's textAppearance. Each setter then changes
 * the shared TextPaint and calls updateLayout, which rebuilds the StaticLayout, resets the bounds
 * and invalidates. Colour comes from a ColorStateList, so a change in drawable state can recolour
 * the paint.
 */
package de.milerex.apps.zix0e9.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class IconDrawable extends Drawable {

	/**
	 * Order matters: the constructor's switch treats the indices from getIndex as positions in
	 * this array (0 size, 1 typeface, 2 style, 3 colour).
	 */
	private static final int[] TEXT_ATTRS = {
		android.R.attr.textSize,
		android.R.attr.typeface,
		android.R.attr.textStyle,
		android.R.attr.textColor
	};
	
	private static final int[] TEXT_APPEARANCE_ATTRS = {
		android.R.attr.textAppearance
	};
	
	private CharSequence text;
	private StaticLayout layout;
	private Path textPath;
	private Resources resources;
	
	private TextPaint paint;
	/**
	 * Doubles as the intrinsic size: updateLayout sets it to the layout's width and height, and
	 * onBoundsChange overwrites it with the host's bounds.
	 */
	private Rect bounds;
	private ColorStateList colors;
	
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	
	public IconDrawable(Context context)
	{
		this.text = "";
		
		this.resources = context.getResources();
		this.bounds = new Rect();
		
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.density = resources.getDisplayMetrics().density;
		paint.setDither(true);
		
		this.paint = paint;
		
		// init with default values
		int lastTypefaceStyle = -1;
		// This 15 px default is kept only when the theme's text appearance has no textSize.
		int lastTextSize = 15; // in pixels
		int lastTypefaceBase = Typeface.NORMAL;
		ColorStateList lastColorList = null;
		
		TypedArray a = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
		// -1 marks a theme with no textAppearance, in which case every default above is kept.
		int textAppearanceId = a.getResourceId(0, -1);
		a.recycle();
		
		if(textAppearanceId != -1) {
			a = context.obtainStyledAttributes(textAppearanceId, TEXT_ATTRS);
		} else {
			a = null;
		}
		
		if(a != null) {
			// Visits only the attributes actually defined in the style.
			for (int i = 0; i < a.getIndexCount(); i++) {
				int attr = a.getIndex(i);
				
				switch(attr)
				{
					case 0:
						// textSize
						lastTextSize = a.getDimensionPixelSize(attr, lastTextSize);
						break;
					case 1:
						// typeface
						lastTypefaceBase = a.getInt(attr, lastTypefaceBase);
						break;
					case 2:
						// typefaceStyle
						lastTypefaceStyle = a.getInt(attr, lastTypefaceStyle);
						break;
					case 3:
						// textColor
						lastColorList = a.getColorStateList(attr);
						break;
					
					default:
						break;
				}
			}
			
			a.recycle();
		}
		
		if(lastColorList == null) {
			lastColorList = ColorStateList.valueOf(Color.BLACK);
		}
		setTextColorList(lastColorList);
		
		applyTextSize(lastTextSize);
		
		Typeface lastTypeface = null;
		
		// Maps typeface values 1 to 3 to the built-in families; 0 or any other value leaves null,
		// so the paint's default typeface is used.
		switch(lastTypefaceBase)
		{
			case 1: 
				lastTypeface = Typeface.SANS_SERIF;
				break;
			case 2:
				lastTypeface = Typeface.SERIF;
				break;
			case 3:
				lastTypeface = Typeface.MONOSPACE;
				break;
		}
		
		applyStyle(lastTypeface, lastTypefaceStyle);
	}
	
	public void setText(CharSequence text)
	{
		if(text == null) {
			text = "";
		}
		
		this.text = text;
		
		updateLayout();
	}
	
	public void setTextSize(float size)
	{
		setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	/**
	 * Converts to pixels with the current display metrics; for example, 10 sp at a scaled density
	 * of 2 gives 20 px.
	 */
	void setTextSizeUnit(int unit, float size)
	{
		DisplayMetrics metrics = resources.getDisplayMetrics();
		size = TypedValue.applyDimension(unit, size, metrics);
		applyTextSize(size);
	}
	
	private void applyTextSize(float size)
	{
		// Skips rebuilding the layout when the pixel size is unchanged.
		if(size != paint.getTextSize()) {
			paint.setTextSize(size);
			updateLayout();
		}
	}
	
	public void setTypeface(Typeface typeface)
	{
		if(paint.getTypeface() != typeface) {
			paint.setTypeface(typeface);
			updateLayout();
		}
	}
	
	void applyStyle(Typeface typeface, int style)
	{
		if(style > 0) {
			if(typeface == null) {
				typeface = Typeface.defaultFromStyle(style);  // normal,bold,italic
			} else {
				typeface = Typeface.create(typeface, style);
			}
			
			setTypeface(typeface);
			
			// need holds the style bits the typeface cannot supply itself, and those are faked:
			// style BOLD|ITALIC on a typeface whose getStyle() is BOLD leaves need = ITALIC,
			// giving a skew of -0.25 and no fake bold.
			int need = style & ~( (typeface != null) ? typeface.getStyle() : 0 );
			paint.setFakeBoldText((need & Typeface.BOLD) != 0);
			paint.setTextSkewX(((need & Typeface.ITALIC) != 0) ? -0.25f : 0f);
		} else {
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0f);
			setTypeface(typeface);
		}
	}
	
	public void setTextColor(int color)
	{
		setTextColorList(ColorStateList.valueOf(color));
	}
	
	void setTextColorList(ColorStateList colors)
	{
		this.colors = colors;
		
		updateColor(getState());
	}
	
	private void updateLayout()
	{
		// With a path set, no layout is kept and bounds are emptied, so both intrinsic sizes
		// report -1.
		if(textPath != null) {
			this.layout = null;
			
			bounds.setEmpty();
		} else {
			// The layout is as wide as the widest line, so text breaks only at explicit line
			// breaks. Empty text gives a width of 0, which makes the bounds empty and the
			// intrinsic size -1.
			float textWidth = Layout.getDesiredWidth(text, paint);
			
			layout = new StaticLayout(text, paint, (int) textWidth, alignment, 1.0f, 0.0f, false);
			
			bounds.set(0, 0, layout.getWidth(), layout.getHeight());
		}
		
		invalidateSelf();
	}
	
	/**
	 * Returns true only when the paint colour actually changes, which is what onStateChange passes
	 * on to the framework.
	 */
	private boolean updateColor(int[] state)
	{
		boolean result = false;
		
		int color = colors.getColorForState(state, -1);
		if(paint.getColor() != color) {
			paint.setColor(color);
			result = true;
		}
		
		return result;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		// Replaces the text-derived size, so the intrinsic width and height report the host's
		// bounds from here on.
		this.bounds.set(bounds);
	}
	
	@Override
	public boolean isStateful() {
		return colors.isStateful();
	}
	
	@Override
	protected boolean onStateChange(int[] stateSet) {
		return updateColor(stateSet);
	}
	
	@Override
	public int getIntrinsicHeight() {
		return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		if(textPath == null) {
			// The layout is drawn at the canvas origin and is not offset by the bounds.
			layout.draw(canvas);
		} else {
			canvas.drawTextOnPath(text.toString(), textPath, 0.0f, 0.0f, paint);
		}
	}
	
	@Override
	public int getOpacity() {
		return paint.getAlpha();
	}

	@Override
	public void setAlpha(int alpha) {
		
		if(paint.getAlpha() != alpha) {
			paint.setAlpha(alpha);
		}
	}
	
	@Override
	public void setColorFilter(ColorFilter filter) {
		
		if(paint.getColorFilter() != filter) {
			paint.setColorFilter(filter);
		}
	}
}
