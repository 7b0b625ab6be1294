/*
 * MIDlet entry point. The first start creates the game and loading canvases, loads the image cache
 * from one bundled PNG and starts the game; later starts only bring the game canvas back. Pause
 * and destroy are passed on to the game canvas.
 */
package Galtenix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener {
    private ImageCache assets;
    private GameCanvas canvas;
    private LoadingCanvas loadingCanvas;

    public void commandAction(Command cmd, Displayable displayable) {
        cmd.getLabel();
    }

    public void destroyApp(boolean unconditional) {
        canvas.exit();
        notifyDestroyed();
    }

    public void pauseApp() {
        canvas.setPaused(true);
    }

    public void startApp() {
        if (canvas == null) {
            GameCanvas gameCanvas = new GameCanvas(this);
            canvas = gameCanvas;

            LoadingCanvas loadingCanvas = new LoadingCanvas(this, gameCanvas);
            this.loadingCanvas = loadingCanvas;
            assets = new ImageCache();

            try {
                // An IOException here is ignored, and startup goes on.
                InputStream input = getClass().getResourceAsStream("/b2.png");
                assets.load(input);
                input.close();
            } catch (IOException e) {
            }

            gameCanvas.start(assets, loadingCanvas);
        } else {
            canvas.resume();
        }
        // Runs on both paths, so a start after pauseApp lets the game loop run again.
        canvas.setPaused(false);
    }
}
