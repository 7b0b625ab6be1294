/*
 * Shows an animated loading message on a black screen. The constructor starts a background thread
 * at once, and it idles in half-second sleeps until startLoading switches the display to this
 * canvas and sets the repainting flag. The thread then asks for a repaint every 80 ms, and each
 * paint draws one of six message frames and advances the step. stopLoading clears the flag and
 * hands the display back to the game canvas.
 */
package Galtenix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoadingCanvas extends Canvas implements Runnable {
    private int screenHeight;
    private int screenWidth;
    private int textOffsetX;
    private GameCanvas gameCanvas;
    private Display display;
    private MIDlet midlet;
    /**
     * Shared between the caller's thread and the loader thread. It alone decides whether the
     * repaint loop runs.
     */
    private boolean repainting;
    private int loadingStep;
    private Thread loaderThread;

    // store game canvas ref, grab display, spin a loader thread
    public LoadingCanvas(MIDlet midlet, GameCanvas gameCanvas) {
        screenHeight = 320;
        this.midlet = null;
        display = null;
        loaderThread = null;
        
        screenWidth = 240;
        // Text is anchored top-left (20 is TOP|LEFT), so for 240x320 it is drawn at x 75, y 160.
        textOffsetX = -45;
        loadingStep = 1;
        this.gameCanvas = gameCanvas;
        
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    // flip display to loading screen
    public final void startLoading() {
        display.setCurrent(this);
        loadingStep = 1;
        repainting = true;
    }

    // stop animation, resume the GameCanvas
    public final void stopLoading() {
        repainting = false;
        gameCanvas.resume();
    }

    // black bg, animated dots text (1..6 dot cycle)
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        if (loadingStep == 1) {
            g.drawString("\u8b80\u53d6\u4e2d.", screenWidth / 2 + textOffsetX, screenHeight / 2, 20);
        } else if (loadingStep == 2) {
            g.drawString("\u8bfb\u53d6\u4e2d..", screenWidth / 2 + textOffsetX, screenHeight / 2, 20);
        } else if (loadingStep == 3) {
            g.drawString("\u8bfb\u53d6\u4e2d...", screenWidth / 2 + textOffsetX, screenHeight / 2, 20);
        } else if (loadingStep == 4) {
            g.drawString("\u8bfb\u53d6\u4e2d... .", screenWidth / 2 + textOffsetX, screenHeight / 2, 20);
        } else if (loadingStep == 5) {
            g.drawString("\u8bfb\u53d6\u4e2d... ..", screenWidth / 2 + textOffsetX, screenHeight / 2, 20);
        } else if (loadingStep == 6) {
            g.drawString("\u8bfb\u53d6\u4e2d... ...", screenWidth / 2 + textOffsetX, screenHeight / 2, 20);
            // Step 6 wraps to 0, so the increment below starts the cycle again at 1.
            loadingStep = 0;
        }
        loadingStep++;
    }

    // sleep-wait until repainting, then call repaint until false, repeat forever
    public final void run() {
        // The loop never exits, so the thread runs for the rest of the app's life.
        while (true) {
            if (!repainting) {
                try {
                    Thread.sleep(0x000001F4);
                } catch (InterruptedException e) {
                }
            }
            while (repainting) {
                repaint();
                try {
                    Thread.sleep(0x00000050);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
