package Galtenix;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import game.battle.PopupScene;
import util.RandomRoller;

// object with a randomly chosen type, a proximity check and an attached animation
public final class StageScene extends AnimSprite implements RandomSource {
    private RandomRoller rng = new RandomRoller();
    private int pickupType;
    private PopupScene enemies = new PopupScene();

    public final int getPickupType() {
        return pickupType;
    }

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
        enemies.start((byte)16, cache, tiles_layer2, 40, 30, tiles_layer1, 30, 6, camera);
        enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
        enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
        enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
        
        enemies.openWidth = 19;
        enemies.openHeight = 15;
        return true;
    }

    public final void draw(Graphics g) {
        if (!super.isVisible()) {
            return;
        } else {
            enemies.draw(g);
            return;
        }
    }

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

    public final void release() {
        super.release();
        enemies.release();
        enemies = null;
    }

    public final void step(int tick) {
        if (!super.isVisible()) {
            return;
        } else {
            enemies.move(tick);
            return;
        }
    }

    public final void spawn(Random rnd, int x, int y) {
        position.setPosition(x, y);
        enemies.position.setPosition(x, y);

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
        switch (pickupType) {
            case 16:
                tiles_layer2 = new int[]{5, 127, 128, 129, 156};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
                enemies.openWidth = 19;
                enemies.openHeight = 15;
                break;

            case 17:
                tiles_layer2 = new int[]{5, 127, 128, 129, 161};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                enemies.openWidth = 19;
                enemies.openHeight = 15;
                break;

            case 18:
                tiles_layer2 = new int[]{6, 127, 128, 129, 157};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
                
                enemies.openWidth = 34;
                enemies.openHeight = 14;
                break;

            case 19:
                tiles_layer2 = new int[]{6, 127, 128, 129, 158};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                enemies.openWidth = 22;
                enemies.openHeight = 15;
                break;

            case 20:
                tiles_layer2 = new int[]{6, 127, 128, 129, 159};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                enemies.openWidth = 15;
                enemies.openHeight = 19;
                break;

            case 21:
                tiles_layer2 = new int[]{6, 127, 128, 129, 163};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);
                
                enemies.openWidth = 24;
                enemies.openHeight = 20;
                break;

            case 22:
                tiles_layer2 = new int[]{6, 127, 128, 129, 162};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                enemies.openWidth = 22;
                enemies.openHeight = 13;
                break;

            case 23:
                tiles_layer2 = new int[]{6, 127, 128, 129, 160};
                enemies.setFrameIds(tiles_layer2);
                enemies.setScriptEntry((byte)0x00, 0, 0, 4, (byte)2);
                enemies.setScriptEntry((byte)0x54, 1, 3, 4, (byte)1);
                enemies.setScriptEntry((byte)0x51, 4, 4, 1, (byte)2);

                enemies.openWidth = 11;
                enemies.openHeight = 10;
                break;
        }
        show();
        enemies.reset();
        enemies.position.setAnimationId((byte)83);
    }
}
