/*
 * An RHDrawable rectangle used as a button, with a show flag and a hit test on its float bounds.
 */
package net.quanevio.banana;

public class Button extends RHDrawable {

    private boolean showButton;

    public float lastX;

    public Button(float x, float y, float zIndex, float width, float height) {
        super(x, y, zIndex, width, height);

        this.showButton = false;
        this.lastX = x;
        super.x = x;
        super.y = y;
        super.z = zIndex;
        super.width = width;
        super.height = height;
    }

    public boolean getShowButton() {
        return this.showButton;
    }

    public boolean isClicked(float clickedX, float clickedY) {
        // Bounds are half-open: with x 10 and width 20, a tap at 10 misses and one at 30 hits; y
        // is checked the same way.
        if (clickedX <= (x + width) && clickedX > x) {
            if (clickedY <= (y + height) && clickedY > y)
                return true;
        }
        return false;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    /**
     * The int getters truncate toward zero, so a width of 12.9 gives 12.
     */
    public int getWidth() {
        return (int)width;
    }

    public int getHeight() {
        return (int)height;
    }

    public int getX() {
        return (int)x;
    }

    public int getY() {
        return (int)y;
    }
}
