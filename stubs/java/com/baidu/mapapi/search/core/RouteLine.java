// Stand-in for the Baidu Map SDK's route lines (no registry serves the SDK): a route from a start to
// an end point, its length in metres, its time in seconds and its steps.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine<T extends RouteStep> {

    private final LatLng starting;
    private final LatLng terminal;
    private final int distance;
    private final int duration;
    private final List<T> steps;

    protected RouteLine(LatLng starting, LatLng terminal, int distance, int duration, List<T> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public LatLng getStarting() {
        return starting;
    }

    public LatLng getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<T> getAllStep() {
        return steps;
    }
}
