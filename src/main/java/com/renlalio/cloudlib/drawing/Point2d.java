/*
 * A mutable 2D point with double coordinates, used for distances and equality within a tolerance.
 */
package com.renlalio.cloudlib.drawing;

public class Point2d {
	double x;	
	double y;
	
	Point2d(){
		this.x = 0;
		this.y = 0;
	}
	
	Point2d(double xx, double yy){
		this.x = xx;
		this.y = yy;
	}
	

	public Point2d(Point2d pt) {
		x = pt.x;
		y = pt.y;
	}

	void set(double nx, double ny){
		this.x = nx;
		this.y = ny;
	}
	
	/**
	 * This takes a Point2d, so it overloads rather than overrides equals(Object). Coordinates
	 * match within 0.000001.
	 */
	public boolean equals(Point2d obj) {
		return Math.abs(x - obj.x) < 0.000001 && Math.abs(y - obj.y) < 0.000001;
	}
	
	double distanceTo(Point2d pt) {
		return Math.sqrt((x - pt.x) * (x - pt.x) + (y - pt.y) * (y - pt.y));
	}

	public void set(Point2d pt) {
		this.x = pt.x;
		this.y = pt.y;
	}
}
