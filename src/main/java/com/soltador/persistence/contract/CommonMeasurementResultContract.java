package com.soltador.persistence.contract;

/**
 * Base of the results table contract; the subclass declares the full column list.
 */
public class CommonMeasurementResultContract {
}
