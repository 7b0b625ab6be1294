/*
 * Draws a non-negative integer with digit tiles from one sprite. init must run first: it sets the
 * tile sheet, the digit size and a 15-slot digit buffer. showNumber and setValue split the value
 * into digits, ones first, and make the display visible. draw places digit i at x minus i times
 * the digit width, so x marks the ones digit and higher digits extend left.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

// displays an integer using digit sprites, right to left
public class NumberDisplay implements RandomSource {
    private boolean visible;
    /**
     * Indexed by digit value 0 to 9 to get the sprite frame for that digit.
     */
    public int[] tiles;
    public int digitHeight;
    public int digitSpacing;
    public int x = 0;
    public int y = 0;
    public int value = 0;
    private int digitCount = 0;
    /**
     * Holds digits ones first; it stays null until init runs.
     */
    public int[] digits = null;
    public Sprite sprite;

    public NumberDisplay() {
        visible = false;
        sprite = null;
        sprite = new Sprite();
    }

    public final void hide() {
        visible = false;
    }

    public final void show() {
        visible = true;
    }

    public final boolean init(ImageCache cache, int[] tiles, int digitWidth, int digitHeight, Entity camera) {
        sprite.setup(cache, digitWidth, digitHeight, camera);
        digitSpacing = digitWidth;
        this.digitHeight = digitHeight;
        this.tiles = tiles;
        digits = new int[15];
        return true;
    }

    public final boolean isVisible() {
        return visible;
    }

    // draw number digits at screen position (right to left)
    public void draw(Graphics g) {
        if (!visible) {
            return;
        } else {
            for (int i = 0; i < digitCount; i++) {
                sprite.position.setPosition(x - i * digitSpacing, y);
                sprite.drawFrames(g, tiles[digits[i]], 1, 0);
            }
            return;
        }
    }

    // reset display state, clear value/position/digit count
    public void reset() {
        // Visibility and the digit buffer are left as they are; with digitCount 0, draw shows
        // nothing.
        x = 0;
        y = 0;
        value = 0;
        digitCount = 0;
    }

    // location of number in physical screen units
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // show a number at position (extracts digits like setValue)
    public final void showNumber(int num, int x, int y) {
        value = num;
        this.x = x;
        this.y = y;
        visible = true;
        sprite.show();
        int digitValue = num;
        
        digitCount = 0;
        // Zero still produces one digit, so "0" is drawn. A negative value leaves digitCount at 0
        // and nothing is drawn.
        if (digitValue == 0) {
            digits[digitCount] = 0;
            digitCount++;
        } else {
            while (digitValue >= 1) {
                // Remainder by ten: 47 stores 7 and then 4, giving digitCount 2.
                digits[digitCount] = digitValue - (digitValue / 10) * 10;
                digitValue /= 10;
                digitCount++;
            }
        }
    }

    // set number value, extract each digit
    public final void setValue(int num) {
        value = num;
        visible = true;
        sprite.show();
        int digitValue = num;
        
        digitCount = 0;
        if (digitValue == 0) {
            digits[0] = 0;
            digitCount = 1;
        }
        // Zero skips this loop because 0 is below 1, so the single 0 digit is kept.
        while (digitValue >= 1) {
            digits[digitCount] = digitValue - (digitValue / 10) * 10;
            digitValue /= 10;
            digitCount++;
        }
    }

    // release digit array
    public void clearDigits() {
        digits = null;
    }
}
