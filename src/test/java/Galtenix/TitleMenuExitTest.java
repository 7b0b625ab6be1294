package Galtenix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The phone's pause and the menu's exit, on the MIDlet's own loop thread; exit destroys this JVM's MIDlet, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuExitTest {
    @Test
    public void a_pauseAppPausesTheLoopAndStartAppShowsTheGameAgain() throws Exception {
        GameHarness.boot();
        Displayable loader = (Displayable) GameHarness.get(GameHarness.midlet, "loadingCanvas");
        GameHarness.midlet.pauseApp();
        assertEquals(Boolean.TRUE, GameHarness.get(GameHarness.canvas, "paused"));
        GameHarness.display().setCurrent(loader); // the phone showed something else meanwhile
        assertTrue(GameHarness.shows(loader));
        GameHarness.midlet.startApp();
        boolean resumed = !((Boolean) GameHarness.get(GameHarness.canvas, "paused")).booleanValue();
        GameHarness.midlet.pauseApp(); // hand the loop back to the harness
        assertTrue(resumed);
        assertTrue(GameHarness.shows(GameHarness.canvas));
    }

    @Test
    public void b_exitItemEndsTheLoopAndDestroysTheMidlet() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        GameHarness.step(102);
        GameHarness.action(GameHarness.FIRE); // skip to the story
        for (int n = 0; n < 100 && GameHarness.get(scene, "state").equals(Byte.valueOf((byte) 1)); n++) {
            GameHarness.step(1);
            GameHarness.action(GameHarness.FIRE); // skip the story once its panel is open
        }
        GameHarness.step(60);
        GameHarness.action(GameHarness.FIRE); // open the menu
        GameHarness.step(20);
        GameHarness.action(Canvas.DOWN); // 1 -> 5
        GameHarness.action(GameHarness.FIRE);
        GameHarness.step(1);
        assertTrue(scene.isDone());
        GameHarness.midlet.startApp(); // the loop runs again, sees the scene done and exits
        for (int n = 0; n < 100 && !((Boolean) GameHarness.get(GameHarness.midlet, "destroyed")).booleanValue(); n++) {
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, GameHarness.get(GameHarness.midlet, "destroyed"));
        assertNull(GameHarness.get(GameHarness.canvas, "scene"));
    }

}
