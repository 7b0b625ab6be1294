package Galtenix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the game thread and runs the update/paint handshake with the scene.
 */
public final class GameCanvas extends Canvas implements RandomSource, Runnable {
    private Display display;
    private SceneController2 scene;
    private MIDlet midlet;
    private boolean paused;
    private int comboTimer;
    private int state;
    private long frameDelay;
    private int lastKey;
    private int maxComboTicks;

    public GameCanvas(MIDlet midlet) {
        this.midlet = null;
        display = null;
        maxComboTicks = 15;
        lastKey = 0;
        comboTimer = 0;
        paused = false;
        
        state = 0;
        // 33 ms sleep per loop, so a frame takes at least 33 ms plus the update time.
        frameDelay = 0x21L;
        super.setTitle("");
        super.setFullScreenMode(true);
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        state = 0;
    }

    // stop the game: set state idle, release scene, notify MIDlet
    public final void exit() {
        state = 0;
        if (scene != null) {
            scene = null;
        }
        midlet.notifyDestroyed();
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    // launch: set Display, build SceneController2, boot update thread
    public final void start(ImageCache images, LoadingCanvas loader) {
        display.setCurrent(this);
        scene = new SceneController2(loader);
        // If the scene fails to start, state stays 0 and no game thread is created.
        if (!scene.start(images)) {
            return;
        }
        state = 1;
        Thread gameThread = new Thread(this);
        gameThread.setPriority(Thread.MAX_PRIORITY);
        gameThread.start();
        scene.dirty = true;
        scene.finished = false;
    }

    // bring canvas back to screen (for re-open after pause)
    public final void resume() {
        display.setCurrent(this);
        lastKey = 0;
    }

    // key down: convert to game action, call scene.onKeyDown, advance combo
    public final void keyPressed(int keyCode) {
        int action = keyCode;
        // Negative key codes are mapped to game actions. Non-negative codes are passed through
        // unchanged.
        if (keyCode < 0) {
            action = super.getGameAction(keyCode);
        }
        // A repeated press of the same action without a release is ignored, so holding a key fires
        // once.
        if (action != lastKey) {
            scene.onKeyDown(action);
            // Any value above 0 starts the combo window counted down in run().
            comboTimer++;
        }
        lastKey = action;
    }

    // key up: convert, call scene.onKeyUp, clear lastKey
    public final void keyReleased(int keyCode) {
        int action = keyCode;
        if (keyCode < 0) {
            action = super.getGameAction(keyCode);
        }
        scene.onKeyUp(action);
        lastKey = 0;
    }

    // paint: black fill then scene.render, set dirty on/off per frame
    public final void paint(Graphics g) {
        if (this.scene == null) {
            return;
        }
        // Paints only a frame that run() has finished updating.
        if (!this.scene.finished) {
            return;
        }
        // dirty stays false during painting, which stops run() from stepping the scene until the
        // frame is drawn.
        this.scene.dirty = false;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 370);
        if (!this.scene.isDone()) {
            this.scene.render(g);
        }
        this.scene.dirty = true;
    }

    // main loop: skip while paused, stop when the scene is done, step scene,
    // advance combo timer, repaint, sleep frameDelay.
    public final void run() {
        while (state == 1) {
            // Polls the pause flag every 100 ms without touching the scene.
            if (paused) {
                try {
                    Thread.sleep(100L);
                    continue;
                } catch (InterruptedException e) {
                    continue;
                }
            }
            System.currentTimeMillis();
            if (this.scene.isDone()) {
                break;
            }
            // step only once the previous frame has been painted
            if (this.scene.dirty) {
                // Clearing finished makes paint() skip the scene while it is mid-update.
                this.scene.finished = false;
                if (!this.scene.isDone()) {
                    // Counts frames only after a key press. Once the counter passes maxComboTicks
                    // (15), it returns to 0.
                    if (comboTimer > 0) {
                        comboTimer++;
                        if (comboTimer > maxComboTicks) {
                            comboTimer = 0;
                        }
                    }
                    this.scene.update(1);
                }
                this.scene.finished = true;
                repaint();
            }
            System.currentTimeMillis();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
        // The loop ends when state leaves 1 or the scene reports done. Either way the MIDlet is
        // destroyed.
        exit();
    }
}
