// Stand-in for the Baidu Map SDK's WalkingRouteLine (no registry serves the SDK): one walking route and
// its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(LatLng starting, LatLng terminal, int distance, int duration, List<WalkingStep> steps) {
        super(starting, terminal, distance, duration, steps);
    }

    public static class WalkingStep extends RouteStep {

        WalkingStep(String instructions) {
            super(instructions);
        }
    }
}
