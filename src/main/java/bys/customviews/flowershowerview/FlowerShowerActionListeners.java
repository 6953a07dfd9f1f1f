/*
 * Declares one callback, onAllFallen, for flower shower listeners.
 */
package bys.customviews.flowershowerview;

public interface FlowerShowerActionListeners {
	abstract void onAllFallen();
}
