package com.soltador.calculation;

/**
 * Result of a shaft alignment calculation. The values app has none.
 */
public interface ICalculation {
}
