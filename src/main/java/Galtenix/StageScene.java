/*
 * A pickup object that draws and steps an attached popup animation only while it is visible. load
 * sets up the animation with the type 16 settings. spawn places the object, rolls a type, applies
 * that type's frames, script and open size, then shows the object and restarts the animation.
 * collidesWith checks whether another entity is within 10 units on both X and Y.
 */
package Galtenix;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import game.battle.PopupScene;
import util.RandomRoller;

// object with a randomly chosen type, a proximity check and an attached animation
public final class StageScene extends AnimSprite implements RandomSource {
    /**
     * Rolls the pickup type in spawn, using the Random passed by the caller.
     */
    private RandomRoller rng = new RandomRoller();
    /**
     * Set to 16 by load; after spawn it is 16, 21 or 22.
     */
    private int pickupType;
    /**
     * The animation that is drawn and stepped in place of the base sprite; it is null after
     * release.
     */
    private PopupScene item = new PopupScene();

    public final int getPickupType() {
        return pickupType;
    }

    /**
     * The hit box is an inclusive 21x21 square: dx and dy must both lie in -10..10, so dx 10 with
     * dy -10 still counts.
     */
    public final boolean collidesWith(Entity other, int rangeZ) {
        int dx = other.getX() - position.getX();
        int dy;

        if ((dy = other.getY() - position.getY()) >= -10 && dy <= 10) {
            if (dx >= -10 && dx <= 10) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean load(ImageCache cache, Entity camera) {

        pickupType = 16;
        
        int[] tiles_layer0 = {1, 2, 3};
        int[] tiles_layer1 = {199};
        int[] tiles_layer2 = {5, 127, 128, 129, 156};
        // Uses the same frame list, three script entries and open size that spawn applies for type
        // 16.
        item.start((byte)16, cache, tiles_layer2, 40, 30, tiles_layer1, 30, 6, camera);
        item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
        item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
        item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
        
        item.openWidth = 19;
        item.openHeight = 15;
        return true;
    }

    /**
     * Only the attached animation is drawn, and nothing is drawn while the object is hidden.
     */
    public final void draw(Graphics g) {
        if (!super.isVisible()) {
            return;
        } else {
            item.draw(g);
            return;
        }
    }

    /**
     * Hidden after the base reset, so the object stays invisible until the next spawn shows it.
     */
    public final void reset() {
        super.reset();
        super.hide();
    }

    public final boolean setAction(byte value) {
        if (!super.setAction(value)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * After this the animation reference is null, so spawn must not be called again, since it uses
     * the animation directly.
     */
    public final void release() {
        super.release();
        item.release();
        item = null;
    }

    /**
     * Advances the animation by tick only while the object is visible; the base sprite itself is
     * not moved here.
     */
    public final void step(int tick) {
        if (!super.isVisible()) {
            return;
        } else {
            item.move(tick);
            return;
        }
    }

    public final void spawn(Random rnd, int x, int y) {
        position.setPosition(x, y);
        // The object's own position, which collidesWith reads, and the animation both move to the
        // spawn point.
        item.position.setPosition(x, y);

        // A nonzero first roll keeps type 16. A zero leads to a second roll, where 0 gives 21 and
        // anything else gives 22.
        if (rng.nextByte(rnd, 0, 4) != 0) {
            pickupType = 16;
        } else {
            pickupType = rng.nextByte(rnd, 0, 2);
            if (pickupType == 0) {
                pickupType = 21;
            } else {
                pickupType = 22;
            }
        }
        int[] tiles_layer0 = {1, 2, 3};
        int[] tiles_layer1 = {199};
        int[] tiles_layer2;
        // Each case sets the frame id list, the same three script entries, and that type's open
        // width and height.
        switch (pickupType) {
            case 16:
                tiles_layer2 = new int[]{5, 127, 128, 129, 156};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
                item.openWidth = 19;
                item.openHeight = 15;
                break;

            case 17:
                tiles_layer2 = new int[]{5, 127, 128, 129, 161};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                item.openWidth = 19;
                item.openHeight = 15;
                break;

            case 18:
                tiles_layer2 = new int[]{6, 127, 128, 129, 157};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
                
                item.openWidth = 34;
                item.openHeight = 14;
                break;

            case 19:
                tiles_layer2 = new int[]{6, 127, 128, 129, 158};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                item.openWidth = 22;
                item.openHeight = 15;
                break;

            case 20:
                tiles_layer2 = new int[]{6, 127, 128, 129, 159};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                item.openWidth = 15;
                item.openHeight = 19;
                break;

            case 21:
                tiles_layer2 = new int[]{6, 127, 128, 129, 163};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
                
                item.openWidth = 24;
                item.openHeight = 20;
                break;

            case 22:
                tiles_layer2 = new int[]{6, 127, 128, 129, 162};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                item.openWidth = 22;
                item.openHeight = 13;
                break;

            case 23:
                tiles_layer2 = new int[]{6, 127, 128, 129, 160};
                item.setFrameIds(tiles_layer2);
                item.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                item.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                item.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                item.openWidth = 11;
                item.openHeight = 10;
                break;
        }
        // Shown only after the type setup is done. The animation is then reset and its position
        // given animation id 83.
        show();
        item.reset();
        item.position.setAnimationId((byte)83);
    }
}
