/*
 * Mutable pair of float coordinates with public fields. They are set in the constructor and can be
 * changed freely afterwards.
 */
package com.dravaren.basesdk.service.loc.impl.alg;

public class Point2f {
  public float x;
  public float y;

  public Point2f(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
