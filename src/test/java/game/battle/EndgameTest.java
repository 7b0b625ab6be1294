package game.battle;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import Galtenix.GameHarness;
import Galtenix.IntroScreen;
import Galtenix.MusicPlayer;
import Galtenix.SceneController2;
import Galtenix.Sprite;
import game.ResultScene;
import game.TitleScreen;

/** Issue 7: pause menu, death and lives, game over, ending and best score. */
public class EndgameTest {

    private static int sceneState() throws Exception {
        return GameHarness.num(GameHarness.scene(), "state");
    }

    /** Title menu "new game", then past the chapter card and the opening dialogue, into play. */
    private static GameScreen play() throws Exception {
        GameHarness.newGame();
        GameScreen gs = (GameScreen) GameHarness.fromTitle(1);
        StageScene w = world(gs);
        for (int i = 0; i < 400 && !((Boolean) GameHarness.get(w.effects, "awaitingChoice")).booleanValue(); i++) {
            GameHarness.step(1);
        }
        GameHarness.action(Canvas.FIRE);
        for (int i = 0; i < 400 && w.effects.isActive(); i++) {
            GameHarness.step(1);
        }
        for (int i = 0; i < 100 && w.dialogController.isActive(); i++) {
            GameHarness.action(Canvas.FIRE);
            GameHarness.step(3);
        }
        GameHarness.step(5);
        return gs;
    }

    private static StageScene world(GameScreen gs) throws Exception {
        return (StageScene) GameHarness.get(gs, "world");
    }

    private static int walkRight(BattleScene hero) throws Exception {
        int x = hero.position.getX();
        int right = GameHarness.canvas.getKeyCode(Canvas.RIGHT);
        GameHarness.hold(right);
        GameHarness.step(10);
        GameHarness.release(right);
        return hero.position.getX() - x;
    }

    private static void stepWhile(int state, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames && sceneState() == state; i++) {
            GameHarness.step(1);
        }
    }

    /** Stage 10 ends as the hero reaches its end (PlayerController.updateMovement sets ready). */
    private static ResultScene finishStageTen(GameScreen gs, int score) throws Exception {
        GameHarness.set(gs, "stage", Integer.valueOf(10));
        world(gs).hero.score = score;
        ((PlayerController) GameHarness.get(gs, "input")).ready = true;
        stepWhile(4, 2000);
        assertEquals(6, sceneState());
        return (ResultScene) GameHarness.get(GameHarness.scene(), "endingScene");
    }

    @Test
    public void pauseMenuFreezesPlayAndRunsItsFourItems() throws Exception {
        GameScreen gs = play();
        BattleScene hero = world(gs).hero;
        MusicPlayer music = (MusicPlayer) GameHarness.get(gs, "sound");

        GameHarness.key(Canvas.KEY_STAR);
        assertEquals(Boolean.TRUE, GameHarness.get(gs, "paused"));
        assertEquals(0, walkRight(hero));
        assertEquals(1, GameHarness.num(gs, "menuIndex")); // RIGHT moved the cursor instead
        GameHarness.step(20);
        Sprite controls = (Sprite) GameHarness.get(gs, "controlsImage");
        assertEquals(120, controls.position.getX()); // "操作说明" page drawn

        GameHarness.action(Canvas.DOWN);
        assertEquals(2, GameHarness.num(gs, "menuIndex"));
        GameHarness.action(Canvas.FIRE); // "音乐": off
        assertTrue(music.stopped());
        GameHarness.key(Canvas.KEY_NUM5); // and on again
        assertFalse(music.stopped());

        GameHarness.key(Canvas.KEY_NUM2);
        GameHarness.action(Canvas.UP);
        assertEquals(0, GameHarness.num(gs, "menuIndex"));
        GameHarness.action(Canvas.FIRE); // "回到游戏"
        assertEquals(Boolean.FALSE, GameHarness.get(gs, "paused"));
        assertTrue(walkRight(hero) > 0);

        GameHarness.key(Canvas.KEY_STAR);
        GameHarness.key(Canvas.KEY_NUM8);
        GameHarness.key(Canvas.KEY_NUM6);
        GameHarness.key(Canvas.KEY_NUM8);
        GameHarness.key(Canvas.KEY_NUM8);
        assertEquals(3, GameHarness.num(gs, "menuIndex"));
        GameHarness.action(Canvas.FIRE); // "回到标题"
        GameHarness.step(1);
        assertEquals(2, sceneState());
        assertNull(GameHarness.get(GameHarness.scene(), "stageScene"));
    }

    @Test
    public void deathByADashKnockbackCostsALifeAndRespawnsWithFullHealth() throws Exception {
        GameScreen gs = play();
        BattleScene hero = world(gs).hero;
        // BattleAi's gate-unit dash: knockback (looping anim 34), then the damage
        hero.resetState();
        hero.setKnockback((byte) 2);
        hero.damage(hero.getHealth());
        for (int i = 0; i < 200 && hero.position.getAnimationId() != 85; i++) {
            GameHarness.step(1);
        }
        assertEquals(85, hero.position.getAnimationId());
        assertEquals(3, hero.lives);
        assertEquals(60, hero.getHealth());
        GameHarness.step(1);
        ((PlayerController) GameHarness.get(gs, "input")).takeHitFrom(new Player2(), true);
        assertEquals(60, hero.getHealth()); // invulnerable while it comes back
        GameHarness.step(30);
        assertEquals(0, hero.position.getAnimationId());
        assertFalse(hero.isBusy());
        assertEquals(4, sceneState());
    }

    @Test
    public void deathWithNoLivesLeftPlaysGameOverThenIntroAndTitle() throws Exception {
        GameScreen gs = play();
        BattleScene hero = world(gs).hero;
        hero.lives = 0;
        hero.damage(hero.getHealth());
        stepWhile(4, 300);
        assertEquals(5, sceneState());
        assertTrue(GameHarness.get(GameHarness.scene(), "gameOverScene") instanceof IntroScreen);
        stepWhile(5, 2000);
        assertEquals(1, sceneState());
        stepWhile(1, 2000);
        assertEquals(2, sceneState());
    }

    @Test
    public void endingAfterStageTenSavesANewBestThatTheTitleShows() throws Exception {
        GameScreen gs = play();
        ResultScene ending = finishStageTen(gs, 500);
        assertEquals(560, GameHarness.num(ending, "score")); // the stage's remaining health is added
        assertEquals(Boolean.TRUE, GameHarness.get(ending, "newRecord"));
        assertEquals(560, GameHarness.readRecord("PlayerResult", 1)[0]);
        stepWhile(6, 2000);
        assertEquals(1, sceneState());
        stepWhile(1, 2000);
        assertEquals(2, sceneState());
        TitleScreen title = (TitleScreen) GameHarness.get(GameHarness.scene(), "titleMenu");
        assertEquals(560, GameHarness.num(title, "bestScore"));
    }

    @Test
    public void endingBelowTheBestKeepsAndShowsTheOldBest() throws Exception {
        GameScreen gs = play();
        GameHarness.writeRecord("PlayerResult", new int[] {570});
        ResultScene ending = finishStageTen(gs, 500); // 560 < 570
        assertEquals(Boolean.FALSE, GameHarness.get(ending, "newRecord"));
        assertEquals(570, GameHarness.num(ending, "score"));
        assertEquals(570, GameHarness.readRecord("PlayerResult", 1)[0]);
    }

    @Test
    public void endingJustAboveTheBestSavesItAsTheNewBest() throws Exception {
        GameScreen gs = play();
        GameHarness.writeRecord("PlayerResult", new int[] {550});
        ResultScene ending = finishStageTen(gs, 500); // 560 > 550
        assertEquals(Boolean.TRUE, GameHarness.get(ending, "newRecord"));
        assertEquals(560, GameHarness.num(ending, "score"));
        assertEquals(560, GameHarness.readRecord("PlayerResult", 1)[0]);
    }
}
