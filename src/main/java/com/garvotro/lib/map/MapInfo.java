/*
 * Holds the floor's road graph: roads are kept as segments, and their end points are merged
 * through mNodes into shared Node objects that carry their outgoing one-way links. A route query
 * projects both points onto their nearest roads and splices temporary nodes in at those
 * projections. It then runs a shortest-path search, unlinks the temporary nodes and resamples the
 * polyline into RoutePoints. Queries change the graph while they run, so they must not overlap
 * with each other or with addRoad.
 */
package com.garvotro.lib.map;

import android.graphics.PointF;

import com.garvotro.lib.bean.map.Node;
import com.garvotro.lib.bean.map.OneWayRoad;
import com.garvotro.lib.bean.map.Road;
import com.garvotro.lib.bean.map.Route;
import com.garvotro.lib.bean.map.RoutePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

/**
 * The walkable roads of a floor, read from its SVG: a location is drawn on the nearest road, and
 * the position marker moves from one location to the next along the shortest way by road.
 */
public class MapInfo {

	private final ArrayList<Road> mRoads = new ArrayList<>();
	private final HashMap<Node, Node> mNodes = new HashMap<>();

	/** Adds a road between two points; roads that meet at the same point are joined there. */
	public void addRoad(float x1, float y1, float x2, float y2, boolean isTwoWay) {
		Node start = node(x1, y1);
		Node end = node(x2, y2);
		// A zero-length road is skipped, which also keeps project() from dividing by zero for any
		// stored road.
		if (start.equals(end)) {
			return;
		}
		Road road = new Road(start, end, isTwoWay);
		mRoads.add(road);
		// A one-way road gets only the start-to-end link, so routes can cross it only in that
		// direction.
		start.addRoadTo(end, road.getDistance());
		if (isTwoWay) {
			end.addRoadTo(start, road.getDistance());
		}
	}

	private Node node(float x, float y) {
		Node n = new Node(x, y);
		Node known = mNodes.get(n);
		if (known == null) {
			mNodes.put(n, n);
			known = n;
		}
		return known;
	}

	/** The nearest point on a road, or the point itself on a floor without roads. */
	public PointF calcProjectedPoint(float x, float y) {
		Road road = nearestRoad(x, y);
		return road == null ? new PointF(x, y) : project(road, x, y);
	}

	/** The way from one point to the other by road, cut into the given number of equal steps. */
	public RoutePoint[] calcRoutePointBySteps(float x1, float y1, float x2, float y2, int steps) {
		List<PointF> line = route(x1, y1, x2, y2);
		return sample(line, Math.max(1, steps));
	}

	/** The way from one point to the other by road, cut into steps of about the given length. */
	public RoutePoint[] calcRoutePointByLength(float x1, float y1, float x2, float y2, float stepLength) {
		List<PointF> line = route(x1, y1, x2, y2);
		// A route 25 long with stepLength 10 gives ceil(2.5) = 3 steps, which is 4 points about
		// 8.33 apart; a stepLength of 0 or less gives a single step.
		int steps = stepLength > 0 ? (int) Math.ceil(length(line) / stepLength) : 1;
		return sample(line, Math.max(1, steps));
	}

	public void onDestroy() {
		mRoads.clear();
		mNodes.clear();
	}

	private Road nearestRoad(float x, float y) {
		Road best = null;
		float bestDist = Float.MAX_VALUE;
		for (Road road : mRoads) {
			// Compares against each road's nearest point, not its ends; on a tie the earlier road
			// wins, because only a strictly smaller distance replaces the best.
			PointF p = project(road, x, y);
			float d = MapUtil.calcDistance(x, y, p.x, p.y);
			if (d < bestDist) {
				bestDist = d;
				best = road;
			}
		}
		return best;
	}

	private static PointF project(Road road, float x, float y) {
		Node s = road.getNodeStart();
		Node e = road.getNodeEnd();
		float dx = e.getX() - s.getX();
		float dy = e.getY() - s.getY();
		// t is the projection's position as a fraction of the road, clamped to [0,1]: road
		// (0,0)-(10,0) and point (4,3) give t = 0.4, so (4,0); point (15,3) gives 1.5, which is
		// clamped to (10,0).
		float t = ((x - s.getX()) * dx + (y - s.getY()) * dy) / (dx * dx + dy * dy);
		t = Math.max(0, Math.min(1, t));
		return new PointF(s.getX() + t * dx, s.getY() + t * dy);
	}

	/**
	 * The points of the shortest way by road between the projections of both points; a straight
	 * line when the floor has no roads or no way joins them.
	 */
	private List<PointF> route(float x1, float y1, float x2, float y2) {
		List<PointF> line = new ArrayList<>();
		Road roadFrom = nearestRoad(x1, y1);
		Road roadTo = nearestRoad(x2, y2);
		if (roadFrom == null) {
			line.add(new PointF(x1, y1));
			line.add(new PointF(x2, y2));
			return line;
		}
		PointF p1 = project(roadFrom, x1, y1);
		PointF p2 = project(roadTo, x2, y2);
		Node from = joinTemporary(roadFrom, p1);
		Node to = joinTemporary(roadTo, p2);
		// Each temporary node is linked only to its road's ends, so without a direct link two
		// points on the same road would be joined only by a detour through an end.
		if (roadFrom == roadTo && !from.equals(to)) {
			linkAlong(roadFrom, from, to);
		}
		Route route = shortest(from, to);
		// Removing the ends' links to the temporary nodes restores the graph for the next query;
		// nodes found in mNodes are left as they are.
		leaveTemporary(roadFrom, from);
		leaveTemporary(roadTo, to);

		line.add(p1);
		if (route != null) {
			for (OneWayRoad road : route.getRoads()) {
				line.add(road.getNodeEnd().toPoint());
			}
		}
		// p2 is added when no route joins the points, or when the route has no roads because both
		// projections fall on one node. The line therefore always has at least two points, which
		// sample() needs.
		if (route == null || line.size() < 2) {
			line.add(p2);
		}
		return line;
	}

	/** A node at the point on the road, joined to both of its ends as the road allows. */
	private Node joinTemporary(Road road, PointF p) {
		Node n = new Node(p.x, p.y);
		Node known = mNodes.get(n);
		if (known != null) {
			return known;
		}
		linkAlong(road, road.getNodeStart(), n);
		linkAlong(road, n, road.getNodeEnd());
		return n;
	}

	/** Joins a to b, lying in this order along the road, in the directions the road allows. */
	private static void linkAlong(Road road, Node a, Node b) {
		float d = MapUtil.calcDistance(a.getX(), a.getY(), b.getX(), b.getY());
		// Both points lie on the road, so comparing their distances from its start gives their
		// order; on a one-way road only the direction from the earlier to the later point is
		// linked.
		boolean forward = MapUtil.calcDistance(road.getNodeStart().getX(), road.getNodeStart().getY(), a.getX(), a.getY())
				<= MapUtil.calcDistance(road.getNodeStart().getX(), road.getNodeStart().getY(), b.getX(), b.getY());
		if (forward || road.isTwoWay()) {
			a.addRoadTo(b, d);
		}
		if (!forward || road.isTwoWay()) {
			b.addRoadTo(a, d);
		}
	}

	private void leaveTemporary(Road road, Node n) {
		if (!mNodes.containsKey(n)) {
			road.getNodeStart().removeRoadTo(n);
			road.getNodeEnd().removeRoadTo(n);
		}
	}

	/** Shortest route first: routes are taken from the queue by distance until one ends at the goal. */
	private static Route shortest(Node from, Node to) {
		// Every queued Route is a whole path from the start. done keeps a node from being expanded
		// twice, so the first route polled at a node counts as the shortest there. containsNode
		// keeps a route from looping back through itself.
		PriorityQueue<Route> open = new PriorityQueue<>();
		open.add(new Route(from));
		HashSet<Node> done = new HashSet<>();
		while (!open.isEmpty()) {
			Route route = open.poll();
			Node end = route.getNodeEnd();
			if (end.equals(to)) {
				return route;
			}
			if (!done.add(end)) {
				continue;
			}
			for (OneWayRoad road : end.getRoads()) {
				if (!route.containsNode(road.getNodeEnd())) {
					Route next = route.clone();
					next.addRoad(road);
					next.setTotalDistance(route.getTotalDistance() + road.getDistance());
					open.add(next);
				}
			}
		}
		return null;
	}

	private static float length(List<PointF> line) {
		float len = 0;
		for (int i = 1; i < line.size(); i++) {
			len += MapUtil.calcDistance(line.get(i - 1).x, line.get(i - 1).y, line.get(i).x, line.get(i).y);
		}
		return len;
	}

	/** steps + 1 points at equal distances along the line, each facing along its part of the line. */
	private static RoutePoint[] sample(List<PointF> line, int steps) {
		float stepLen = length(line) / steps;
		RoutePoint[] points = new RoutePoint[steps + 1];
		int seg = 1;
		float segStart = 0;
		for (int i = 0; i <= steps; i++) {
			float at = stepLen * i;
			// Advances to the segment that holds distance at, but never past the last segment, so
			// rounding at the final point can't run off the line.
			while (seg < line.size() - 1 && segStart + segLength(line, seg) < at) {
				segStart += segLength(line, seg);
				seg++;
			}
			PointF a = line.get(seg - 1);
			PointF b = line.get(seg);
			float len = segLength(line, seg);
			float t = len == 0 ? 0 : Math.min(1, (at - segStart) / len);
			RoutePoint rp = new RoutePoint();
			rp.setPointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
			// A point exactly on a corner stays on the earlier segment with t = 1, so it faces
			// along the segment it ends.
			rp.setDirection(MapUtil.calcAngle(a.x, a.y, b.x, b.y));
			points[i] = rp;
		}
		return points;
	}

	private static float segLength(List<PointF> line, int seg) {
		PointF a = line.get(seg - 1);
		PointF b = line.get(seg);
		return MapUtil.calcDistance(a.x, a.y, b.x, b.y);
	}
}
