// Stand-in for the Baidu Map SDK's route steps (no registry serves the SDK): one leg of a route and
// its instruction text.
package com.baidu.mapapi.search.core;

public class RouteStep {

    private final String instructions;

    protected RouteStep(String instructions) {
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }
}
