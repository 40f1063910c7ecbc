package com.jalvotra.point.state;

/**
 * How SkylineEventTracker sends an event's parameters (see its track).
 */
public enum SkylineMode {
  Transform, None, Jsonify
}
