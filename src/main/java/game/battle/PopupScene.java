/*
 * Runs a popup actor that opens when a target comes near. While the popup is untriggered, checkHit
 * switches it to action 0 and animation 80 once the target is close enough. updateFrame then plays
 * action 84 at size 34×29 and, on the next call, moves to animation 83. The call after that
 * resizes the popup to openWidth by openHeight, plays action 81 and sets both the triggered and
 * ended flags. Actions 0, 84 and 81 take their frame ranges from the script table filled by
 * setScriptEntry.
 */
package game.battle;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.RandomSource;

import javax.microedition.lcdui.Graphics;

public final class PopupScene extends Character implements RandomSource {

    /**
     * Blocks checkHit once set, either by opening or by stun; reset leaves it as is, and only
     * clearStun clears it.
     */
    private boolean triggered = false;
    /**
     * Rows 0, 1 and 2 hold from index, to index, speed and loop mode for actions 0, 84 and 81.
     */
    private byte[][] script;
    private int[] frameIds;
    /**
     * Horizontal trigger distance in pixels, with the bound itself excluded.
     */
    private int triggerRange = 60;
    private boolean ended;
    /**
     * Size applied when the popup opens; if left unset it is 0 by 0.
     */
    public int openHeight;
    public int openWidth;

    public PopupScene() {
        script = new byte[3][5];
    }

    public final void stun() {
        this.triggered = true;
    }

    final boolean getStunned() {
        return this.triggered;
    }

    public final void clearStun() {
        this.triggered = false;
    }

    public final void setFrameIds(int[] frameIds) {
        this.frameIds = frameIds;
    }

    public final void checkHit(Entity target) {
        // e.g. a target 59 px away and 10 px below triggers, while one 60 px away or 11 px below
        // does not.
        if (!this.triggered) {
            int dx = target.getX() - position.getX();
            int dy = target.getY() - position.getY();
            if (dy < -10 || dy > 10) {
                return;
            }
            if (dx < triggerRange && dx > -triggerRange) {
                setAction((byte) 0);
                position.setAnimationId((byte) 80);
            }
        }
    }

    /**
     * Keeps the frame ids for playPath and reports whether the base sprites loaded.
     */
    public final boolean start(byte id, ImageCache imgCache, int[] frameIds, int frameW, int frameH, int[] animMap, int animW, int animH, Entity camera) {
        this.frameIds = frameIds;
        if (!(super.loadSprites(id, imgCache, frameIds, frameW, frameH, animMap, animW, animH, camera))) {
            return false;
        }
        return true;
    }

    public final boolean isEnded() {
        return this.ended;
    }

    public final void updateFrame() {
        byte anim = position.getAnimationId();
        byte frame = position.frame;

        if (anim == 80) {
            if (frame != 0) {
                // The second call after triggering clears the step flag and moves to animation 83,
                // whose branch runs on the following call.
                if (frame == 1) {
                    position.frame = 0;
                    position.setAnimationId((byte) 83);
                }
                return;
            }
            // First pass, with the step flag at 0: play action 84 at the closed size and set the
            // flag.
            setSize(34, 29);
            setAction((byte) 84);
            position.frame = 1;
        } else if (anim == 83) {
            triggered = true;
            setSize(openWidth, openHeight);
            setAction((byte) 81);
            ended = true;
        } else if (anim == 84) {
            if (super.getPlayMode() == 3) {
                super.hide();
            }
        }
    }

    public final void draw(Graphics g) {
        if (!(super.isVisible())) {
            return;
        }

        super.draw(g);

    }

    public final void reset() {
        super.reset();
        super.enable();
        ended = false;
    }

    /**
     * Values are narrowed to byte, so indexes or speeds above 127 wrap to negative numbers; other
     * ids are ignored.
     */
    public final void setScriptEntry(byte animId, int fromIdx, int toIdx, int speed, byte loopMode) {
        if (animId == 0) {
            script[0][0] = (byte) fromIdx;
            script[0][1] = (byte) toIdx;
            script[0][2] = (byte) speed;
            script[0][3] = loopMode;
        } else if (animId == 84) {
            script[1][0] = (byte) fromIdx;
            script[1][1] = (byte) toIdx;
            script[1][2] = (byte) speed;
            script[1][3] = loopMode;
        } else if (animId == 81) {
            script[2][0] = (byte) fromIdx;
            script[2][1] = (byte) toIdx;
            script[2][2] = (byte) speed;
            script[2][3] = loopMode;
        }
    }

    /**
     * Reverse ranges walk down from fromIdx: from 5 to 2 yields frameIds[5], [4], [3], [2].
     */
    private void playPath(int fromIdx, int toIdx, int speed, byte loopMode) {
        int[] path;
        if (toIdx < fromIdx) {
            int count = fromIdx - toIdx + 1;
            path = new int[count];
            for (int i = 0; i < count; i++) {
                path[i] = this.frameIds[fromIdx - i];
            }
        } else {
            int count = toIdx - fromIdx + 1;
            path = new int[count];
            for (int i = 0; i < count; i++) {
                path[i] = this.frameIds[fromIdx + i];
            }
        }
        super.setFrames(path, speed, loopMode);
    }

    /**
     * Actions other than 0, 84 and 81 pass through to the base class without changing frames.
     */
    public final boolean setAction(byte id) {
        if (!(super.setAction(id))) {
            return false;
        }

        if (super.getAction() == 0) {
            playPath(this.script[0][0], this.script[0][1], this.script[0][2], this.script[0][3]);
        } else if (super.getAction() == 84) {
            playPath(this.script[1][0], this.script[1][1], this.script[1][2], this.script[1][3]);
        } else if (super.getAction() == 81) {
            playPath(this.script[2][0], this.script[2][1], this.script[2][2], this.script[2][3]);
        }

        return true;
    }

    public final void release() {
        super.release();
    }

    public final void move(int delta) {
        if (!(super.isVisible())) {
            return;
        }

        super.move(delta);
    }
}
