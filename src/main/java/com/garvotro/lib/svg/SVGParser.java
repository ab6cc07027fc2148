package com.garvotro.lib.svg;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import com.garvotro.lib.bean.Poi;
import com.garvotro.lib.map.MapInfo;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a floor map SVG from the GIS server into an SVG: a picture of everything drawn, an Area
 * for each shape that has an id (its class names the kind of place, as Poi.TPoiType), and the
 * floor's roads (the lines in the group with id "roads", which are not drawn; roads join where
 * lines end at the same point; class "oneway" makes a line one-way) in its MapInfo. Shapes: rect, circle, ellipse, line, polyline, polygon
 * and path; fill, stroke, stroke-width and transform, as attributes or in style. Nothing in defs
 * or symbol is drawn.
 */
public class SVGParser {

	private static final String KRoadsGroupId = "roads";
	private static final Pattern KNumber = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	private static final Pattern KTransform = Pattern.compile("(matrix|translate|scale|rotate)\\s*\\(([^)]*)\\)");

	public static SVG getSVGFromString(String svgData) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(svgData));
		return parse(parser);
	}

	public static SVG getSVGFromInputStream(InputStream svgData) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(svgData, "UTF-8");
		return parse(parser);
	}

	public static SVG getSVGFromResource(AssetManager assets, String fileName) throws Exception {
		try (InputStream in = assets.open(fileName)) {
			return getSVGFromInputStream(in);
		}
	}

	/** What an element passes on to the elements inside it. */
	private static class Style {
		Matrix matrix = new Matrix();
		Integer fill = Color.BLACK;
		Integer stroke = null;
		float strokeWidth = 1;
		boolean hidden;
		boolean roads;

		Style copy() {
			Style s = new Style();
			s.matrix = new Matrix(matrix);
			s.fill = fill;
			s.stroke = stroke;
			s.strokeWidth = strokeWidth;
			s.hidden = hidden;
			s.roads = roads;
			return s;
		}
	}

	private static SVG parse(XmlPullParser parser) throws Exception {
		Deque<Style> styles = new ArrayDeque<>();
		ArrayList<Area> areas = new ArrayList<>();
		MapInfo mapInfo = new MapInfo();
		Picture picture = null;
		Canvas canvas = null;
		RectF bounds = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG) {
				styles.pop();
				continue;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			Style style = styles.isEmpty() ? new Style() : styles.peek().copy();
			styles.push(style);
			if (tag.equals("svg") && picture == null) {
				bounds = viewBox(parser);
				picture = new Picture();
				canvas = picture.beginRecording((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()));
				canvas.translate(-bounds.left, -bounds.top);
			}
			readStyle(parser, style);
			if (tag.equals("defs") || tag.equals("symbol") || "none".equals(parser.getAttributeValue(null, "display"))) {
				style.hidden = true;
			}
			if (tag.equals("g") && KRoadsGroupId.equals(parser.getAttributeValue(null, "id"))) {
				style.roads = true;
			}
			if (style.hidden || canvas == null) {
				continue;
			}
			if (style.roads) {
				if (tag.equals("line")) {
					float[] pts = { num(parser, "x1"), num(parser, "y1"), num(parser, "x2"), num(parser, "y2") };
					style.matrix.mapPoints(pts);
					mapInfo.addRoad(pts[0], pts[1], pts[2], pts[3], !hasClass(parser, "oneway"));
				}
				continue;
			}
			Path path = shape(parser, tag);
			if (path == null) {
				continue;
			}
			path.transform(style.matrix);
			if (style.fill != null && !tag.equals("line") && !tag.equals("polyline")) {
				canvas.drawPath(path, paint(Paint.Style.FILL, style.fill, 0));
			}
			if (style.stroke != null) {
				canvas.drawPath(path, paint(Paint.Style.STROKE, style.stroke, style.matrix.mapRadius(style.strokeWidth)));
			}
			String id = parser.getAttributeValue(null, "id");
			if (id != null) {
				areas.add(area(parser, tag, id, path, style.matrix, areas.size() + 1));
			}
		}
		if (picture == null) {
			throw new IllegalArgumentException("no svg element");
		}
		picture.endRecording();
		SVG svg = new SVG(picture, bounds);
		svg.setAreas(areas);
		svg.mMapInfo = mapInfo;
		return svg;
	}

	private static RectF viewBox(XmlPullParser parser) {
		String vb = parser.getAttributeValue(null, "viewBox");
		if (vb != null) {
			float[] v = numbers(vb);
			if (v.length == 4) {
				return new RectF(v[0], v[1], v[0] + v[2], v[1] + v[3]);
			}
		}
		return new RectF(0, 0, num(parser, "width"), num(parser, "height"));
	}

	private static Area area(XmlPullParser parser, String tag, String id, Path path, Matrix matrix, int index) {
		Area area = new Area();
		area.setId(id);
		area.setType(Poi.TPoiType.none);
		String cls = parser.getAttributeValue(null, "class");
		for (Poi.TPoiType type : Poi.TPoiType.values()) {
			if (cls != null && cls.trim().equals(type.name())) {
				area.setType(type);
			}
		}
		if (tag.equals("rect") && matrix.isIdentity() && num(parser, "rx") == 0 && num(parser, "ry") == 0) {
			float x = num(parser, "x");
			float y = num(parser, "y");
			area.setRectOutline(x, y, x + num(parser, "width"), y + num(parser, "height"));
		} else {
			area.setPathOutline(path);
		}
		area.setUniqueColor(index);
		return area;
	}

	private static boolean hasClass(XmlPullParser parser, String name) {
		String cls = parser.getAttributeValue(null, "class");
		return cls != null && (" " + cls + " ").contains(" " + name + " ");
	}

	private static Paint paint(Paint.Style type, int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(type);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		return paint;
	}

	/** Reads fill, stroke, stroke-width and transform from the attributes and the style attribute. */
	private static void readStyle(XmlPullParser parser, Style style) {
		applyStyle(style, "fill", parser.getAttributeValue(null, "fill"));
		applyStyle(style, "stroke", parser.getAttributeValue(null, "stroke"));
		applyStyle(style, "stroke-width", parser.getAttributeValue(null, "stroke-width"));
		String css = parser.getAttributeValue(null, "style");
		if (css != null) {
			for (String decl : css.split(";")) {
				int colon = decl.indexOf(':');
				if (colon > 0) {
					applyStyle(style, decl.substring(0, colon).trim(), decl.substring(colon + 1).trim());
				}
			}
		}
		String transform = parser.getAttributeValue(null, "transform");
		if (transform != null) {
			Matcher m = KTransform.matcher(transform);
			while (m.find()) {
				float[] v = numbers(m.group(2));
				Matrix t = new Matrix();
				switch (m.group(1)) {
					case "matrix":
						t.setValues(new float[] { v[0], v[2], v[4], v[1], v[3], v[5], 0, 0, 1 });
						break;
					case "translate":
						t.setTranslate(v[0], v.length > 1 ? v[1] : 0);
						break;
					case "scale":
						t.setScale(v[0], v.length > 1 ? v[1] : v[0]);
						break;
					default:
						if (v.length == 3) {
							t.setRotate(v[0], v[1], v[2]);
						} else {
							t.setRotate(v[0]);
						}
						break;
				}
				style.matrix.preConcat(t);
			}
		}
	}

	private static void applyStyle(Style style, String name, String value) {
		if (value == null) {
			return;
		}
		if (name.equals("fill")) {
			style.fill = color(value);
		} else if (name.equals("stroke")) {
			style.stroke = color(value);
		} else if (name.equals("stroke-width")) {
			float[] v = numbers(value);
			if (v.length > 0) {
				style.strokeWidth = v[0];
			}
		}
	}

	/** A colour (#rgb, #rrggbb or a name), or null for none or one that can't be read. */
	private static Integer color(String value) {
		if (value.equals("none")) {
			return null;
		}
		if (value.matches("#[0-9a-fA-F]{3}")) {
			value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
		}
		try {
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static float num(XmlPullParser parser, String name) {
		String v = parser.getAttributeValue(null, name);
		float[] n = v == null ? new float[0] : numbers(v);
		return n.length == 0 ? 0 : n[0];
	}

	private static float[] numbers(String text) {
		Matcher m = KNumber.matcher(text);
		ArrayList<Float> list = new ArrayList<>();
		while (m.find()) {
			list.add(Float.parseFloat(m.group()));
		}
		float[] out = new float[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i);
		}
		return out;
	}

	/** The element's outline as a path, or null for an element that draws no shape. */
	private static Path shape(XmlPullParser parser, String tag) {
		Path p = new Path();
		switch (tag) {
			case "rect": {
				float x = num(parser, "x");
				float y = num(parser, "y");
				RectF r = new RectF(x, y, x + num(parser, "width"), y + num(parser, "height"));
				float rx = num(parser, "rx");
				float ry = num(parser, "ry");
				if (rx > 0 || ry > 0) {
					p.addRoundRect(r, rx > 0 ? rx : ry, ry > 0 ? ry : rx, Path.Direction.CW);
				} else {
					p.addRect(r, Path.Direction.CW);
				}
				return p;
			}
			case "circle":
				p.addCircle(num(parser, "cx"), num(parser, "cy"), num(parser, "r"), Path.Direction.CW);
				return p;
			case "ellipse": {
				float cx = num(parser, "cx");
				float cy = num(parser, "cy");
				float rx = num(parser, "rx");
				float ry = num(parser, "ry");
				p.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
				return p;
			}
			case "line":
				p.moveTo(num(parser, "x1"), num(parser, "y1"));
				p.lineTo(num(parser, "x2"), num(parser, "y2"));
				return p;
			case "polyline":
			case "polygon": {
				float[] v = numbers(String.valueOf(parser.getAttributeValue(null, "points")));
				for (int i = 0; i + 1 < v.length; i += 2) {
					if (i == 0) {
						p.moveTo(v[i], v[i + 1]);
					} else {
						p.lineTo(v[i], v[i + 1]);
					}
				}
				if (tag.equals("polygon")) {
					p.close();
				}
				return p;
			}
			case "path":
				return pathData(String.valueOf(parser.getAttributeValue(null, "d")));
			default:
				return null;
		}
	}

	/** Path data: M L H V C S Q T Z, absolute or relative; an arc (A) is drawn as a line to its end. */
	static Path pathData(String d) {
		Path p = new Path();
		Matcher m = Pattern.compile("([MmLlHhVvCcSsQqTtAaZz])([^MmLlHhVvCcSsQqTtAaZz]*)").matcher(d);
		float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
		char last = ' ';
		while (m.find()) {
			char cmd = m.group(1).charAt(0);
			float[] v = numbers(m.group(2));
			boolean rel = Character.isLowerCase(cmd);
			char c = Character.toUpperCase(cmd);
			if (c == 'Z') {
				p.close();
				x = startX;
				y = startY;
				last = c;
				continue;
			}
			int n = c == 'H' || c == 'V' ? 1 : c == 'C' ? 6 : c == 'S' || c == 'Q' ? 4 : c == 'A' ? 7 : 2;
			for (int i = 0; i + n <= v.length; i += n) {
				float ox = rel ? x : 0;
				float oy = rel ? y : 0;
				switch (c) {
					case 'M':
						x = ox + v[i];
						y = oy + v[i + 1];
						if (i == 0) {
							p.moveTo(x, y);
							startX = x;
							startY = y;
						} else {
							p.lineTo(x, y);
						}
						break;
					case 'L':
						x = ox + v[i];
						y = oy + v[i + 1];
						p.lineTo(x, y);
						break;
					case 'H':
						x = ox + v[i];
						p.lineTo(x, y);
						break;
					case 'V':
						y = oy + v[i];
						p.lineTo(x, y);
						break;
					case 'C':
						p.cubicTo(ox + v[i], oy + v[i + 1], ox + v[i + 2], oy + v[i + 3], ox + v[i + 4], oy + v[i + 5]);
						ctrlX = ox + v[i + 2];
						ctrlY = oy + v[i + 3];
						x = ox + v[i + 4];
						y = oy + v[i + 5];
						break;
					case 'S': {
						float c1x = last == 'C' || last == 'S' ? 2 * x - ctrlX : x;
						float c1y = last == 'C' || last == 'S' ? 2 * y - ctrlY : y;
						p.cubicTo(c1x, c1y, ox + v[i], oy + v[i + 1], ox + v[i + 2], oy + v[i + 3]);
						ctrlX = ox + v[i];
						ctrlY = oy + v[i + 1];
						x = ox + v[i + 2];
						y = oy + v[i + 3];
						break;
					}
					case 'Q':
						p.quadTo(ox + v[i], oy + v[i + 1], ox + v[i + 2], oy + v[i + 3]);
						ctrlX = ox + v[i];
						ctrlY = oy + v[i + 1];
						x = ox + v[i + 2];
						y = oy + v[i + 3];
						break;
					case 'T': {
						ctrlX = last == 'Q' || last == 'T' ? 2 * x - ctrlX : x;
						ctrlY = last == 'Q' || last == 'T' ? 2 * y - ctrlY : y;
						x = ox + v[i];
						y = oy + v[i + 1];
						p.quadTo(ctrlX, ctrlY, x, y);
						break;
					}
					default:
						x = ox + v[i + 5];
						y = oy + v[i + 6];
						p.lineTo(x, y);
						break;
				}
				last = c;
			}
		}
		return p;
	}
}
