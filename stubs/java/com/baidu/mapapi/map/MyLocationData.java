// Stand-in for Baidu map's MyLocationData: the device's fix shown on the map (stubs/).
package com.baidu.mapapi.map;

/**
 * Baidu's builder also sets satellitesNum and speed, which this one lacks.
 */
public class MyLocationData {
    public final double latitude, longitude;
    public final float accuracy, direction;

    MyLocationData(Builder b) {
        latitude = b.latitude;
        longitude = b.longitude;
        accuracy = b.accuracy;
        direction = b.direction;
    }

    public static class Builder {
        private double latitude, longitude;
        private float accuracy, direction;

        public Builder accuracy(float a) {
            accuracy = a;
            return this;
        }

        public Builder direction(float d) {
            direction = d;
            return this;
        }

        public Builder latitude(double l) {
            latitude = l;
            return this;
        }

        public Builder longitude(double l) {
            longitude = l;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
