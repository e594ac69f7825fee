package com.soltador.common.measurement.listener;

/**
 * Marker for the receivers of a measurement manager's results; each app narrows it to its own
 * listener type.
 */
public interface ICalculationsListener {
}
