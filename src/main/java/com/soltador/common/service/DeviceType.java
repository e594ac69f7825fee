package com.soltador.common.service;

/**
 * The two measuring units: the stationary (S) and the movable (M) one.
 */
public enum DeviceType {
	STATIONARY, MOVABLE
}
