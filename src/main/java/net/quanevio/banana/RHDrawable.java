/*
 * A plain holder for a drawable's x, y, z, width and height as public mutable floats, all set by
 * the constructor.
 */
package net.quanevio.banana;

/**
 * Something drawn on the game screen: a position, a z order and a size.
 */
public class RHDrawable {

    public float x;
    public float y;
    public float z;
    public float width;
    public float height;

    public RHDrawable(float x, float y, float z, float width, float height) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
    }
}
