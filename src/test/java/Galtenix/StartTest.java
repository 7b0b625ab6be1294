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
        Object font = GameHarness.get(GameHarness.get(scene, "textRenderer"), "font");
        assertEquals(274, GameHarness.get(font, "count")); // the glyphs of font_b2.png
        Object intro = GameHarness.get(scene, "introScene");
        Object music = GameHarness.get(scene, "music");
        GameHarness.action(GameHarness.FIRE); // the logos take no key
        GameHarness.step(51);
        assertEquals(1, GameHarness.get(intro, "state")); // second logo
        assertNull(GameHarness.get(music, "currentPlayer"));
        GameHarness.step(51);
        assertEquals(2, GameHarness.get(intro, "state")); // title art
        assertNotNull(GameHarness.get(music, "currentPlayer")); // head.mid
        GameHarness.step(110);
        assertEquals(218, GameHarness.get(intro, "blinkFrame")); // the villain blinked
        GameHarness.action(GameHarness.FIRE);
        GameHarness.step(3);
        assertEquals(6, GameHarness.get(intro, "state"));
        for (int n = 0; n < 1000 && !((Boolean) GameHarness.get(intro, "ready")).booleanValue(); n++) {
            GameHarness.step(1);
        }
        assertEquals(7, GameHarness.get(intro, "index")); // all seven story lines, then the title
        assertEquals(Byte.valueOf((byte) 2), GameHarness.get(scene, "state"));
    }
}
