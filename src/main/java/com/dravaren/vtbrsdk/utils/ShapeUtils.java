/*
 * Geometry helpers for finger-audio shapes. isRect is true unless both shapes share the same x and
 * y, and the distance helper gives the absolute difference along one axis.
 */
package com.dravaren.vtbrsdk.utils;

import com.dravaren.vtbrsdk.model.audio.FingerAudioBean;

public class ShapeUtils {
    public static boolean isRect(FingerAudioBean.Shape shape1, FingerAudioBean.Shape shape2) {
        return ! (shape1.getX() == shape2.getX() && shape1.getY() == shape2.getY());
    }

    public static float calDistanceFromPoint(float point1, float point2) {
        return Math.abs(point1 - point2);
    }


}
