// Stand-in for the Baidu Map SDK's TransitRouteLine (no registry serves the SDK): one public
// transport route and its steps, each walking, bus or subway.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

    TransitRouteLine(LatLng starting, LatLng terminal, int distance, int duration, List<TransitStep> steps) {
        super(starting, terminal, distance, duration, steps);
    }

    public static class TransitStep extends RouteStep {

        public enum TransitRouteStepType {
            WAKLING,
            BUSLINE,
            SUBWAY
        }

        private final TransitRouteStepType stepType;

        TransitStep(String instructions, TransitRouteStepType stepType) {
            super(instructions);
            this.stepType = stepType;
        }

        public TransitRouteStepType getStepType() {
            return stepType;
        }
    }
}
