/*
 * Draws map areas onto a canvas: icons chosen by area type and focus state from MapView's icon
 * map, names through MapUtil, and focused areas as a filled path. All drawing uses the canvas
 * passed in and restores any matrix it changes.
 */
package com.garvotro.lib.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garvotro.lib.config.Config;
import com.garvotro.lib.map.interfaces.IAreaDrawer;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.utils.StringUtil;

public class DefaultAreaDrawer implements IAreaDrawer {

	private Paint mPaint = new Paint();
	public static final float KCommenIconScale = 0.05f;

	public DefaultAreaDrawer() {
		this(Config.KMapViewHighlightBorderColor, 1.0f);
	}

	public DefaultAreaDrawer(int highlightColor, float zoom) {
		// Semi-transparent gray (alpha 200 of 255) fill used only by drawFocus.
		int color = Color.argb(200, 120, 120, 120);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);

	}

	@Override
	public void drawCommenIcon(Canvas c, Area area) {
		// Focused areas look up a separate "_h" variant of the icon, for example "<type>_h".
		String key = area.getType().toString();
		if(area.isFocus()){
			key = key+"_h";
		}
		if (MapView.getCommenIconMap().containsKey(key)) {
			Picture pic = MapView.getCommenIconMap().get(key);
			if (pic != null) {
				RectF textBox = area.getBounds();
				Matrix m = new Matrix();
				// Scale is applied before translation, so the offset stays in canvas units. With
				// bounds centred at (400,300), picture point (100,100) becomes (5,5) and then
				// (405,305).
				m.postScale(KCommenIconScale, KCommenIconScale);
				m.postTranslate(textBox.centerX(),
						textBox.centerY());
				// save and restore keep the icon matrix from affecting later drawing on the same
				// canvas.
				c.save();
				c.concat(m);
				c.drawPicture(pic);
				c.restore();
			}
		}

	}

	@Override
	public void drawNameOrLogo(Canvas c, Area area, Rect textBox) {
		if(!StringUtil.isEmpty(area.getName())){
			MapUtil.drawText(c, area.getName(), textBox);
		}
		area.getLogo();
	}

	@Override
	public void drawName(Canvas c, Area area, Point cxy) {
		MapUtil.drawText(c, area, cxy);
	}

	@Override
	public void drawFocus(Canvas c, Area area) {
		Matrix m = area.getMatrix();
		// Areas with their own matrix are drawn in that transformed space; save and restore undo
		// it afterwards.
		if (area.getMatrix() != null) {
			c.save();
			c.concat(m);
			c.drawPath(area.getPath(), mPaint);
			c.restore();
		} else {
			c.drawPath(area.getPath(), mPaint);
		}

	}

	@Override
	public void drawHighlight(Canvas canvas, Area area) {
		
	}

}
