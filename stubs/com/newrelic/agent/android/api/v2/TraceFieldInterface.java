// Stand-in for New Relic's TraceFieldInterface: a marker for instrumented classes (no members are used).
package com.newrelic.agent.android.api.v2;

public interface TraceFieldInterface {
}
