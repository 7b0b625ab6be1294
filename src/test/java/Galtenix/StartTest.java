package Galtenix;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startLoadsAssetsFontAndRunsTheIntro() throws Exception {
        GameHarness.boot();
        assertSame(GameHarness.canvas, GameHarness.display().getCurrent());
        SceneController2 scene = GameHarness.newGame();
        assertNotNull(GameHarness.assets.getImage(219));
        Object intro = GameHarness.get(scene, "titleScene");
        GameHarness.step(102);
        assertEquals(2, GameHarness.get(intro, "state"));
        GameHarness.action(GameHarness.FIRE);
        GameHarness.step(3);
        assertEquals(6, GameHarness.get(intro, "state"));
    }
}
