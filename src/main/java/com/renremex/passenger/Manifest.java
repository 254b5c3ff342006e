/*
 * Holds the app's permission name strings as constants in a nested permission class.
 */
package com.renremex.passenger;

public final class Manifest {
  
public static final class permission {
    public static final String MAPS_RECEIVE="com.renremex.passenger.googlemapsv2.permission.MAPS_RECEIVE";
    public static final String C2D_MESSAGE="com.renremex.passenger.permission.C2D_MESSAGE";
  }
  
}
