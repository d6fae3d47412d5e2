// Stand-in for the ad network's AdSize: a width and a height, where FULL_WIDTH and AUTO_HEIGHT
// ask for the container's width and the content's height.
package com.google.android.gms.ads;

public class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
