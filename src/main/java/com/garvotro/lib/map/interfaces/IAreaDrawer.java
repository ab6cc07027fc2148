/*
 * Contract for painting an Area on a Canvas: focus and highlight looks, its name or logo within a
 * screen rectangle, its name at a point, and an icon.
 */
package com.garvotro.lib.map.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.garvotro.lib.svg.Area;

public interface IAreaDrawer {
    void drawFocus(Canvas canvas, Area area);
    void drawHighlight(Canvas canvas, Area area);
    void drawNameOrLogo(Canvas canvas, Area area, Rect screenRect);

    void drawName(Canvas canvas, Area area, Point pos);
    void drawCommenIcon(Canvas canvas, Area area);
}
