/*
 * Tracks a combo meter: points fill a gauge of 20, each full gauge becomes a hit, and consumeHit
 * spends hits one at a time and starts a counter blink. addPoints feeds the gauge and can start a
 * fill flash. draw is called once per frame: it renders the parts, runs the blink and the flash,
 * and banks a held-back hit when the flash ends. reset moves the parts and clears animation state
 * but keeps hits and gauge points.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public final class ComboDisplay {
    /**
     * Counts flash steps of a gauge fill. -1 means no flash is running; when draw brings it to 6,
     * the flash ends and one hit is added.
     */
    private int flashFrame;

    private int blinkStep;
    public NumberDisplay hitCounter;
    public Sprite background;
    public Sprite gauge;
    public Sprite frame;
    public Sprite overlay;
    public Sprite banner;

    private boolean blinking;
    private int hits;
    private int pendingPoints;
    private int xOffset;
    private boolean flashing;

    public ComboDisplay() {
        background = null;
        gauge = null;
        frame = null;
        overlay = null;
        hitCounter = null;
        banner = null;
        flashFrame = 0x00000000;
        xOffset = 0x00000014;
        blinkStep = 0x00000000;
        
        hits = 0x00000000;
        background = new Sprite();
        gauge = new Sprite();
        frame = new Sprite();
        overlay = new Sprite();
        hitCounter = new NumberDisplay();
        banner = new Sprite();
        pendingPoints = 0;
        flashing = false;
        blinking = false;
        
        flashFrame = -1;
    }

    public final boolean hasCombo() {
        if (hits >= 1)
            return true;
        else
            return false;
    }

    // consume one combo hit and start the counter blink
    public final boolean consumeHit() {
        if (hits < 1)
            return false;
        hits--;
        blinking = true;
        blinkStep = 0x00000000;
        return true;
    }

    // total points = accumulated gauge + finished hits
    public final int getTotalPoints() {
        return pendingPoints + hits * 20;
    }

    // per-frame draw: parts, hit counter blink, gauge flash
    public final void draw(Graphics g) {
        background.draw(g);
        frame.drawTiled(g, 20, 0);
        // The counter draws its ones digit at x and higher digits to the left, so counts of 10 or
        // more sit 5 pixels further right. With xOffset 20, x is 130 for those counts and 125
        // otherwise.
        if (hits >= 10) {
            hitCounter.showNumber(hits, 150 - xOffset, 0x00000028);
        } else {
            hitCounter.showNumber(hits, 145 - xOffset, 0x00000028);
        }
        banner.draw(g);
        if (blinking) {
            // The blink hides the counter on steps 1, 4 and 7 and ends with it shown on step 10,
            // so it lasts 11 draws.
            if (blinkStep == 0x00000001 || blinkStep == 0x00000004 || blinkStep == 0x00000007) {
                hitCounter.hide();
            } else if (blinkStep == 0x0000000A) {
                hitCounter.show();
                blinking = false;
            } else {
                hitCounter.show();
            }
            blinkStep++;
        }
        hitCounter.draw(g);
        // While a flash runs, draws alternate between the highlight bar and the normal gauge.
        // flashFrame therefore advances every second draw and reaches 6 after about 12 draws.
        if (flashing && flashFrame != -1) {
            g.setColor(0x00000015, 0x000000F7, 0x000000FA);
            g.fillRect(56 - xOffset, 0x00000024, 0x0000003E, 0x00000002);
            flashing = false;
            flashFrame++;
        } else {
            gauge.drawTiled(g, pendingPoints, 0);
            flashing = true;
        }
        if (flashFrame == 0x00000006) {
            flashFrame = -1;
            hits++;
        }
        overlay.draw(g);
    }

    // clear flash and blink state, place all parts at y=40
    public final void reset() {
        flashing = false;
        flashFrame = -1;
        blinking = false;
        background.position.setPosition(54 - xOffset, 0x00000028);
        frame.position.setPosition(57 - xOffset, 0x00000028);
        gauge.position.setPosition(57 - xOffset, 0x00000028);
        overlay.position.setPosition(118 - xOffset, 0x00000028);
        banner.position.setPosition(130 - xOffset, 0x00000028);
    }

    // add points to gauge; true if the gauge filled up
    public final boolean addPoints(boolean animate, int points) {
        if (pendingPoints + points < 20) {
            pendingPoints += points;
            return false;
        } else {
            flashFrame = 0x00000000;
            flashing = true;
            pendingPoints += points;
            // Example: 15 pending plus 10 gives 25, which adds one hit and leaves 5.
            hits += pendingPoints / 20;
            pendingPoints %= 20;
            
            // With animate, the last new hit is held back until draw finishes the flash. Without
            // it, the flash is cancelled and the hits count at once.
            if (animate)
                hits--;
            else
                flashFrame = -1;
            return true;
        }
    }
}
