/*
 * Contract for sources that expose query results as a Flow.
 */
package app.billing.data;

import kotlinx.coroutines.flow.Flow;

public interface FlowQuerySource {
  Flow observe();
}
