/*
 * Draws a number digit by digit from tiles and animates each change. addScore snapshots the
 * current digits and updates the value, and the next four draw calls move every changed digit into
 * place while unchanged digits stay still. The value, digit array, tiles, sprite and placement
 * come from NumberDisplay, so init must run before drawing.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public final class ScoreDisplay extends NumberDisplay implements RandomSource
{
    /**
     * Snapshots of 15 entries, the length addScore copies, so the inherited digit array must hold
     * at least 15.
     */
    private int[] oldDigits;
    private int[] newDigits;
    private boolean animating;
    private int digitCount;
    private int animStep;

    public ScoreDisplay()
    {
        this.oldDigits = null;
        this.newDigits = null;
        this.value = 0;
        this.animStep = 0;
        this.animating = false;
        this.oldDigits = new int[15];
        this.newDigits = new int[15];
    }

    public final void addScore(int points)
    {
        System.arraycopy(this.digits, 0, this.oldDigits, 0, 15);
        this.value += points;
        this.setValue(this.value);
        // This shares the inherited array rather than copying it, so later changes to the digits
        // show up in newDigits too.
        this.newDigits = this.digits;
        this.animating = true;
        this.animStep = 0;
    }

    public final boolean init(ImageCache cache, int[] digitTiles, int digitCount, int width, int height, Entity owner)
    {
        this.digitCount = digitCount;
        super.init(cache, digitTiles, width, height, null);
        return true;
    }

    public final void draw(Graphics graphics)
    {
        if (!super.isVisible()) return;
        if (this.animating)
        {
            // Changed digits roll in over four frames
            int index;
            // Index 0 is drawn at x and each higher index one spacing further left, so index 0 is
            // the rightmost digit.
            for (index = 0; index < this.digitCount; ++index)
            {
                if (this.oldDigits[index] != this.newDigits[index])
                {
                    // Step 0 shows the old digit half a digit height above and the new one half
                    // below; steps 1 and 2 draw only the new digit, half then a quarter height
                    // low, and step 3 sets it at rest and ends the animation.
                    if (this.animStep == 0)
                    {
                        this.sprite.position.setPosition(this.x - (index * this.digitSpacing), this.y - (this.digitHeight / 2));
                        this.sprite.drawFrames(graphics, this.tiles[this.oldDigits[index]], 1, 0);
                        this.sprite.position.setPosition(this.x - (index * this.digitSpacing), this.y + (this.digitHeight / 2));
                        this.sprite.drawFrames(graphics, this.tiles[this.newDigits[index]], 1, 0);
                        continue;
                    }

                    if (this.animStep == 1)
                    {
                        this.sprite.position.setPosition(this.x - (index * this.digitSpacing), this.y + (this.digitHeight / 2));
                        this.sprite.drawFrames(graphics, this.tiles[this.newDigits[index]], 1, 0);
                        continue;
                    }

                    if (this.animStep == 2)
                    {
                        this.sprite.position.setPosition(this.x - (index * this.digitSpacing), this.y + (this.digitHeight / 4));
                        this.sprite.drawFrames(graphics, this.tiles[this.newDigits[index]], 1, 0);
                        continue;
                    }

                    if (this.animStep != 3) continue;
                    this.sprite.position.setPosition(this.x - (index * this.digitSpacing), this.y);
                    this.sprite.drawFrames(graphics, this.tiles[this.newDigits[index]], 1, 0);
                    this.animating = false;
                    continue;
                }

                this.sprite.position.setPosition(this.x - (index * this.digitSpacing), this.y);
                this.sprite.drawFrames(graphics, this.tiles[this.newDigits[index]], 1, 0);
            }

            ++this.animStep;
            return;
        }

        int index;
        for (index = 0; index < this.digitCount; ++index)
        {
            this.sprite.position.setPosition(this.x - (index * this.digitSpacing), this.y);
            this.sprite.drawFrames(graphics, this.tiles[this.digits[index]], 1, 0);
        }
    }

    public final void reset()
    {
        super.reset();
    }

    public final void clearDigits()
    {
        super.clearDigits();
    }
}
