/*
 * Stand-in for the 3D renderer's scene node (com.soltador.opengllib), which cannot be had here:
 * a plain type, so that TksaApplication.onSceneLoaded(Node) compiles.
 */
package com.soltador.opengllib.spatial;

public class Node {
}
