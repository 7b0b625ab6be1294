package game.battle;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import Galtenix.GameHarness;
import Galtenix.SceneController2;

/** Issue 6: from a new game through a stage to the next one. */
public class StagePlayTest {

    private static final int RIGHT = Canvas.RIGHT;
    private static final int UP = Canvas.UP;

    // ---- helpers -------------------------------------------------------------------------

    private static Object get(Object owner, String field) throws Exception {
        return GameHarness.get(owner, field);
    }

    private static boolean flag(Object owner, String field) throws Exception {
        return ((Boolean) GameHarness.get(owner, field)).booleanValue();
    }

    private static int code(int gameAction) {
        return GameHarness.canvas.getKeyCode(gameAction);
    }

    private static GameScreen newGame() throws Exception {
        GameHarness.newGame();
        return (GameScreen) GameHarness.fromTitle(1);
    }

    /** Writes record 1 of "playerData" (health, magic, 0, score, lives, experience, stage) and continues. */
    private static GameScreen continueWith(int magic, int experience, int stage) throws Exception {
        GameHarness.newGame();
        GameHarness.writeRecord("playerData", new int[] {60, magic, 0, 0, 4, experience, stage});
        return (GameScreen) GameHarness.fromTitle(2);
    }

    private static StageScene world(GameScreen gs) throws Exception {
        return (StageScene) get(gs, "world");
    }

    /** Lets the chapter intro run out (the save prompt times out) and steps into play. */
    private static StageScene skipIntro(GameScreen gs) throws Exception {
        StageScene w = world(gs);
        for (int i = 0; i < 2000 && w.effects.isActive(); i++) {
            GameHarness.step(1);
        }
        assertFalse(w.effects.isActive());
        GameHarness.step(1);
        return w;
    }

    /** The hero's timers run on the wall clock: move their start times back instead of waiting. */
    private static void passTime(BattleScene hero, int millis) throws Exception {
        long[] started = (long[]) get(hero.timer, "timestamps");
        for (int i = 0; i < started.length; i++) {
            started[i] -= millis;
        }
    }

    private static void holdFor(int keyCode, int frames) throws Exception {
        GameHarness.hold(keyCode);
        GameHarness.step(frames);
        GameHarness.release(keyCode);
    }

    /** Walks right into the next section and waits for its dialogue to end. */
    private static void enterSection(StageScene w) throws Exception {
        GameHarness.hold(code(RIGHT));
        for (int i = 0; i < 200 && !w.hero.isActive(); i++) {
            GameHarness.step(1);
        }
        GameHarness.release(code(RIGHT));
        assertTrue(w.hero.isActive());
        for (int i = 0; i < 400 && w.dialogController.isActive(); i++) {
            GameHarness.step(1);
        }
    }

    /** Steps until the hero is idle and takes keys again. */
    private static void settle(BattleScene hero) throws Exception {
        for (int i = 0; i < 200 && (hero.position.getAnimationId() != 0 || hero.isBusyState()); i++) {
            if (i % 20 == 19) {
                passTime(hero, 3000);
            }
            GameHarness.step(1);
        }
    }

    private static void putInFront(Player2 enemy, BattleScene hero) {
        enemy.position.setPosition(hero.position.getX() + (hero.isMirrored() ? 20 : -20), hero.position.getY());
    }

    /** Steps until the hero's animation is {@code anim}; false if it never comes. */
    private static boolean stepUntilAnim(BattleScene hero, int anim, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames && hero.position.getAnimationId() != anim; i++) {
            GameHarness.step(1);
        }
        return hero.position.getAnimationId() == anim;
    }

    /** The FIRE sweep, with every living, spawned enemy of {@code wave} put in front as it strikes. */
    private static void sweepWave(StageScene w, int wave) throws Exception {
        BattleScene hero = w.hero;
        settle(hero);
        GameHarness.action(Canvas.FIRE);
        assertTrue(stepUntilAnim(hero, 32, 80));
        for (int i = 0; i < w.unitCount; i++) {
            Player2 p = w.unitSlots[i].actors[0];
            if (p.waveId == wave && p.isVisible() && p.getHealth() > 0) {
                putInFront(p, hero);
            }
        }
        GameHarness.step(3);
    }

    /** Kills what a section sends (bosses aside) by the hits the hero's moves use, and walks on. */
    private static void playOn(StageScene w, int maxFrames, boolean keepBosses, Condition done) throws Exception {
        BattleScene hero = w.hero;
        for (int f = 0; f < maxFrames && !done.holds(); f++) {
            if (hero.isActive()) {
                GameHarness.release(code(RIGHT));
                if (!w.dialogController.isActive() && f % 20 == 0) {
                    for (int i = 0; i < w.unitCount; i++) {
                        strike(w.unitSlots[i].actors[0], hero);
                    }
                    for (int i = 0; i < w.shotCount; i++) {
                        strike(w.shotSlots[i].units[0], hero);
                    }
                    for (int i = 0; i < w.gateCount; i++) {
                        if (!keepBosses || w.gateSlots[i].kind == 6) {
                            strike(w.gateSlots[i].units[0], hero);
                        }
                    }
                }
            } else if (hero.getAction() != 2 && !hero.isOnCloud()) {
                GameHarness.release(code(RIGHT));
                GameHarness.hold(code(RIGHT));
            }
            if (f % 20 == 0) {
                passTime(hero, 3000);
            }
            GameHarness.step(1);
        }
        GameHarness.release(code(RIGHT));
        assertTrue(done.holds());
    }

    private static void strike(Player2 enemy, BattleScene hero) {
        if (enemy.isVisible() && enemy.getHealth() > 0) {
            putInFront(enemy, hero);
            enemy.hitMid(1000, hero.position, hero.isMirrored());
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static MonsterController boss(StageScene w, int kind) {
        for (int i = 0; i < w.gateCount; i++) {
            if (w.gateSlots[i].kind == kind) {
                return w.gateSlots[i];
            }
        }
        return null;
    }

    // ---- 1. chapter intro and save ---------------------------------------------------------

    @Test
    public void chapterIntroAsksToSaveAndYesWritesPlayerData() throws Exception {
        GameScreen gs = newGame();
        StageScene w = world(gs);
        assertTrue(w.effects.isActive());
        for (int i = 0; i < 600 && !flag(w.effects, "awaitingChoice"); i++) {
            GameHarness.step(1);
        }
        assertTrue("是否保存游戏 is asked", flag(w.effects, "awaitingChoice"));
        GameHarness.key(Canvas.KEY_NUM1);
        assertFalse(flag(w.effects, "selectedYes"));
        GameHarness.key(Canvas.KEY_NUM1);
        assertTrue(flag(w.effects, "selectedYes"));
        GameHarness.action(Canvas.FIRE);
        skipIntro(gs);
        assertArrayEquals(new int[] {60, 0, 0, 0, 4, 0, 1}, GameHarness.readRecord("playerData", 7));
    }

    // ---- 2. moving -------------------------------------------------------------------------

    @Test
    public void directionKeysWalkTurnAndMoveInDepthUntilReleased() throws Exception {
        BattleScene hero = skipIntro(newGame()).hero;
        int x = hero.position.getX();
        holdFor(code(RIGHT), 8);
        assertTrue(hero.position.getX() > x);
        assertTrue("faces right", hero.isMirrored());
        x = hero.position.getX();
        GameHarness.step(5);
        assertEquals(x, hero.position.getX());
        holdFor(Canvas.KEY_NUM4, 4);
        assertTrue(hero.position.getX() < x);
        assertFalse("faces left", hero.isMirrored());
        holdFor(code(UP), 30);
        assertEquals("stops at the back of the stage", 140, hero.position.getY());
        holdFor(Canvas.KEY_NUM8, 3);
        int y = hero.position.getY();
        assertTrue(y > 140);
        GameHarness.step(5);
        assertEquals(y, hero.position.getY());
    }

    // ---- 3. attacks ------------------------------------------------------------------------

    @Test
    public void fireNineAndZeroEachEndOnTheirOwnMoveAndHurtAnEnemyInReach() throws Exception {
        int[] keys = {code(Canvas.FIRE), Canvas.KEY_NUM9, Canvas.KEY_NUM0};
        int[] moves = {31, 25, 20};
        int[] strikes = {32, 27, 20};
        for (int k = 0; k < keys.length; k++) {
            StageScene w = skipIntro(newGame());
            BattleScene hero = w.hero;
            enterSection(w);
            Player2 enemy = w.unitSlots[0].actors[0];
            int health = hero.getHealth();
            GameHarness.key(keys[k]);
            GameHarness.step(1);
            assertEquals(moves[k], hero.position.getAnimationId());
            if (k == 2) {
                for (int i = 0; i < 20 && hero.getComboStep() != 5; i++) {
                    GameHarness.step(1);
                }
            }
            assertTrue(stepUntilAnim(hero, strikes[k], 80));
            if (k == 1) {
                GameHarness.key(keys[k]); // again while the strike runs: no second charge
            }
            int before = enemy.getHealth();
            putInFront(enemy, hero);
            GameHarness.step(1);
            assertTrue("key " + k + " hurts the enemy in front", enemy.getHealth() < before);
            assertEquals(k == 1 ? health - 10 : health, hero.getHealth());
            settle(hero);
            assertEquals(0, hero.position.getAnimationId());
        }
    }

    // ---- 4. enemies, sections and waves ----------------------------------------------------

    @Test
    public void sectionLocksSpawnsWavesAndReleasesWithGoWhenCleared() throws Exception {
        StageScene w = skipIntro(newGame());
        BattleScene hero = w.hero;
        Player2 first = w.unitSlots[0].actors[0];
        Player2 second = w.unitSlots[3].actors[0];
        assertFalse(first.isVisible());
        enterSection(w);
        assertEquals("the camera is held at the section", 240 + 260, hero.position.getMaxX());
        assertTrue(first.isVisible());
        assertFalse(second.isVisible());
        int distance = Math.abs(first.position.getX() - hero.position.getX());
        boolean attacked = false;
        for (int i = 0; i < 400 && !attacked; i++) {
            GameHarness.step(1);
            for (int u = 0; u < 3; u++) {
                attacked |= w.unitSlots[u].actors[0].position.getAnimationId() == 71;
            }
        }
        assertTrue("an enemy attacks", attacked);
        assertTrue("and came closer", Math.abs(first.position.getX() - hero.position.getX()) < distance);

        sweepWave(w, 0);
        assertEquals(30, hero.score);
        assertEquals(3, w.battleHud.scoreDisplay.value);
        assertTrue("the next wave comes", second.isVisible());
        assertTrue(hero.isActive());

        for (int i = 0; i < 400 && w.dialogController.isActive(); i++) {
            GameHarness.step(1);
        }
        sweepWave(w, 1);
        assertEquals(80, hero.score);
        assertEquals(8, w.battleHud.scoreDisplay.value);
        assertFalse(hero.isActive());
        assertEquals("the lock is released", 9600, hero.position.getMaxX());
        assertTrue("GO blinks", flag(w.goSign, "visible"));
    }

    @Test
    public void zeroComboKillsCountOnceAndTheKilledGo() throws Exception {
        StageScene w = skipIntro(newGame());
        BattleScene hero = w.hero;
        enterSection(w);
        for (int f = 0; f < 1500 && hero.score < 30; f++) {
            if (f % 10 == 0) {
                for (int i = 0; i < 3; i++) {
                    Player2 p = w.unitSlots[i].actors[0];
                    if (p.isVisible() && p.getHealth() > 0) {
                        putInFront(p, hero);
                        break;
                    }
                }
                GameHarness.key(Canvas.KEY_NUM0);
            }
            if (f % 20 == 0) {
                passTime(hero, 3000);
            }
            GameHarness.step(1);
        }
        GameHarness.step(100);
        assertEquals(30, hero.score);
        assertEquals(3, w.battleHud.scoreDisplay.value);
        for (int i = 0; i < 3; i++) {
            assertFalse("killed enemy " + i + " is gone", w.unitSlots[i].actors[0].isVisible());
        }
        assertTrue("the next wave comes", w.unitSlots[3].actors[0].isVisible());
    }

    @Test
    public void aKnockedDownEnemyThatSurvivesGetsUpAndFightsAgain() throws Exception {
        StageScene w = skipIntro(newGame());
        BattleScene hero = w.hero;
        enterSection(w);
        Player2 enemy = w.unitSlots[0].actors[0];
        GameHarness.key(Canvas.KEY_NUM9);
        assertTrue(stepUntilAnim(hero, 27, 80));
        putInFront(enemy, hero);
        GameHarness.step(1);
        assertEquals("knocked down", 81, enemy.position.getAnimationId());
        assertTrue(enemy.getHealth() > 0);
        for (int i = 0; i < 200 && enemy.position.getAnimationId() == 81; i++) {
            GameHarness.step(1);
        }
        assertFalse("gets up", enemy.getStunned());
        boolean attacks = false;
        for (int i = 0; i < 600 && !attacks; i++) {
            if (i % 20 == 0) {
                passTime(hero, 3000);
            }
            GameHarness.step(1);
            attacks = enemy.position.getAnimationId() == 71;
        }
        assertTrue("and attacks again", attacks);
    }

    @Test
    public void aKnockedDownEnemyBouncesOffTheSectionEdgeSlowerNotFaster() throws Exception {
        StageScene w = skipIntro(newGame());
        BattleScene hero = w.hero;
        enterSection(w);
        Player2 enemy = w.unitSlots[0].actors[0];
        putInFront(enemy, hero);
        Galtenix.RandomSource.random.setSeed(0); // a knock-down that flies sideways
        enemy.hitMid(1, hero.position, hero.isMirrored());
        int speed = GameHarness.num(enemy, "velocityX");
        assertTrue(speed != 0);
        enemy.position.setX(speed < 0 ? enemy.position.getMinX() : enemy.position.getMaxX());
        GameHarness.step(1);
        int back = GameHarness.num(enemy, "velocityX");
        assertTrue("bounced back", back * speed < 0);
        assertTrue("slower: " + back + " after " + speed, Math.abs(back) < Math.abs(speed));
    }

    @Test
    public void aKillRollsEachChangedScoreDigitInInItsOwnColumn() throws Exception {
        StageScene w = skipIntro(continueWith(0, 9, 1));
        BattleScene hero = w.hero;
        Image[] images = (Image[]) get(GameHarness.assets, "images");
        Image one = Image.createImage(8, 10); // the digit 1 in white; the placeholder digits are blank
        Graphics paint = one.getGraphics();
        paint.setColor(0xFFFFFF);
        paint.fillRect(0, 0, 8, 10);
        images[187] = one;
        try {
            enterSection(w);
            GameHarness.action(Canvas.FIRE);
            assertTrue(stepUntilAnim(hero, 32, 80));
            putInFront(w.unitSlots[0].actors[0], hero);
            for (int i = 0; i < 100 && w.battleHud.scoreDisplay.value < 10; i++) {
                GameHarness.step(1);
            }
            assertEquals(10, w.battleHud.scoreDisplay.value);
            assertTrue("rolling in", flag(w.battleHud.scoreDisplay, "animating"));
            Image screen = Image.createImage(240, 320);
            GameHarness.scene().render(screen.getGraphics());
            // the score's ones column is x 225..232, its tens column x 217..224
            assertEquals("nothing rolls in over the ones", 0, white(screen, 225));
            assertTrue("the 1 rolls in in the tens", white(screen, 217) > 0);
        } finally {
            images[187] = null; // loaded again from the pack
        }
    }

    private static int white(Image screen, int x) {
        int[] rgb = new int[8 * 80];
        screen.getRGB(rgb, 0, 8, x, 0, 8, 80);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            n += (rgb[i] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        return n;
    }

    @Test
    public void wanderingEnemiesStayNearTheHero() throws Exception {
        StageScene w = skipIntro(newGame());
        BattleScene hero = w.hero;
        enterSection(w);
        GameHarness.set(hero, "finished", Boolean.TRUE); // the pose held until a key: enemies only roam
        GameHarness.step(600);
        for (int u = 0; u < 3; u++) {
            Player2 p = w.unitSlots[u].actors[0];
            assertTrue("x " + p.position.getX(), Math.abs(p.position.getX() - hero.position.getX()) <= 270);
            assertTrue("y " + p.position.getY(), p.position.getY() > 140);
        }
    }

    @Test
    public void aKnockedBackHeroTakesKeysAgainAfterItsTimer() throws Exception {
        BattleScene hero = skipIntro(newGame()).hero;
        holdFor(code(RIGHT), 2);
        hero.setKnockback((byte) 2);
        assertTrue(stepUntilAnim(hero, 0, 80));
        assertTrue(hero.isBusyState());
        passTime(hero, 3000);
        GameHarness.step(1);
        assertFalse(hero.isBusyState());
    }

    // ---- 5. items --------------------------------------------------------------------------

    @Test
    public void deadEnemiesDropPickupsThatApplyWhenTouched() throws Exception {
        StageScene w = skipIntro(newGame());
        BattleScene hero = w.hero;
        enterSection(w);
        Player2 enemy = w.unitSlots[0].actors[0];
        GameHarness.action(Canvas.FIRE);
        assertTrue(stepUntilAnim(hero, 32, 80));
        putInFront(enemy, hero);
        GameHarness.step(2);
        assertTrue(enemy.isDead());
        assertTrue("falls", enemy.isVisible());
        Galtenix.StageScene drop = w.unitSlots[0].sprites[0];
        assertTrue("a pickup lies where the enemy fell", drop.isVisible());
        PopupScene item = (PopupScene) get(drop, "item");
        assertTrue("it shows the item, not the jar", item.isEnded());
        for (int i = 0; i < 30 && enemy.isVisible(); i++) {
            GameHarness.step(1);
        }
        assertFalse("then disappears", enemy.isVisible());
        assertEquals(10, hero.score);
        hero.damage(20); // so that a heal shows
        int health = hero.getHealth();
        int magic = hero.getComboPoints();
        hero.position.setPosition(drop.position.getX(), drop.position.getY());
        GameHarness.step(2);
        assertFalse(drop.isVisible());
        int type = drop.getPickupType();
        if (type == 16) {
            assertEquals(magic + 1, hero.getComboPoints());
        } else {
            assertEquals(health + (type == 21 ? 15 : 5), hero.getHealth());
        }
    }

    @Test
    public void placedContainerBurstsUnderTheHoverAttackAndItsPickupApplies() throws Exception {
        StageScene w = skipIntro(continueWith(20, 120, 5)); // stage 5: a heal jar at (240, 170)
        BattleScene hero = w.hero;
        PopupScene jar = w.itemSlots[0].popup;
        assertEquals(21, w.itemSlots[0].getItemType());
        hero.damage(20); // so that the heal shows
        int health = hero.getHealth();
        holdFor(code(UP), 5);
        holdFor(code(RIGHT), 1);
        assertEquals(170, hero.position.getY());
        for (int i = 0; i < 3; i++) {
            GameHarness.key(Canvas.KEY_NUM3);
        }
        GameHarness.key(Canvas.KEY_NUM7);
        assertEquals(3, hero.activeSkill);
        for (int i = 0; i < 80 && !jar.isEnded(); i++) {
            GameHarness.step(1);
        }
        assertTrue("burst as the hover passed", jar.isEnded());
        passTime(hero, 15001); // the hover ends; the hero stands at the jar as the section starts
        for (int i = 0; i < 400 && jar.isVisible(); i++) {
            GameHarness.step(1);
        }
        assertFalse("taken", jar.isVisible());
        assertEquals(health + 15, hero.getHealth());
        assertEquals("no kill is counted for it", 0, hero.score);
    }

    @Test
    public void aTransformPickupTouchedOnTheCloudStaysUntilTheHeroWalksOnIt() throws Exception {
        StageScene w = skipIntro(continueWith(80, 120, 1)); // stage 1: a transform jar
        BattleScene hero = w.hero;
        PopupScene jar = w.itemSlots[0].popup;
        assertEquals(18, w.itemSlots[0].getItemType());
        GameHarness.key(Canvas.KEY_NUM7); // cloud mount
        for (int i = 0; i < 60 && !hero.isOnCloud(); i++) {
            GameHarness.step(1);
        }
        assertTrue(hero.isOnCloud());
        jar.position.setPosition(hero.position.getX(), hero.position.getY());
        jar.checkHit(hero.position); // burst, as the hover attack does
        for (int i = 0; i < 20 && !jar.isEnded(); i++) {
            GameHarness.step(1);
        }
        GameHarness.step(2);
        assertTrue("not taken from the cloud", jar.isVisible());
        passTime(hero, 15001); // the cloud leaves
        for (int i = 0; i < 60 && jar.isVisible(); i++) {
            GameHarness.step(1);
        }
        assertFalse("taken on foot", jar.isVisible());
        assertEquals("the transform starts", 1, hero.activeSkill);
    }

    @Test
    public void placedItemsAreNoKills() throws Exception {
        StageScene w = skipIntro(newGame());
        GameHarness.step(20);
        assertEquals(0, w.hero.score);
        assertFalse(w.dialogController.isActive());
        assertEquals(0, GameHarness.num(w, "currentWave"));
    }

    // ---- 6. skills -------------------------------------------------------------------------

    @Test
    public void sevenCastsTheSelectedSkillForOneChargeAndEachLastsItsTime() throws Exception {
        StageScene w = skipIntro(continueWith(80, 120, 1));
        BattleScene hero = w.hero;
        assertTrue(flag(w.battleHud, "slot4Active"));
        assertEquals(0, GameHarness.num(w.battleHud, "selected"));
        assertEquals(4, GameHarness.num(w.comboDisplay, "hits"));

        GameHarness.key(Canvas.KEY_NUM7); // cloud mount
        assertEquals(0, hero.activeSkill);
        for (int i = 0; i < 60 && !hero.isOnCloud(); i++) {
            GameHarness.step(1);
        }
        assertTrue("rides the cloud", hero.isOnCloud());
        assertEquals(3, GameHarness.num(w.comboDisplay, "hits"));
        passTime(hero, 15001);
        GameHarness.step(1);
        assertFalse(hero.isOnCloud());
        settle(hero);

        GameHarness.key(Canvas.KEY_NUM3);
        GameHarness.key(Canvas.KEY_NUM7); // giant form
        assertEquals(1, hero.activeSkill);
        GameHarness.step(20);
        assertEquals(12, hero.getForm());
        passTime(hero, 15001);
        GameHarness.step(20);
        assertEquals(11, hero.getForm());
        settle(hero);

        GameHarness.key(Canvas.KEY_NUM3);
        GameHarness.key(Canvas.KEY_NUM7); // rock barrage
        assertEquals(2, hero.activeSkill);
        assertEquals(31, hero.position.getAnimationId());
        settle(hero);
        assertEquals(-2, hero.activeSkill);

        GameHarness.key(Canvas.KEY_NUM3);
        GameHarness.key(Canvas.KEY_NUM7); // hover attack
        assertEquals(3, hero.activeSkill);
        GameHarness.step(15);
        assertTrue(hero.hovering);
        passTime(hero, 15001);
        GameHarness.step(1);
        assertFalse(hero.hovering);
        assertEquals(-2, hero.activeSkill);
        assertEquals(0, GameHarness.num(w.comboDisplay, "hits"));
    }

    @Test
    public void experienceUnlocksSlotsAndTheCursorStaysOnThem() throws Exception {
        StageScene w = skipIntro(continueWith(0, 50, 1));
        assertTrue(flag(w.battleHud, "slot2Active"));
        assertFalse(flag(w.battleHud, "slot3Active"));
        for (int i = 0; i < 3; i++) {
            GameHarness.key(Canvas.KEY_NUM3);
        }
        assertEquals(1, GameHarness.num(w.battleHud, "selected"));
        GameHarness.key(Canvas.KEY_NUM1);
        assertEquals(0, GameHarness.num(w.battleHud, "selected"));
        GameHarness.key(Canvas.KEY_NUM7); // no magic charge: nothing is cast
        assertEquals(-2, w.hero.activeSkill);
    }

    // ---- 7. bosses and flying stages -------------------------------------------------------

    @Test
    public void dragonInStageFiveBothInStageTenAndTheMageFightsWithMagicInStageTwo() throws Exception {
        assertNotNull("dragon", boss(skipIntro(continueWith(0, 0, 5)), 4));
        StageScene last = skipIntro(continueWith(0, 0, 10));
        assertNotNull(boss(last, 4));
        assertNotNull(boss(last, 5));

        final StageScene w = skipIntro(continueWith(0, 0, 2));
        final MonsterController mage = boss(w, 5);
        assertNotNull(mage);
        playOn(w, 3000, true, new Condition() {
            public boolean holds() {
                return mage.units[0].isVisible();
            }
        });
        boolean cast = false;
        for (int i = 0; i < 600 && !cast; i++) {
            passTime(w.hero, 100);
            GameHarness.step(1);
            cast = mage.units[0].effects.isVisible();
        }
        assertTrue("the mage casts", cast);
    }

    @Test
    public void aStageTwoRockHitsTheHeroWhereItLandsThenHidesCountsAndTheStageGoesOn() throws Exception {
        final StageScene w = skipIntro(continueWith(0, 0, 2));
        final BattleScene hero = w.hero;
        final BattleStage[] rock = new BattleStage[1];
        playOn(w, 3000, true, new Condition() {
            public boolean holds() {
                for (int i = 0; i < w.bossCount; i++) {
                    BattleStage b = w.bossSlots[i].boss;
                    if (b.getStageId() == 13 && b.isVisible() && b.position.getAnimationId() == 66) {
                        rock[0] = b;
                    }
                }
                return rock[0] != null;
            }
        });
        hero.position.setPosition(rock[0].position.getX(), GameHarness.num(rock[0], "targetHeight"));
        int health = hero.getHealth();
        int remaining = GameHarness.num(hero, "remaining");
        for (int i = 0; i < 300 && rock[0].isVisible(); i++) {
            GameHarness.step(1);
        }
        assertFalse("the rock finishes its fall and hides", rock[0].isVisible());
        assertTrue(rock[0].getStunned());
        GameHarness.step(1);
        assertTrue("the hero was hit", hero.getHealth() < health);
        assertEquals("and counts for its wave", remaining - 1, GameHarness.num(hero, "remaining"));
        settle(hero);
        int x = hero.position.getX();
        holdFor(code(RIGHT), 8);
        assertTrue("the hero takes keys again", hero.position.getX() > x);
        playOn(w, 5000, false, new Condition() {
            public boolean holds() {
                return hero.isOnCloud();
            }
        });
    }

    @Test
    public void stagesThreeFourAndSixAreFoughtOnTheCloud() throws Exception {
        int[] stages = {1, 3, 4, 6};
        for (int s = 0; s < stages.length; s++) {
            StageScene w = skipIntro(continueWith(0, 0, stages[s]));
            boolean flying = stages[s] != 1;
            assertEquals("stage " + stages[s], flying, w.hero.sprite.isVisible());
            if (flying) {
                Player2 enemy = firstOfFirstWave(w);
                int x = enemy.position.getX();
                GameHarness.key(Canvas.KEY_NUM1);
                GameHarness.step(60);
                assertFalse(enemy.isVisible());
                assertEquals("idle before its wave", x, enemy.position.getX());
                enterSection(w);
                assertTrue(enemy.isVisible());
                assertTrue("enemies ride clouds too", enemy.sprite.isVisible());
            }
        }
    }

    private static Player2 firstOfFirstWave(StageScene w) {
        Player2[] all = new Player2[w.unitCount + w.gateCount + w.shotCount];
        int n = 0;
        for (int i = 0; i < w.unitCount; i++) {
            all[n++] = w.unitSlots[i].actors[0];
        }
        for (int i = 0; i < w.gateCount; i++) {
            all[n++] = w.gateSlots[i].units[0];
        }
        for (int i = 0; i < w.shotCount; i++) {
            all[n++] = w.shotSlots[i].units[0];
        }
        for (int i = 0; i < n; i++) {
            if (all[i].sectionId == 0 && all[i].waveId == 0) {
                return all[i];
            }
        }
        return null;
    }

    /** Stage 6's first section opens with four one-line speeches: the highest line index it reaches. */
    private static int stageSixDialogueLines(boolean pressing) throws Exception {
        StageScene w = skipIntro(continueWith(0, 0, 6));
        GameHarness.hold(code(RIGHT));
        for (int i = 0; i < 200 && !w.dialogController.isActive(); i++) {
            GameHarness.step(1);
        }
        GameHarness.release(code(RIGHT));
        int reached = 0;
        for (int i = 0; i < 400 && w.dialogController.isActive(); i++) {
            if (pressing && i % 5 == 0) {
                GameHarness.action(Canvas.FIRE);
            }
            GameHarness.step(1);
            reached = Math.max(reached, GameHarness.num(w.dialogController, "lineIndex"));
        }
        assertFalse(w.dialogController.isActive());
        return reached;
    }

    @Test
    public void aSectionDialogueShowsAllItsLinesWhetherWaitedOrKeyedThrough() throws Exception {
        assertEquals(4, stageSixDialogueLines(false));
        assertEquals(4, stageSixDialogueLines(true));
    }

    // ---- 8. stage end ----------------------------------------------------------------------

    @Test
    public void stageEndFliesOffOnTheCloudAddsHealthAndStartsTheNextChapter() throws Exception {
        final GameScreen gs = newGame();
        StageScene w = skipIntro(gs);
        final BattleScene hero = w.hero;
        playOn(w, 3000, false, new Condition() {
            public boolean holds() throws Exception {
                return hero.isOnCloud();
            }
        });
        assertTrue("the cloud came", w.cloud.isVisible());
        int score = hero.score;
        int health = hero.getHealth();
        int x = hero.position.getX();
        int farthest = x;
        for (int i = 0; i < 100 && GameHarness.num(gs, "stage") == 1; i++) {
            farthest = Math.max(farthest, hero.position.getX());
            GameHarness.step(1);
        }
        assertTrue("flew off", farthest > x + 100);
        assertEquals(2, GameHarness.num(gs, "stage"));
        assertEquals(score + health, hero.score);
        assertTrue("the chapter intro", w.effects.isActive());
    }
}
