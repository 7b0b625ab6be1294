package Galtenix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.TitleScreen;

/** From the end of the intro to the title menu and each of its five items. */
public class TitleMenuTest {
    @Test
    public void titleSlidesInBlinksThePromptAndTheFirstKeyOpensTheMenu() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        TitleScreen title = toTitle(scene);
        Object header = GameHarness.get(GameHarness.get(title, "header"), "position");
        Object footer = GameHarness.get(GameHarness.get(title, "footer"), "position");
        assertEquals(Integer.valueOf(-25), GameHarness.get(header, "y"));
        assertEquals(Integer.valueOf(540), GameHarness.get(footer, "y"));
        GameHarness.step(60);
        assertEquals(Integer.valueOf(247), GameHarness.get(header, "y"));
        assertEquals(Integer.valueOf(234), GameHarness.get(footer, "y"));
        int shown = 0;
        for (int i = 0; i < 10; i++) {
            shown += promptPixels(scene) > 0 ? 1 : 0;
        }
        assertEquals(4, shown); // "Press Any Key!" on 4 frames of 10
        assertEquals(Integer.valueOf(3), GameHarness.get(title, "state"));
        GameHarness.key(Canvas.KEY_POUND);
        GameHarness.step(20);
        assertEquals(Integer.valueOf(6), GameHarness.get(title, "state"));
        assertEquals(0, promptPixels(scene));
        Object best = GameHarness.get(title, "bestScoreDisplay");
        assertEquals(Integer.valueOf(0), GameHarness.get(best, "value")); // no PlayerResult yet
        assertEquals(Boolean.TRUE, GameHarness.get(best, "visible"));
    }

    @Test
    public void theTitleShowsTheBestResultOfPlayerResult() throws Exception {
        GameHarness.newGame();
        GameHarness.writeRecord("PlayerResult", new int[] {1234});
        SceneController2 scene = new SceneController2((LoadingCanvas) GameHarness.get(GameHarness.midlet, "loadingCanvas"));
        assertTrue(scene.start(GameHarness.assets));
        assertEquals(Integer.valueOf(1234), GameHarness.get(GameHarness.get(GameHarness.get(scene, "titleMenu"), "bestScoreDisplay"), "value"));
    }

    @Test
    public void menuKeysStepThroughTheFiveItemsAndWrap() throws Exception {
        TitleScreen title = openMenu(GameHarness.newGame());
        int[] up = {Canvas.UP, Canvas.LEFT, Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.UP};
        int[] down = {Canvas.DOWN, Canvas.RIGHT, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.DOWN};
        StringBuilder seen = new StringBuilder().append(title.selection);
        for (int i = 0; i < up.length; i++) {
            press(up[i]);
            seen.append(title.selection);
        }
        for (int i = 0; i < down.length; i++) {
            press(down[i]);
            seen.append(title.selection);
        }
        assertEquals("12345154321", seen.toString());
    }

    @Test
    public void eachMenuLabelIsDrawnWholeFromTheFont() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        TitleScreen title = openMenu(scene);
        Entity glyph = (Entity) GameHarness.get(GameHarness.get(GameHarness.get(title, "textRenderer"), "sprite"), "position");
        for (int item = 1; item <= 5; item++) {
            scene.render(Image.createImage(240, 320).getGraphics());
            // the last glyph of a 4-character label, or of the 5 of "音樂（開）", 13 pixels a glyph from x 100
            assertEquals("item " + item, item == 4 ? 152 : 139, glyph.getX());
            GameHarness.action(Canvas.UP);
        }
    }

    @Test
    public void newGameStartsStageOneWithDefaultStatsBehindTheLoadingScreen() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        openMenu(scene);
        int fire = GameHarness.canvas.getKeyCode(GameHarness.FIRE);
        GameHarness.hold(fire); // released on the loading screen: the game canvas never sees it
        assertTrue(loaderShownDuringStep());
        assertTrue(GameHarness.shows(GameHarness.canvas));
        assertEquals(Byte.valueOf((byte) 4), GameHarness.get(scene, "state"));
        assertArrayEquals(new int[] {60, 0, 0, 0, 4, 0, 1}, (int[]) GameHarness.get(scene, "stats"));
        assertEquals(1, stage(scene));
        GameHarness.step(5);
        assertEquals(Byte.valueOf((byte) 4), GameHarness.get(scene, "state"));

        Object chapter = GameHarness.get(GameHarness.get(GameHarness.get(scene, "stageScene"), "world"), "effects");
        for (int i = 0; i < 600 && !Boolean.TRUE.equals(GameHarness.get(chapter, "awaitingChoice")); i++) {
            GameHarness.step(1);
        }
        GameHarness.key(fire); // one press of the same key answers the save prompt
        assertFalse(Boolean.TRUE.equals(GameHarness.get(chapter, "awaitingChoice")));
        GameHarness.step(1);
        assertArrayEquals(new int[] {60, 0, 0, 0, 4, 0, 1}, GameHarness.readRecord("playerData", 7));
    }

    @Test
    public void continueStartsTheSavedStageWithFullHealth() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        GameHarness.writeRecord("playerData", new int[] {12, 3, 0, 450, 2, 7, 3});
        openMenu(scene);
        GameHarness.action(Canvas.UP);
        GameHarness.key(Canvas.KEY_NUM5);
        assertTrue(loaderShownDuringStep());
        assertEquals(Byte.valueOf((byte) 4), GameHarness.get(scene, "state"));
        assertArrayEquals(new int[] {60, 3, 0, 450, 2, 7, 3}, (int[]) GameHarness.get(scene, "stats"));
        assertEquals(3, stage(scene));
    }

    @Test
    public void continueWithoutASaveStartsANewGame() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        openMenu(scene);
        GameHarness.action(Canvas.UP);
        GameHarness.action(GameHarness.FIRE);
        assertTrue(loaderShownDuringStep());
        assertArrayEquals(new int[] {60, 0, 0, 0, 4, 0, 1}, (int[]) GameHarness.get(scene, "stats"));
        assertEquals(1, stage(scene));
    }

    @Test
    public void helpPageShowsWhileItsItemIsSelected() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        TitleScreen title = openMenu(scene);
        GameHarness.key(Canvas.KEY_NUM2);
        GameHarness.key(Canvas.KEY_NUM2);
        assertEquals(0x1B2429, pixel(scene, 0, 0)); // the help page's backdrop
        GameHarness.action(GameHarness.FIRE);
        GameHarness.step(1);
        assertFalse(title.isFinished());
        assertEquals(Byte.valueOf((byte) 2), GameHarness.get(scene, "state"));
        GameHarness.key(Canvas.KEY_NUM2);
        assertEquals(0x000000, pixel(scene, 0, 0));
    }

    @Test
    public void musicItemStopsAndResumesTheTitleTheme() throws Exception {
        SceneController2 scene = GameHarness.newGame();
        TitleScreen title = openMenu(scene);
        MusicPlayer music = (MusicPlayer) GameHarness.get(scene, "music");
        GameHarness.action(Canvas.DOWN);
        GameHarness.action(Canvas.DOWN); // item 4
        GameHarness.action(GameHarness.FIRE);
        assertEquals(Boolean.FALSE, GameHarness.get(title, "musicEnabled")); // label "音樂（關）"
        assertTrue(music.stopped());
        assertNull(GameHarness.get(music, "currentPlayer"));
        GameHarness.key(Canvas.KEY_NUM5);
        assertEquals(Boolean.TRUE, GameHarness.get(title, "musicEnabled")); // label "音樂（開）"
        assertFalse(music.stopped());
        assertNotNull(GameHarness.get(music, "currentPlayer")); // head.mid again
        GameHarness.step(1);
        assertFalse(title.isFinished());
    }

    /** Steps through the intro, skipping the villain and the story, until the title is on. */
    private static TitleScreen toTitle(SceneController2 scene) throws Exception {
        GameHarness.step(102);
        GameHarness.action(GameHarness.FIRE);
        for (int n = 0; n < 100 && Byte.valueOf((byte) 1).equals(GameHarness.get(scene, "state")); n++) {
            GameHarness.step(1);
            GameHarness.action(GameHarness.FIRE);
        }
        assertEquals(Byte.valueOf((byte) 2), GameHarness.get(scene, "state"));
        return (TitleScreen) GameHarness.get(scene, "titleMenu");
    }

    private static TitleScreen openMenu(SceneController2 scene) throws Exception {
        TitleScreen title = toTitle(scene);
        GameHarness.step(60);
        GameHarness.action(GameHarness.FIRE);
        GameHarness.step(20);
        assertEquals(Integer.valueOf(6), GameHarness.get(title, "state"));
        assertEquals(1, title.selection);
        return title;
    }

    private static int stage(SceneController2 scene) throws Exception {
        return ((Number) GameHarness.get(GameHarness.get(scene, "stageScene"), "stage")).intValue();
    }

    private static void press(int key) {
        if (key >= Canvas.KEY_NUM0) {
            GameHarness.key(key);
        } else {
            GameHarness.action(key);
        }
    }

    /** One frame on another thread, watching the display: the scene switch sleeps a second behind LoadingCanvas. */
    private static boolean loaderShownDuringStep() throws Exception {
        Object loader = GameHarness.get(GameHarness.midlet, "loadingCanvas");
        final Exception[] failure = new Exception[1];
        Thread frame = new Thread() {
            public void run() {
                try {
                    GameHarness.step(1);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        frame.start();
        boolean seen = false;
        while (frame.isAlive() && !seen) {
            seen = GameHarness.display().getCurrent() == loader;
        }
        frame.join(10000);
        if (failure[0] != null) {
            throw failure[0];
        }
        return seen;
    }

    private static int pixel(SceneController2 scene, int x, int y) {
        Image screen = Image.createImage(240, 320);
        scene.render(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** White pixels in the prompt's band after one frame's render (the placeholder art is transparent). */
    private static int promptPixels(SceneController2 scene) {
        Image screen = Image.createImage(240, 320);
        scene.render(screen.getGraphics());
        int[] rgb = new int[240 * 30];
        screen.getRGB(rgb, 0, 240, 0, 255, 240, 30);
        int white = 0;
        for (int i = 0; i < rgb.length; i++) {
            white += (rgb[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return white;
    }
}
