/*
 * Static helpers for the floor map. They convert between map and screen coordinates, choose the
 * visible area for a zoom, and draw the SVG with its areas, icons and names. Conversions take a
 * map area and its screen rectangle and derive the scale from their widths, and calcUsedScreenArea
 * gives the rectangle the map area's shape. mapInits sets the density that all dp sizes are scaled
 * by. The text-width cache is kept until clearDrawText.
 */
package com.garvotro.lib.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.garvotro.lib.config.Config;
import com.garvotro.lib.map.interfaces.IAreaDrawer;
import com.garvotro.lib.svg.Area;
import com.garvotro.lib.svg.SVG;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Geometry and drawing of the floor map. Map units are the SVG's; the visible map area is shown
 * in the used screen area, the largest rectangle of the view with the visible area's shape.
 */
public class MapUtil {

	/**
	 * Stays 1.0 until mapInits runs, and dp sizes then come out as raw pixels.
	 */
	private static float sDensity = 1.0f;
	/** Widths of the names drawn on the current floor at the base text size; cleared on a floor change. */
	private static final HashMap<String, Float> sTextWidths = new HashMap<>();

	/** Reads the screen density that the map's dp sizes (Config) are scaled by. */
	public static void mapInits(Context context) {
		sDensity = context.getResources().getDisplayMetrics().density;
	}

	public static float calcDistance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/** The direction from the first point to the second, in degrees (0 is along +x, 90 along +y). */
	public static float calcAngle(float x1, float y1, float x2, float y2) {
		// Screen y grows downward, so 90 points down on the screen; atan2 gives values from -180
		// to 180.
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/** Screen pixels per map unit that fit the whole map area into the screen. */
	public static float calcMapRate(float mapWidth, float mapHeight, int screenWidth, int screenHeight) {
		if (mapWidth <= 0 || mapHeight <= 0) {
			return 0;
		}
		// The smaller ratio makes the whole area fit: a 200 x 100 map on 1080 x 1920 gives
		// min(5.4, 19.2) = 5.4.
		return Math.min(screenWidth / mapWidth, screenHeight / mapHeight);
	}

	/** The map area's rectangle at that rate, centred in the screen. */
	public static Rect calcUsedScreenArea(RectF mapArea, float rate, int screenWidth, int screenHeight) {
		int w = Math.round(mapArea.width() * rate);
		int h = Math.round(mapArea.height() * rate);
		// Continuing: 200 x 100 at 5.4 is 1080 x 540, placed at left 0 and top (1920 - 540) / 2 =
		// 690.
		int left = (screenWidth - w) / 2;
		int top = (screenHeight - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	public static Point mapPointToScreen(RectF mapArea, Rect screenArea, PointF ptMap) {
		// The scale comes from the widths alone, so y is right only when both rectangles have the
		// same shape.
		float rate = screenArea.width() / mapArea.width();
		return new Point(Math.round(screenArea.left + (ptMap.x - mapArea.left) * rate),
				Math.round(screenArea.top + (ptMap.y - mapArea.top) * rate));
	}

	public static PointF screenPointToMap(RectF mapArea, Rect screenArea, Point ptScreen) {
		float rate = mapArea.width() / screenArea.width();
		return new PointF(mapArea.left + (ptScreen.x - screenArea.left) * rate,
				mapArea.top + (ptScreen.y - screenArea.top) * rate);
	}

	/** A move on the screen as a move on the map. */
	public static PointF screenOffset2Map(RectF mapArea, Rect screenArea, Point offset) {
		float rate = mapArea.width() / screenArea.width();
		// Scaled but not shifted, because a move doesn't depend on where it starts.
		return new PointF(offset.x * rate, offset.y * rate);
	}

	public static Rect mapRect2Screen(RectF mapArea, Rect screenArea, RectF rect) {
		Point lt = mapPointToScreen(mapArea, screenArea, new PointF(rect.left, rect.top));
		Point rb = mapPointToScreen(mapArea, screenArea, new PointF(rect.right, rect.bottom));
		return new Rect(lt.x, lt.y, rb.x, rb.y);
	}

	public static ArrayList<Point> mapPointListToScreen(RectF mapArea, Rect screenArea, ArrayList<PointF> points) {
		ArrayList<Point> result = new ArrayList<>(points.size());
		for (PointF p : points) {
			result.add(mapPointToScreen(mapArea, screenArea, p));
		}
		return result;
	}

	/**
	 * The map area visible at a zoom (1 shows the whole map) that keeps the map point at the
	 * screen point, moved back inside the map where it would leave it; null for no zoom.
	 */
	public static RectF calcVisibleArea(RectF mapBounds, Rect screenRect, float zoom, PointF ptMap, Point ptScreen) {
		if (zoom <= 0) {
			return null;
		}
		float w = mapBounds.width() / zoom;
		float h = mapBounds.height() / zoom;
		float rate = calcMapRate(w, h, screenRect.width(), screenRect.height());
		if (rate <= 0) {
			return null;
		}
		Rect used = calcUsedScreenArea(new RectF(0, 0, w, h), rate, screenRect.width(), screenRect.height());
		// Puts the map point under the screen point. At zoom 2 a 200 x 100 map shows 100 x 50, and
		// on 1080 x 1920 the rate is 10.8 and the used area starts at top 690. Then ptMap (50,50)
		// at ptScreen (540,960) gives left = 50 - 540 / 10.8 = 0 and top = 50 - 270 / 10.8 = 25.
		float left = ptMap.x - (ptScreen.x - used.left) / rate;
		float top = ptMap.y - (ptScreen.y - used.top) / rate;
		RectF visible = new RectF(left, top, left + w, top + h);
		makesureAreaInsideBounds(mapBounds, visible);
		return visible;
	}

	/** Moves the area back inside the bounds (centres it on an axis where it is larger). */
	public static void makesureAreaInsideBounds(RectF bounds, RectF area) {
		float dx = 0;
		float dy = 0;
		// An area at least as large as the bounds on an axis can't fit there, so it is centred;
		// otherwise only the side that sticks out is pulled back, so left -10 in bounds starting
		// at 0 moves the area 10 right.
		if (area.width() >= bounds.width()) {
			dx = bounds.centerX() - area.centerX();
		} else if (area.left < bounds.left) {
			dx = bounds.left - area.left;
		} else if (area.right > bounds.right) {
			dx = bounds.right - area.right;
		}
		if (area.height() >= bounds.height()) {
			dy = bounds.centerY() - area.centerY();
		} else if (area.top < bounds.top) {
			dy = bounds.top - area.top;
		} else if (area.bottom > bounds.bottom) {
			dy = bounds.bottom - area.bottom;
		}
		area.offset(dx, dy);
	}

	public static void fillBG(Canvas canvas, Rect rect, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
	}

	/** Draws the image centred on the point, turned by the angle in degrees. */
	public static void drawImageCenter(Bitmap bmp, Canvas canvas, int x, int y, int degree) {
		if (bmp == null) {
			return;
		}
		// A turned image is a new bitmap as large as the turned picture's bounding box, and it is
		// centred by that size.
		Bitmap img = degree == 0 ? bmp : rotateBitMap(bmp, degree);
		canvas.drawBitmap(img, x - img.getWidth() / 2f, y - img.getHeight() / 2f, null);
	}

	public static Bitmap rotateBitMap(Bitmap bmp, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	public static void drawLine(Canvas canvas, Point from, Point to, Paint paint) {
		canvas.drawLine(from.x, from.y, to.x, to.y, paint);
	}

	public static void drawPolyLine(Canvas canvas, ArrayList<Point> points, Paint paint) {
		if (points.isEmpty()) {
			return;
		}
		Path path = new Path();
		path.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws the floor: the SVG's picture, the highlighted and focused areas and their icons over
	 * it, then each area's name in its box, or the text point where the box is too narrow for it.
	 */
	public static void drawSVG(SVG svg, Canvas canvas, RectF mapBounds, RectF mapVisible, Rect viewBounds,
			Rect viewUsed, IAreaDrawer drawer, Bitmap textPoint) {
		canvas.save();
		canvas.clipRect(viewBounds);
		// The whole map's bounds become the screen rectangle that the picture is stretched into,
		// so only the visible part lands inside the clip.
		canvas.drawPicture(svg.getPicture(), mapRect2Screen(mapVisible, viewUsed, mapBounds));

		float rate = viewUsed.width() / mapVisible.width();
		// Maps map units to screen pixels: shift by the visible corner, scale by the rate, then
		// shift to the used area. Scaling first would scale the offset too. The drawer then works
		// in map coordinates.
		Matrix toScreen = new Matrix();
		toScreen.postTranslate(-mapVisible.left, -mapVisible.top);
		toScreen.postScale(rate, rate);
		toScreen.postTranslate(viewUsed.left, viewUsed.top);
		canvas.save();
		canvas.concat(toScreen);
		for (Area area : svg.getAreas()) {
			if (area.isHighlight()) {
				drawer.drawHighlight(canvas, area);
			}
			if (area.isFocus()) {
				drawer.drawFocus(canvas, area);
			}
			drawer.drawCommenIcon(canvas, area);
		}
		// Undoes only the matrix, while the outer save keeps the clip, so the names below are
		// drawn in screen pixels.
		canvas.restore();

		// Names are drawn after every area, so no area's highlight or icon covers another area's
		// name.
		int minWidth = Math.round(Config.MapViewMinWidth2ShowName * sDensity);
		for (Area area : svg.getAreas()) {
			if (area.getName() == null || area.getName().length() == 0) {
				continue;
			}
			Rect box = mapRect2Screen(mapVisible, viewUsed, area.textBox());
			if (!Rect.intersects(box, viewBounds)) {
				continue;
			}
			if (box.width() >= minWidth) {
				drawer.drawNameOrLogo(canvas, area, box);
			} else {
				drawImageCenter(textPoint, canvas, box.centerX(), box.centerY(), 0);
			}
		}
		canvas.restore();
	}

	private static Paint textPaint(float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Config.KMapViewPoiNameColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size);
		return paint;
	}

	private static float textWidth(String text, float baseSize) {
		synchronized (sTextWidths) {
			Float w = sTextWidths.get(text);
			if (w == null) {
				// Each text is measured once at the base size; drawText scales from that width,
				// because text width grows in proportion to size.
				w = textPaint(baseSize).measureText(text);
				sTextWidths.put(text, w);
			}
			return w;
		}
	}

	/**
	 * Draws the text centred in the box, as large as fits its width between the smallest and
	 * largest name sizes; a text that doesn't fit at the smallest size is left out.
	 */
	public static void drawText(Canvas canvas, String text, Rect box) {
		float base = Config.KMapViewTextSize * sDensity;
		float width = textWidth(text, base);
		// Scales the base so the text fills 90% of the box width: base 12, width 60 and a box 100
		// wide give 12 * 100 * 0.9 / 60 = 18, before the cap. A width of 0 keeps the base size.
		float size = width <= 0 ? base : base * box.width() * 0.9f / width;
		size = Math.min(size, Config.MapViewMaxFontSize2ShowName * sDensity);
		if (size < Config.MapViewMinFontSize2ShowName * sDensity) {
			return;
		}
		Paint paint = textPaint(size);
		// With centre alignment x is the middle; lowering the baseline by a third of the size puts
		// the text's middle near the box's centre line.
		canvas.drawText(text, box.exactCenterX(), box.exactCenterY() + size / 3, paint);
	}

	/** Draws the area's name at the base text size, centred on the point. */
	public static void drawText(Canvas canvas, Area area, Point pos) {
		float base = Config.KMapViewTextSize * sDensity;
		canvas.drawText(area.getName(), pos.x, pos.y + base / 3, textPaint(base));
	}

	/** Forgets what was measured for the names of the floor shown before. */
	public static void clearDrawText() {
		synchronized (sTextWidths) {
			sTextWidths.clear();
		}
	}
}
