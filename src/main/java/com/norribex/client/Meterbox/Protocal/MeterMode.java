/*
 * Twelve measuring modes as enum constants; ordinal() follows the order they are declared in.
 */
package com.norribex.client.Meterbox.Protocal;

/**
 * The measuring modes that a command frame can switch the meter to.
 */
public enum MeterMode {
	Single, Continuous, Area, Volume, TwoTriangle, ThreeTriangle1, ThreeTriangle2, DipDistance,
	Addition, subtraction, Timing, Stakeout
}
