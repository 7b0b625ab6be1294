/*
 * Runs one play session of a stage-based battle game. start wires the shared images, camera, sound
 * and player stats into a StageScene, a PlayerController and a PatternRunner. enterStage then
 * resets per-stage state, and initStage fills a fresh ProgressData script and hands it to the
 * world. The owner calls onKeyPressed and onKeyReleased for input, update once per tick and paint
 * to draw. setSound and setPlayerStats must both be called before start, which reads both. Static
 * held-direction flags carry key state between the handlers and update, while paused and frozen
 * decide whether input and world updates run at all.
 */
package game.battle;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.MusicPlayer;
import Galtenix.ProgressData;
import Galtenix.RandomSource;
import Galtenix.Sprite;
import game.CharacterPanel;
import game.TextRenderer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds the world, input controller and pattern runner for one session; after stage 10 is cleared
 * update sets levelComplete instead of entering an eleventh stage.
 */
public final class GameScreen implements RandomSource
{
	/**
	 * Supplied by setPlayerStats; start reads index 6 as the starting stage and hands the same
	 * array reference to the world as playerData.
	 */
	private int[]		playerStats;
	/**
	 * These four flags are static, so every GameScreen instance shares them; they are set on key
	 * press, cleared on release and all cleared by enterStage, and update replays whichever is set
	 * into the controller each unfrozen tick.
	 */
	private static boolean downHeld = false;
	private static boolean leftHeld = false;
	private static boolean rightHeld = false;
	private static boolean upHeld = false;
	/**
	 * Bound to the controller and world in start; update only ticks it while phase is 1 and no
	 * dialog is active.
	 */
	private PatternRunner	battleAi;
	private ProgressData	stageData;
	private TextRenderer	menuPainter;
	/**
	 * Passed in by start; enterStage sets its ranges and resetCamera moves it back to 120,320.
	 */
	private Entity			camera;
	private boolean			levelComplete = false;
	/**
	 * Prepared in start and drawn full-screen only when pause option 1 is highlighted.
	 */
	private Sprite			controlsImage = null;
	private StageScene world;

    private PlayerController input;

    /**
     * True only for stages 3, 4 and 6; enterStage sets it before initStage, so rebuildStage and
     * the exit code in update see the current stage's value.
     */
    private boolean			airStage;
    private CharacterPanel	hudPanel = null;
    private CharacterPanel	pauseMenu = null;
    /**
     * Raised only by choosing pause option 3 and cleared by start; nothing in this class acts on
     * it, so the owner has to read it.
     */
    public boolean			exitRequested;
    /**
     * True while the pause menu is open; it is always set and cleared together with frozen by the
     * pause code in onKeyPressed.
     */
    private boolean			paused = false;
    /**
     * Blocks key input unless paused is also true, and makes update tick the world with -3 instead
     * of running movement, effects and stage progress.
     */
    private boolean			frozen;
    private MusicPlayer		sound;
    private ImageCache		imageCache = null;
    /**
     * Highlighted pause option, kept in 0..3 by onKeyPressed; it is not reset when the menu opens,
     * so the menu reopens on the last option chosen.
     */
    private int				menuIndex = 0;
    /**
     * Set to 1 by start; update runs the pattern runner and cloud update only while it equals 1.
     */
    private byte			phase = 0;
    /**
     * Current stage number, 1 to 10 in initStage; update increments it when the cloud finishes and
     * writes it into the save record.
     */
    private int				stage;

	/**
	 * Creates the helper objects but binds nothing; start supplies the images, camera, text
	 * renderer and stats that the later calls rely on.
	 */
	public GameScreen()
	{
		this.world = new StageScene();
		this.input = new PlayerController();
		this.battleAi = new PatternRunner();
		this.hudPanel = new CharacterPanel();
		this.pauseMenu = new CharacterPanel();
		this.controlsImage = new Sprite();
		this.frozen = false;
	}

	/**
	 * Reports the world's gameOver flag, which start clears.
	 */
	public final boolean isFinished()
	{
		return this.world.gameOver;
	}

	public final boolean isLevelComplete()
	{
		return this.levelComplete;
	}

	/**
	 * Reads the hero's score directly, so it includes the health bonus update adds at each stage
	 * change.
	 */
	public final int getScore()
	{
		return this.world.hero.score;
	}

	/**
	 * Releases any previous script before creating a new one, so each initStage call starts from
	 * an empty ProgressData.
	 */
	private void resetStageData()
	{
		if (this.stageData != null)
		{
			this.stageData.release();
			this.stageData = null;
		}

		this.stageData = new ProgressData();
	}

    /**
     * Resets the session flags, assigns music and playerData to the world before world.initStage
     * so the world can use them, then sets up the panels, binds input and AI, and enters the stage
     * taken from playerStats[6]; it always returns true.
     */
    public final boolean start(ImageCache images, byte stageIndex, Entity cameraEntity, TextRenderer textRenderer)
    {
        this.world.gameOver = false;
        this.airStage = false;
        this.levelComplete = false;
        this.exitRequested = false;

        this.imageCache = images;
        this.menuPainter = textRenderer;

        this.camera = cameraEntity;

        // The controls picture shown by pause option 1 is set up once here; reset rewinds it for
        // the new session.
        this.controlsImage.setup(images, 209, 96, 98, null);
        this.controlsImage.reset();

        this.world.music = this.sound;
        this.world.playerData = this.playerStats;

        // The world builds its scene for the stage in playerStats[6], and the same value, cast to
        // byte, becomes this.stage below.
        this.world.initStage(images, this.playerStats[6], this.camera, this.menuPainter);

        // Setting phase to 1 is what lets update run the pattern runner.
        this.phase = 1;
        this.stage = (byte) this.playerStats[6];

        this.hudPanel.load(images);
        this.hudPanel.setPosition(20, 170, 21);

        this.pauseMenu.load(images);
        this.pauseMenu.setPosition(50, 230, 16);

        // The HUD panel is hidden at start; only the pause menu is shown and closed by the pause
        // handling.
        this.hudPanel.hide();
        // The controller is attached to the world before the pattern runner is bound to both,
        // since bind takes the controller as an argument.
        this.input.attach(this.world);

        this.battleAi.bind(this.input, this.world);

        // Per-stage setup (theme, air flag, script, positions, camera) happens in enterStage,
        // which update also calls for each later stage.
        this.enterStage(this.stage);
        return true;
    }

	/**
	 * Every test accepts either a digit character or the matching Canvas game-action constant.
	 * Keys pass through a chain: a frozen, unpaused screen swallows them all; '*' toggles pause;
	 * an open pause menu consumes navigation and selection; '0' taps; busy states and animation 28
	 * block the rest; dialog and effects take keys next; only then come guard, attack, movement
	 * and skill keys.
	 */
	public final void onKeyPressed(int key)
	{
		// While paused, frozen is also true, yet keys still get through because of the paused
		// check; when frozen comes from animation 30 in update, all keys are dropped.
		if (this.frozen && !this.paused) {
			return;
		}

		// Any key that gets past the frozen check clears the hero's flags if it has finished.
		if (this.world.hero.isFinished())
		{
			this.world.hero.clearFlags();
		}

        // Pause handling is skipped while an effect is active, so '*' and menu keys then fall
        // through to the lower checks, where effects.handleKey receives them.
        if (!this.world.effects.isActive())
        {
            if (key == '*')
            {
                // '*' only opens or closes the menu when activeSkill is -2; with any other value
                // the key is ignored.
                if (this.world.hero.activeSkill != -2) {
                    return;
                }

                if (!this.paused)
                {
                    // Frozen and paused are raised together so update stops the world; restart
                    // replays the menu's opening before paint draws its labels.
                    this.frozen = true;
                    this.pauseMenu.show();
                    this.pauseMenu.restart();
                    this.paused = true;
                }
                else
                {
                    this.frozen = false;
                    this.pauseMenu.close();
                    this.paused = false;
                }
                return;
            }

            if (this.paused)
            {
                // Up and left share one action, and right and down another; the index clamps at
                // both ends, e.g. pressing down at 3 leaves it at 3.
                if (key == '2' || key == Canvas.UP || key == '4' || key == Canvas.LEFT) {
                    if (menuIndex != 0) {
                        menuIndex--;
                    }
                    return;
                }
                if (key == '6' || key == Canvas.RIGHT || key == '8' || key == Canvas.DOWN) {
                    if (menuIndex != 3) {
                        menuIndex++;
                    }
                    return;
                }
                // Option 0 resumes exactly as '*' does. Option 2 stops the music and returns at
                // once if it is playing, otherwise it resumes it and falls to the final return.
                // Option 3 raises exitRequested but leaves the menu open. Option 1 has no action
                // here; its screen is drawn by paint.
                if (key == '5' || key == Canvas.FIRE) {
                    if (menuIndex == 0) {
                        this.frozen = false;
                        this.pauseMenu.close();
                        this.paused = false;
                        return;
                    } else if (menuIndex == 2) {
                        if (!this.sound.stopped()) {
                            this.sound.stop();
                            return;
                        } else {
                            this.sound.resume();
                        }
                    } else if (menuIndex == 3) {
                        this.exitRequested = true;
                    }
                }
                // Any other key is swallowed while the menu is open.
                return;
            }
        }

		// '0' taps whenever the hero is not busy, and this runs before the busy-state, dialog and
		// effect checks below.
		if (key == '0' && !this.world.hero.isBusy())
		{
			this.world.hero.handleTap();
			return;
		}

		if (this.world.hero.isBusyState())
		{
			return;
		}

		// Keys are ignored while the hero's animation id is 28.
		if (this.world.hero.position.getAnimationId() == 28)
		{
			return;
		}

		// An active dialog takes every key that reaches this point, so the hero cannot act until
		// it ends.
		if (this.world.dialogController.isActive())
		{
			this.world.dialogController.advance(key);
			return;
		}

		if (this.world.effects.isActive())
		{
			this.world.effects.handleKey(key);
			return;
		}

		// Guard and attack sit in a chain separate from movement, so these keys are also tested
		// against the direction keys below, where none of them match.
		if (key == '5' || key == Canvas.FIRE) {
			this.world.hero.handleGuard();
		} else if (key == '9') {
			this.world.hero.handleAttack();
		}

		// Directions reach the controller as codes 2, 6, 10 and 14, the same codes update replays
		// while the matching held flag stays set; '1' and '3' move the skill cursor and '7' casts
		// the selected skill.
		if (key == '4' || key == Canvas.LEFT) {
			this.input.onKey((byte) 2);
			leftHeld = true;
		} else if (key == '2' || key == Canvas.UP) {
			this.input.onKey((byte) 6);
			upHeld = true;
		} else if (key == '6' || key == Canvas.RIGHT) {
			this.input.onKey((byte) 10);
			rightHeld = true;
		} else if (key == '8' || key == Canvas.DOWN) {
			this.input.onKey((byte) 14);
			downHeld = true;
		} else if (key == '1') {
			this.input.moveCursorUp();
		} else if (key == '3') {
			this.input.moveCursorDown();
		} else if (key == '7') {
			this.input.castSelectedSkill();
		}
	}

    /**
     * Ignored entirely while an effect is active. Releasing any direction stops the hero, or halts
     * the cloud if the hero rides it, even if another direction is still held. For example, with
     * left and right both held, releasing right stops motion and clears rightHeld, and the next
     * update sends code 2 again because leftHeld is still set.
     */
    public final void onKeyReleased(int key)
    {
        if (this.world.effects.isActive())
        {
            return;
        }

        if (this.world.hero.isFinished())
        {
            this.world.hero.clearFlags();
        }

        if (key == Canvas.RIGHT || key == '6') {
            if (!this.world.hero.isOnCloud()) {
                this.world.hero.stopMotion();
            } else {
                this.world.cloud.halt();
            }
            rightHeld = false;
        }
        else if (key == Canvas.LEFT || key == '4') {
            if (!this.world.hero.isOnCloud()) {
                this.world.hero.stopMotion();
            } else {
                this.world.cloud.halt();
            }
            leftHeld = false;
        }
        else if (key == Canvas.UP || key == '2') {
            if (!this.world.hero.isOnCloud()) {
                this.world.hero.stopMotion();
            } else {
                this.world.cloud.halt();
            }
            upHeld = false;
        }
        else if (key == Canvas.DOWN || key == '8') {
            if (!this.world.hero.isOnCloud()) {
                this.world.hero.stopMotion();
            } else {
                this.world.cloud.halt();
            }
            downHeld = false;
        }
    }

	/**
	 * Builds the stage script. In every case the first init argument is stageNo minus one and the
	 * second equals the number of entry points given to setEntryParams. addLabel lines follow
	 * init. addDefault(n) precedes exactly n addToDefaults calls indexed 0 to n-1. Each
	 * initWave(entry, wave, n) is followed by n setData calls indexed 0 to n-1, with any
	 * addRowLabel calls placed between them. The last argument of setEntryParams equals that
	 * entry's number of initWave calls. Numbers outside 1..10 leave the new ProgressData without
	 * init and still reach rebuildStage.
	 */
	private void initStage(int stageNo)
	{
		// A new ProgressData has to exist before the init and add calls below.
		this.resetStageData();
		String[] lines;
		switch (stageNo)
		{
		// Stage 1: three entry points. Entry 0 has two waves of three and five members, entry 1
		// one wave of five, and entry 2 the closing single setData with type -1.
		case 1:
			this.stageData.init((byte) 0, 3);
			lines = new String[]{"萨卡，屠龙的使命", "就交给你了！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"去打倒恶龙,", "救出公主吧"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"我一定会将公主", "平安救出！"};
			this.stageData.addLabel(lines, 73);
			this.stageData.addDefault(1);
			this.stageData.addToDefaults(0, 18, 720, 170, 1);
			this.stageData.setEntryParams(0, 240, 0, 2);
			this.stageData.initWave(0, 0, 3);
			lines = new String[]{"居然想救出公主,", "领死吧！！"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"哼!接受我正义", "的制裁吧！！"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"可恶！！！", "大家上吧！！！"};
			this.stageData.addRowLabel(lines, 70);
			this.stageData.setData(0, 1, 340, 185, 2);
			this.stageData.setData(1, 1, 360, 170, 2);
			this.stageData.setData(2, 1, 380, 155, 2);
			this.stageData.initWave(0, 1, 5);
			lines = new String[]{"别太得意,", "看我们的厉害!"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"来吧!我会把你们", "都打倒的！"};
			this.stageData.addRowLabel(lines, 73);
			this.stageData.setData(0, 1, 140, 170, 1);
			this.stageData.setData(1, 1, 160, 170, 1);
			this.stageData.setData(2, 1, 180, 155, 1);
			this.stageData.setData(3, 1, 360, 185, 2);
			this.stageData.setData(4, 1, 380, 170, 2);
			this.stageData.setEntryParams(1, 650, 0, 1);
			this.stageData.initWave(1, 0, 5);
			lines = new String[]{"可恶！！！", "你休想救出公主"};
			this.stageData.addRowLabel(lines, -1);
			lines = new String[]{"受死吧！"};
			this.stageData.addRowLabel(lines, 70);
			this.stageData.setData(0, 1, 750, 185, 2);
			this.stageData.setData(1, 3, 750, 155, 2);
			this.stageData.setData(2, 1, 780, 170, 2);
			this.stageData.setData(3, 3, 820, 170, 2);
			this.stageData.setData(4, 1, 840, 155, 2);
			// Only the final entry of every stage gets 1 as its third setEntryParams argument, and
			// that entry always holds one wave with a single setData of type -1.
			this.stageData.setEntryParams(2, 1100, 1, 1);
			this.stageData.initWave(2, 0, 1);
			this.stageData.setData(0, -1, 1450, 150, 2);
			break;
		// Stage 2: four entry points. Entry 0 has one wave, entries 1 and 2 have two waves of five
		// each, and entry 3 closes after the four row labels given to the last wave of entry 2.
		case 2:
			this.stageData.init((byte) 1, 4);
			lines = new String[]{"萨卡，这是魔导士", "藏身的迷雾森林，"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"千万要小心！！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"为了救出公主,", " 再危险我也不怕"};
			this.stageData.addLabel(lines, 73);
			lines = new String[]{"我一定完成使命！"};
			this.stageData.addLabel(lines, 73);
			this.stageData.addDefault(1);
			this.stageData.addToDefaults(0, 21, 1000, 185, 1);
			this.stageData.setEntryParams(0, 240, 0, 1);
			this.stageData.initWave(0, 0, 5);
			lines = new String[]{"萨卡，森林里会", "出现难缠的野兽，"};
			this.stageData.addRowLabel(lines, 69);
			lines = new String[]{"尽全力打倒敌人後", "快速的通过吧！"};
			this.stageData.addRowLabel(lines, 69);
			this.stageData.setData(0, 1, 340, 185, 2);
			this.stageData.setData(1, 1, 340, 170, 2);
			this.stageData.setData(2, 13, 250, 170, 1);
			this.stageData.setData(3, 3, 360, 185, 2);
			this.stageData.setData(4, 3, 360, 155, 2);
			this.stageData.setEntryParams(1, 720, 0, 2);
			this.stageData.initWave(1, 0, 5);
			lines = new String[]{"吼～～～～"};
			this.stageData.addRowLabel(lines, -1);
			lines = new String[]{"萨卡，难缠的野兽", "出现了！！"};
			this.stageData.addRowLabel(lines, 69);
			lines = new String[]{"小心阿！！"};
			this.stageData.addRowLabel(lines, 69);
			this.stageData.setData(0, 9, 820, 185, 2);
			this.stageData.setData(1, 9, 780, 170, 2);
			this.stageData.setData(2, 9, 820, 155, 2);
			this.stageData.setData(3, 9, 840, 185, 2);
			this.stageData.setData(4, 9, 840, 155, 2);
			this.stageData.initWave(1, 1, 5);
			this.stageData.setData(0, 9, 580, 185, 1);
			this.stageData.setData(1, 3, 600, 155, 1);
			this.stageData.setData(2, 9, 820, 185, 2);
			this.stageData.setData(3, 3, 840, 170, 2);
			this.stageData.setData(4, 9, 860, 155, 2);
			this.stageData.setEntryParams(2, 1200, 0, 2);
			this.stageData.initWave(2, 0, 5);
			this.stageData.setData(0, 9, 1060, 170, 1);
			this.stageData.setData(1, 9, 1100, 155, 1);
			this.stageData.setData(2, 9, 1300, 185, 2);
			this.stageData.setData(3, 9, 1320, 170, 2);
			this.stageData.setData(4, 9, 1340, 155, 2);
			this.stageData.initWave(2, 1, 5);
			lines = new String[]{"邪恶的魔导士, ", "接受制裁吧！"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"哼哼!要受死的人", "是你吧！"};
			this.stageData.addRowLabel(lines, 71);
			lines = new String[]{"嚐嚐我的邪术！"};
			this.stageData.addRowLabel(lines, 71);
			lines = new String[]{"覺悟吧!", " 邪恶的魔导士！！"};
			this.stageData.addRowLabel(lines, 73);
			this.stageData.setData(0, 9, 1060, 185, 1);
			this.stageData.setData(1, 9, 1230, 170, 1);
			this.stageData.setData(2, 9, 1100, 155, 1);
			this.stageData.setData(3, 9, 1320, 170, 2);
			this.stageData.setData(4, 5, 1340, 155, 2);
			this.stageData.setEntryParams(3, 1700, 1, 1);
			this.stageData.initWave(3, 0, 1);
			this.stageData.setData(0, -1, 2100, 150, 2);
			break;
		// Stage 3, an air stage: eleven defaults, then two entry points; entry 0 runs two waves of
		// five.
		case 3:
			this.stageData.init((byte) 2, 2);
			lines = new String[]{"萨卡，接着必须在", "空中进行作战,"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"还会出现远距离", "攻击的喷火龙！"};
			this.stageData.addLabel(lines, 69);
			this.stageData.addDefault(11);
			this.stageData.addToDefaults(0, 22, 120, 185, 1);
			this.stageData.addToDefaults(1, 21, 120, 155, 1);
			this.stageData.addToDefaults(2, 22, 200, 170, 1);
			this.stageData.addToDefaults(3, 22, 280, 185, 1);
			this.stageData.addToDefaults(4, 17, 260, 155, 1);
			this.stageData.addToDefaults(5, 21, 480, 170, 1);
			this.stageData.addToDefaults(6, 16, 560, 185, 1);
			this.stageData.addToDefaults(7, 22, 560, 155, 1);
			this.stageData.addToDefaults(8, 21, 640, 170, 1);
			this.stageData.addToDefaults(9, 16, 720, 185, 1);
			this.stageData.addToDefaults(10, 21, 800, 155, 1);
			this.stageData.setEntryParams(0, 240, 0, 2);
			this.stageData.initWave(0, 0, 5);
			lines = new String[]{"看来这就是", "喷火龙了。"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"就让我来打倒", "这些怪物吧！！"};
			this.stageData.addRowLabel(lines, 73);
			this.stageData.setData(0, 1, 320, 185, 2);
			this.stageData.setData(1, 1, 320, 155, 2);
			this.stageData.setData(2, 6, 380, 185, 2);
			this.stageData.setData(3, 6, 360, 170, 2);
			this.stageData.setData(4, 6, 380, 155, 2);
			this.stageData.initWave(0, 1, 5);
			this.stageData.setData(0, 6, 220, 185, 1);
			this.stageData.setData(1, 6, 180, 170, 1);
			this.stageData.setData(2, 1, 160, 155, 1);
			this.stageData.setData(3, 6, 340, 185, 2);
			this.stageData.setData(4, 1, 360, 155, 2);
			this.stageData.setEntryParams(1, 850, 1, 1);
			this.stageData.initWave(1, 0, 1);
			this.stageData.setData(0, -1, 2100, 150, 2);
			break;
		// Stage 4, an air stage: one default, and entry 0 runs waves of five and three members
		// before the closing entry.
		case 4:
			this.stageData.init((byte) 3, 2);
			lines = new String[]{"接下来这里"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"会出现更多未知", "的怪物!"};
			this.stageData.addLabel(lines, 69);
			this.stageData.addDefault(1);
			this.stageData.addToDefaults(0, 23, 750, 155, 1);
			this.stageData.setEntryParams(0, 550, 0, 2);
			this.stageData.initWave(0, 0, 5);
			lines = new String[]{"别想通过这里！！"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"把他杀了！！"};
			this.stageData.addRowLabel(lines, 70);
			this.stageData.setData(0, 8, 620, 185, 2);
			this.stageData.setData(1, 8, 620, 155, 2);
			this.stageData.setData(2, 6, 680, 185, 2);
			this.stageData.setData(3, 6, 680, 170, 2);
			this.stageData.setData(4, 6, 680, 155, 2);
			this.stageData.initWave(0, 1, 3);
			this.stageData.setData(0, 6, 510, 185, 1);
			this.stageData.setData(1, 6, 550, 185, 2);
			this.stageData.setData(2, 6, 550, 155, 2);
			this.stageData.setEntryParams(1, 1200, 1, 1);
			this.stageData.initWave(1, 0, 1);
			this.stageData.setData(0, -1, 1300, 150, 2);
			break;
		// Stage 5: five entry points. Entries 0 to 2 each run two waves, and entry 3's single wave
		// carries seven row labels before the closing entry 4.
		case 5:
			this.stageData.init((byte) 4, 5);
			lines = new String[]{"萨卡！恶龙收到你", "要救公主的消息,"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"生气的杀过来", "了！！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"哼，看我把恶龙", "就地正法！！"};
			this.stageData.addLabel(lines, 73);
			this.stageData.addDefault(3);
			this.stageData.addToDefaults(0, 21, 240, 170, 1);
			this.stageData.addToDefaults(1, 19, 1060, 155, 1);
			this.stageData.addToDefaults(2, 18, 1780, 185, 1);
			this.stageData.setEntryParams(0, 240, 0, 2);
			this.stageData.initWave(0, 0, 5);
			lines = new String[]{"竟敢枉想救出", "公主，找死！！"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"我会把你们都", "给打倒的!!"};
			this.stageData.addRowLabel(lines, 73);
			this.stageData.setData(0, 1, 300, 185, 2);
			this.stageData.setData(1, 7, 360, 185, 2);
			this.stageData.setData(2, 1, 360, 170, 2);
			this.stageData.setData(3, 7, 360, 155, 2);
			this.stageData.setData(4, 7, 300, 155, 2);
			this.stageData.initWave(0, 1, 5);
			this.stageData.setData(0, 13, 335, 170, 1);
			this.stageData.setData(1, 13, 240, 170, 1);
			this.stageData.setData(2, 12, 490, 185, 2);
			this.stageData.setData(3, 12, 490, 170, 2);
			this.stageData.setData(4, 7, 340, 170, 2);
			this.stageData.setEntryParams(1, 720, 0, 2);
			this.stageData.initWave(1, 0, 5);
			this.stageData.setData(0, 3, 620, 185, 1);
			this.stageData.setData(1, 7, 600, 170, 1);
			this.stageData.setData(2, 3, 580, 155, 1);
			this.stageData.setData(3, 3, 840, 185, 2);
			this.stageData.setData(4, 7, 840, 155, 2);
			this.stageData.initWave(1, 1, 5);
			this.stageData.setData(0, 7, 580, 185, 1);
			this.stageData.setData(1, 3, 600, 170, 1);
			this.stageData.setData(2, 3, 620, 155, 1);
			this.stageData.setData(3, 7, 860, 185, 2);
			this.stageData.setData(4, 7, 840, 170, 2);
			this.stageData.setEntryParams(2, 1200, 0, 2);
			this.stageData.initWave(2, 0, 5);
			lines = new String[]{"落石攻击！！！"};
			this.stageData.addRowLabel(lines, 70);
			this.stageData.setData(0, 12, 950, 185, 1);
			this.stageData.setData(1, 12, 950, 170, 1);
			this.stageData.setData(2, 12, 950, 155, 1);
			this.stageData.setData(3, 13, 1300, 170, 2);
			this.stageData.setData(4, 12, 1450, 155, 2);
			this.stageData.initWave(2, 1, 5);
			lines = new String[]{"继续攻击！！"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"打死这个愚蠢", "的勇者！！！"};
			this.stageData.addRowLabel(lines, 70);
			this.stageData.setData(0, 1, 1100, 185, 1);
			this.stageData.setData(1, 12, 1450, 170, 1);
			this.stageData.setData(2, 12, 1450, 185, 2);
			this.stageData.setData(3, 13, 1230, 170, 2);
			this.stageData.setData(4, 12, 1450, 155, 2);
			this.stageData.setEntryParams(3, 1680, 0, 1);
			this.stageData.initWave(3, 0, 5);
			lines = new String[]{"无知的人，你也太", "不自量力了吧！！"};
			this.stageData.addRowLabel(lines, 68);
			lines = new String[]{"居然想从我手中", "救出公主！！"};
			this.stageData.addRowLabel(lines, 68);
			lines = new String[]{"嚐嚐我的厉害！！"};
			this.stageData.addRowLabel(lines, 68);
			lines = new String[]{"恶龙，快把公主", "交出来！！"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"不然的话！"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"就接受我正义的", "制裁吧！！！"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"不自量力的小子!", " 受死吧！！！"};
			this.stageData.addRowLabel(lines, 68);
			this.stageData.setData(0, 7, 1540, 185, 1);
			this.stageData.setData(1, 3, 1540, 155, 1);
			this.stageData.setData(2, 7, 1820, 185, 2);
			this.stageData.setData(3, 3, 1800, 170, 2);
			this.stageData.setData(4, 4, 1820, 155, 2);
			this.stageData.setEntryParams(4, 2100, 1, 1);
			this.stageData.initWave(4, 0, 1);
			this.stageData.setData(0, -1, 2150, 150, 2);
			break;
		// Stage 6, an air stage: six defaults, and entry 0 runs three waves of five before the
		// closing entry.
		case 6:
			this.stageData.init((byte) 5, 2);
			lines = new String[]{"萨卡，接下来的", "湖里有很多怪物！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"要特别注意阿！"};
			this.stageData.addLabel(lines, 69);
			this.stageData.addDefault(6);
			this.stageData.addToDefaults(0, 16, 100, 185, 1);
			this.stageData.addToDefaults(1, 21, 160, 155, 1);
			this.stageData.addToDefaults(2, 16, 220, 170, 1);
			this.stageData.addToDefaults(3, 22, 280, 155, 1);
			this.stageData.addToDefaults(4, 21, 380, 185, 1);
			this.stageData.addToDefaults(5, 23, 470, 155, 1);
			this.stageData.setEntryParams(0, 240, 0, 3);
			this.stageData.initWave(0, 0, 5);
			lines = new String[]{"休想通过这里！！"};
			this.stageData.addRowLabel(lines, -1);
			lines = new String[]{"上啊！！"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"把这人杀了！"};
			this.stageData.addRowLabel(lines, -1);
			lines = new String[]{"哼!接受制裁吧！"};
			this.stageData.addRowLabel(lines, 73);
			this.stageData.setData(0, 8, 380, 155, 2);
			this.stageData.setData(1, 8, 340, 185, 2);
			this.stageData.setData(2, 8, 300, 170, 2);
			this.stageData.setData(3, 8, 340, 155, 2);
			this.stageData.setData(4, 8, 380, 170, 2);
			this.stageData.initWave(0, 1, 5);
			this.stageData.setData(0, 6, 140, 185, 1);
			this.stageData.setData(1, 8, 180, 155, 1);
			this.stageData.setData(2, 8, 340, 185, 2);
			this.stageData.setData(3, 8, 360, 170, 2);
			this.stageData.setData(4, 6, 300, 155, 2);
			this.stageData.initWave(0, 2, 5);
			this.stageData.setData(0, 8, 260, 185, 1);
			this.stageData.setData(1, 6, 200, 155, 1);
			this.stageData.setData(2, 8, 380, 185, 2);
			this.stageData.setData(3, 6, 350, 170, 2);
			this.stageData.setData(4, 6, 330, 155, 2);
			this.stageData.setEntryParams(1, 700, 1, 1);
			this.stageData.initWave(1, 0, 1);
			this.stageData.setData(0, -1, 1000, 150, 2);
			break;
		// Stage 7: three entry points. Entries 0 and 1 each run two waves of five.
		case 7:
			this.stageData.init((byte) 6, 3);
			lines = new String[]{"这里的废墟是由", "半兽人所看守的!"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"半兽人是一种非", "常残暴的妖怪!!！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"全力打倒它们", "通过废墟吧。"};
			this.stageData.addLabel(lines, 69);
			this.stageData.addDefault(5);
			this.stageData.addToDefaults(0, 21, 840, 170, 1);
			this.stageData.addToDefaults(1, 17, 960, 170, 1);
			this.stageData.addToDefaults(2, 16, 255, 170, 1);
			this.stageData.addToDefaults(3, 16, 500, 185, 1);
			this.stageData.addToDefaults(4, 21, 650, 155, 1);
			this.stageData.setEntryParams(0, 240, 0, 2);
			this.stageData.initWave(0, 0, 5);
			lines = new String[]{"哼!我勇者萨卡", "不会惧怕你们"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"这些残暴半兽人！！"};
			this.stageData.addRowLabel(lines, 73);
			this.stageData.setData(0, 2, 340, 185, 2);
			this.stageData.setData(1, 2, 280, 170, 2);
			this.stageData.setData(2, 2, 380, 155, 2);
			this.stageData.setData(3, 2, 360, 185, 2);
			this.stageData.setData(4, 2, 360, 155, 2);
			this.stageData.initWave(0, 1, 5);
			this.stageData.setData(0, 11, 120, 185, 1);
			this.stageData.setData(1, 10, 120, 155, 1);
			this.stageData.setData(2, 11, 380, 185, 2);
			this.stageData.setData(3, 11, 440, 185, 2);
			this.stageData.setData(4, 10, 400, 170, 2);
			this.stageData.setEntryParams(1, 720, 0, 2);
			this.stageData.initWave(1, 0, 5);
			this.stageData.setData(0, 10, 600, 185, 1);
			this.stageData.setData(1, 2, 600, 170, 1);
			this.stageData.setData(2, 12, 580, 155, 1);
			this.stageData.setData(3, 12, 840, 185, 2);
			this.stageData.setData(4, 2, 860, 155, 2);
			this.stageData.initWave(1, 1, 5);
			this.stageData.setData(0, 10, 620, 185, 1);
			this.stageData.setData(1, 12, 580, 155, 1);
			this.stageData.setData(2, 11, 860, 185, 2);
			this.stageData.setData(3, 11, 820, 170, 2);
			this.stageData.setData(4, 2, 840, 155, 2);
			this.stageData.setEntryParams(2, 1400, 1, 1);
			this.stageData.initWave(2, 0, 1);
			this.stageData.setData(0, -1, 2100, 150, 2);
			break;
		// Stage 8: entries 0, 1 and 2 each run seven waves. Most hold a single member and wave 6
		// holds three or four, so enemies arrive one at a time before a larger group.
		case 8:
			this.stageData.init((byte) 7, 4);
			lines = new String[]{"这里就是恶龙谷"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"公主就被困在深", "谷之中的城堡里！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"尽快通过恶龙谷", "吧!！"};
			this.stageData.addLabel(lines, 69);
			this.stageData.addDefault(5);
			this.stageData.addToDefaults(0, 21, 350, 170, 1);
			this.stageData.addToDefaults(1, 21, 500, 155, 1);
			this.stageData.addToDefaults(2, 21, 800, 185, 1);
			this.stageData.addToDefaults(3, 16, 1100, 170, 1);
			this.stageData.addToDefaults(4, 20, 1200, 185, 1);
			this.stageData.setEntryParams(0, 240, 0, 7);
			this.stageData.initWave(0, 0, 1);
			this.stageData.setData(0, 12, 540, 185, 2);
			this.stageData.initWave(0, 1, 1);
			this.stageData.setData(0, 12, 540, 155, 2);
			this.stageData.initWave(0, 2, 1);
			this.stageData.setData(0, 12, 540, 170, 2);
			this.stageData.initWave(0, 3, 1);
			this.stageData.setData(0, 12, 540, 155, 2);
			this.stageData.initWave(0, 4, 1);
			this.stageData.setData(0, 12, 540, 185, 2);
			this.stageData.initWave(0, 5, 1);
			this.stageData.setData(0, 12, 540, 170, 2);
			this.stageData.initWave(0, 6, 4);
			this.stageData.setData(0, 1, 540, 185, 2);
			this.stageData.setData(1, 1, 450, 185, 2);
			this.stageData.setData(2, 3, 490, 170, 2);
			this.stageData.setData(3, 3, 400, 155, 2);
			this.stageData.setEntryParams(1, 600, 0, 7);
			this.stageData.initWave(1, 0, 1);
			this.stageData.setData(0, 12, 950, 185, 2);
			this.stageData.initWave(1, 1, 1);
			this.stageData.setData(0, 12, 950, 170, 2);
			this.stageData.initWave(1, 2, 2);
			this.stageData.setData(0, 12, 950, 185, 2);
			this.stageData.setData(1, 13, 650, 170, 2);
			this.stageData.initWave(1, 3, 1);
			this.stageData.setData(0, 12, 950, 155, 2);
			this.stageData.initWave(1, 4, 1);
			this.stageData.setData(0, 12, 1000, 170, 2);
			this.stageData.initWave(1, 5, 1);
			this.stageData.setData(0, 12, 1000, 155, 2);
			this.stageData.initWave(1, 6, 3);
			this.stageData.setData(0, 3, 800, 155, 2);
			this.stageData.setData(1, 3, 880, 185, 2);
			this.stageData.setData(2, 3, 760, 170, 2);
			this.stageData.setEntryParams(2, 1000, 0, 7);
			this.stageData.initWave(2, 0, 1);
			this.stageData.setData(0, 12, 1350, 170, 2);
			this.stageData.initWave(2, 1, 2);
			this.stageData.setData(0, 12, 1350, 185, 2);
			this.stageData.setData(1, 13, 1200, 170, 2);
			this.stageData.initWave(2, 2, 1);
			this.stageData.setData(0, 12, 1350, 170, 2);
			this.stageData.initWave(2, 3, 2);
			this.stageData.setData(0, 12, 1350, 170, 2);
			this.stageData.setData(1, 13, 1200, 185, 2);
			this.stageData.initWave(2, 4, 1);
			this.stageData.setData(0, 12, 1350, 170, 2);
			this.stageData.initWave(2, 5, 1);
			this.stageData.setData(0, 12, 1350, 170, 2);
			this.stageData.initWave(2, 6, 4);
			this.stageData.setData(0, 12, 1350, 170, 2);
			this.stageData.setData(1, 3, 1180, 155, 2);
			this.stageData.setData(2, 12, 1650, 170, 2);
			this.stageData.setData(3, 3, 1200, 185, 2);
			this.stageData.setEntryParams(3, 2000, 1, 1);
			this.stageData.initWave(3, 0, 1);
			this.stageData.setData(0, -1, 2100, 150, 2);
			break;
		// Stage 9: three entry points. Entry 0 runs two waves and entry 1 one wave carrying four
		// row labels.
		case 9:
			this.stageData.init((byte) 8, 3);
			lines = new String[]{"终於到达恶龙谷", "的深处了!"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"萨卡！！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"通过这里就可以", "抵达城堡！！"};
			this.stageData.addLabel(lines, 73);
			lines = new String[]{"救出公主。"};
			this.stageData.addLabel(lines, 73);
			this.stageData.addDefault(4);
			this.stageData.addToDefaults(0, 17, 120, 185, 1);
			this.stageData.addToDefaults(1, 20, 440, 155, 1);
			this.stageData.addToDefaults(2, 18, 660, 185, 1);
			this.stageData.addToDefaults(3, 21, 900, 155, 1);
			this.stageData.setEntryParams(0, 240, 0, 2);
			this.stageData.initWave(0, 0, 5);
			this.stageData.setData(0, 8, 260, 185, 2);
			this.stageData.setData(1, 3, 260, 155, 2);
			this.stageData.setData(2, 8, 360, 185, 2);
			this.stageData.setData(3, 8, 360, 170, 2);
			this.stageData.setData(4, 8, 360, 155, 2);
			this.stageData.initWave(0, 1, 5);
			this.stageData.setData(0, 8, 140, 170, 1);
			this.stageData.setData(1, 1, 340, 185, 2);
			this.stageData.setData(2, 8, 340, 185, 2);
			this.stageData.setData(3, 12, 490, 170, 2);
			this.stageData.setData(4, 12, 490, 155, 2);
			this.stageData.setEntryParams(1, 720, 0, 1);
			this.stageData.initWave(1, 0, 5);
			lines = new String[]{"恶龙大王有令"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"千万不能让他", "通过这里!"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"大家一起上！"};
			this.stageData.addRowLabel(lines, 70);
			lines = new String[]{"把他给杀了！！"};
			this.stageData.addRowLabel(lines, 70);
			this.stageData.setData(0, 8, 600, 185, 1);
			this.stageData.setData(1, 8, 580, 170, 1);
			this.stageData.setData(2, 3, 600, 155, 1);
			this.stageData.setData(3, 8, 820, 185, 2);
			this.stageData.setData(4, 8, 840, 170, 2);
			this.stageData.setEntryParams(2, 1300, 1, 1);
			this.stageData.initWave(2, 0, 1);
			this.stageData.setData(0, -1, 2100, 150, 2);
			break;
		// Stage 10: five entry points, with entries 0 to 3 running two waves each. Its closing
		// setData uses 100 where every other stage uses 150.
		case 10:
			this.stageData.init((byte) 9, 5);
			lines = new String[]{"终於抵达恶龙的", "城堡了，"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"全力把公主救", "出來！"};
			this.stageData.addLabel(lines, 69);
			lines = new String[]{"完成勇者的使命", "吧！！"};
			this.stageData.addLabel(lines, 73);
			this.stageData.addDefault(4);
			this.stageData.addToDefaults(0, 21, 580, 155, 1);
			this.stageData.addToDefaults(1, 20, 800, 170, 1);
			this.stageData.addToDefaults(2, 19, 1340, 155, 1);
			this.stageData.addToDefaults(3, 18, 1820, 170, 1);
			this.stageData.setEntryParams(0, 240, 0, 2);
			this.stageData.initWave(0, 0, 5);
			this.stageData.setData(0, 12, 500, 155, 2);
			this.stageData.setData(1, 12, 500, 185, 2);
			this.stageData.setData(2, 12, 500, 170, 2);
			this.stageData.setData(3, 3, 340, 170, 2);
			this.stageData.setData(4, 3, 360, 185, 2);
			this.stageData.initWave(0, 1, 5);
			this.stageData.setData(0, 3, 100, 185, 1);
			this.stageData.setData(1, 13, 240, 170, 1);
			this.stageData.setData(2, 3, 100, 155, 1);
			this.stageData.setData(3, 3, 360, 185, 2);
			this.stageData.setData(4, 13, 340, 170, 2);
			this.stageData.setEntryParams(1, 720, 0, 2);
			this.stageData.initWave(1, 0, 5);
			this.stageData.setData(0, 6, 820, 185, 2);
			this.stageData.setData(1, 6, 820, 155, 2);
			this.stageData.setData(2, 6, 780, 155, 2);
			this.stageData.setData(3, 6, 780, 185, 2);
			this.stageData.setData(4, 6, 760, 170, 2);
			this.stageData.initWave(1, 1, 5);
			this.stageData.setData(0, 6, 650, 185, 1);
			this.stageData.setData(1, 6, 660, 170, 1);
			this.stageData.setData(2, 3, 620, 155, 1);
			this.stageData.setData(3, 13, 800, 170, 2);
			this.stageData.setData(4, 3, 840, 170, 2);
			this.stageData.setEntryParams(2, 1200, 0, 2);
			this.stageData.initWave(2, 0, 5);
			this.stageData.setData(0, 3, 1080, 185, 1);
			this.stageData.setData(1, 3, 1060, 155, 1);
			this.stageData.setData(2, 12, 950, 155, 1);
			this.stageData.setData(3, 3, 1320, 185, 2);
			this.stageData.setData(4, 12, 1450, 170, 2);
			this.stageData.initWave(2, 1, 5);
			this.stageData.setData(0, 3, 1100, 185, 1);
			this.stageData.setData(1, 3, 1080, 170, 1);
			this.stageData.setData(2, 3, 1100, 155, 1);
			this.stageData.setData(3, 12, 1450, 185, 2);
			this.stageData.setData(4, 12, 1450, 170, 2);
			this.stageData.setEntryParams(3, 1680, 0, 2);
			this.stageData.initWave(3, 0, 5);
			this.stageData.setData(0, 1, 1540, 185, 1);
			this.stageData.setData(1, 6, 1640, 170, 1);
			this.stageData.setData(2, 1, 1820, 185, 2);
			this.stageData.setData(3, 7, 1780, 170, 2);
			this.stageData.setData(4, 1, 1820, 155, 2);
			this.stageData.initWave(3, 1, 5);
			lines = new String[]{"居然敢来恶龙城", "堡送死！！"};
			this.stageData.addRowLabel(lines, 71);
			lines = new String[]{"准备受死吧！！"};
			this.stageData.addRowLabel(lines, 68);
			lines = new String[]{"给我把他杀了!!"};
			this.stageData.addRowLabel(lines, 68);
			lines = new String[]{"哼！就让我把", "你们打倒!"};
			this.stageData.addRowLabel(lines, 73);
			lines = new String[]{"救出公主！！！"};
			this.stageData.addRowLabel(lines, 68);
			this.stageData.setData(0, 5, 1700, 170, 1);
			this.stageData.setData(1, 7, 1540, 155, 1);
			this.stageData.setData(2, 7, 1750, 185, 2);
			this.stageData.setData(3, 4, 1800, 170, 2);
			this.stageData.setData(4, 7, 1730, 155, 2);
			this.stageData.setEntryParams(4, 2100, 1, 1);
			this.stageData.initWave(4, 0, 1);
			this.stageData.setData(0, -1, 2150, 100, 2);
		}

		// airStage was already set by enterStage for this stage number, so the rebuilt world
		// matches the stage's air or ground mode.
		this.world.rebuildStage(this.stageData, stageNo, this.airStage);
	}

	/**
	 * While an effect is active only the effect is drawn. Otherwise the world is drawn, with the
	 * pause menu on top when paused.
	 */
	public final void paint(Graphics graphics)
	{
		if (this.world.effects.isActive())
		{
			this.world.effects.draw(graphics);
			// On every paint in which the effect reports ready, all cached images are cleared, a
			// collection is requested and the camera, hero and cloud go back to their start
			// positions.
			if (this.world.effects.isReady())
			{
				this.imageCache.clearAll();
				System.gc();
				this.resetCamera();
			}

		}
		else
		{
			this.world.render(graphics);
			if (this.paused)
			{
				this.pauseMenu.draw(graphics);
				// Option labels appear only once the menu reports isDone, and all of them use the
				// same spot at 100,261.
				if (this.pauseMenu.isDone())
				{
					if (this.menuIndex == 0)
					{
						this.drawMenuText(graphics, "回到游戏", 100, 261);
					}
					else if (this.menuIndex == 1)
					{
						// Option 1 fills the whole 240 by 320 area before redrawing the menu, so
						// the controls picture, centred at 120,160, hides the world instead of
						// overlaying it.
						graphics.setColor(27, 36, 41);
						graphics.fillRect(0, 0, 240, 320);
						this.pauseMenu.draw(graphics);
						this.controlsImage.position.setPosition(120, 160);
						this.controlsImage.draw(graphics);
						this.drawMenuText(graphics, "操作说明", 100, 261);
					}
					else if (this.menuIndex == 2)
					{
						// The label is read from the player's state at draw time, so a toggle made
						// in onKeyPressed shows on the next paint.
						if (!this.sound.stopped())
						{
							this.drawMenuText(graphics, "音乐(开)", 100, 261);
						}
						else
						{
							this.drawMenuText(graphics, "音乐(关)", 100, 261);
						}
					}
					else if (this.menuIndex == 3)
					{
						this.drawMenuText(graphics, "回到标题", 100, 261);
					}
				}
			}

		}
	}

	/**
	 * All menu text goes through the TextRenderer given to start, so start must precede any paused
	 * paint.
	 */
	private void drawMenuText(Graphics graphics, String text, int x, int y)
	{
		this.menuPainter.drawText(graphics, text, x, y);
	}

	/**
	 * Order matters here. Held flags are cleared, the theme and air mode are chosen, camera ranges
	 * are set and wave state reset before initStage rebuilds the world. Cloud, puff and hero are
	 * reset afterwards, the HUD is placed, the controller reset, the hero made active and the
	 * cloud inactive, the camera recentred, and beginFinish called last.
	 */
	private void enterStage(int stageNo)
	{
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;

		// odd stages use the first theme, the rest the second
		if (stageNo != 1 && stageNo != 3 && stageNo != 5 && stageNo != 7 && stageNo != 9)
		{
			this.sound.playSecondTheme();
		}
		else
		{
			this.sound.playFirstTheme();
		}

		this.world.hero.resetState();
		// Stages 3, 4 and 6 hide the battle HUD and pass true to setAnimating; every other stage
		// passes false.
		if (stageNo != 3 && stageNo != 4 && stageNo != 6)
		{
			this.world.battleHud.visible = true;
			this.airStage = false;
			this.world.hero.setAnimating(this.airStage);
		}
		else
		{
			this.world.battleHud.visible = false;
			this.airStage = true;
			this.world.hero.setAnimating(this.airStage);
		}

		// The same camera ranges apply to every stage; equal bounds of 320 pin the vertical
		// position.
		this.camera.setXRange(120, 7080);
		this.camera.setYRange(320, 320);
		// Wave state is cleared before initStage so rebuildStage starts from a clean wave
		// position.
		this.world.resetWaveState();
		this.initStage(stageNo);

		this.world.cloud.reset();
		this.world.puffEffect.reset();
		this.world.hero.reset();

		// lay out the HUD
		this.world.titleText.position.setPosition(13, 43);
		this.world.scoreText.position.setPosition(50, 27);
		// Score and lives are shown after hero.reset, so the digits show whatever values that
		// reset leaves, at 120,27 and 159,40.
		this.world.digits.showNumber(this.world.hero.score, 120, 27);
		this.world.overlayText.position.setPosition(142, 45);
		this.world.timerText.position.setPosition(75, 27);
		this.world.digits.showNumber(this.world.hero.lives, 159, 40);
		this.world.tutorialText.position.setPosition(10, 50);
		this.world.infoTextB.position.setPosition(16, 50);
		this.world.infoTextA.position.setPosition(16, 50);
		this.world.infoTextC.position.setPosition(118, 50);

		// The controller is reset only after the stage is rebuilt, and the cloud starts inactive
		// until update summons it at the stage exit.
		this.input.reset();
		this.world.cloud.position.setActive(false);
		this.world.hero.position.setActive(true);
		this.resetCamera();
		this.world.comboDisplay.reset();
		this.world.hero.beginFinish();
	}

	/**
	 * Also called from paint when an effect becomes ready; it places both the cloud and the hero
	 * at 50,200 and resets the hero's action.
	 */
	private void resetCamera()
	{
		this.camera.reset();
		this.camera.setPosition(120, 320);
		this.world.cloud.position.setPosition(50, 200);
		this.world.hero.position.setPosition(50, 200);
		this.world.hero.resetAction();
	}

	/**
	 * Must be called before start: start gives this player to the world, and enterStage calls it
	 * to play a theme.
	 */
	public final void setSound(MusicPlayer sound)
	{
		this.sound = sound;
	}

	/**
	 * Must be called before start, which reads index 6 and shares the array with the world.
	 */
	public final void setPlayerStats(int[] stats)
	{
		this.playerStats = stats;
	}

	/**
	 * Afterwards pauseMenu and controlsImage are null, so start, paint while paused and the pause
	 * keys must not run on this instance again.
	 */
	public final void release()
	{
		this.world.dispose();
		this.controlsImage.release();
		this.controlsImage = null;
		this.pauseMenu.release();
		this.pauseMenu = null;
	}

    /**
     * One tick. action goes to world.update unchanged unless the screen is frozen or a dialog is
     * active, in which case -3 is used. Timer events, the frozen state, held-key replay, effects
     * with saving, stage advance, AI and the cloud exit sequence are handled in that order.
     */
    public final void update(int action)
    {
        // Only event codes 1000, 1001 and 1002 lead to any action; 1002 is what sets input.ready
        // for the exit check further down.
        int event = this.world.hero.timer.pollExpired();
        if (event == 1000)
            input.onCancel();
        else if (event == 1001) {
            // Invulnerability ends on event 1001 only when the hero's animation id is not 83 and
            // activeSkill is -2.
            if (83 != this.world.hero.position.getAnimationId() && this.world.hero.activeSkill == -2) {
                this.world.hero.invulnerable = false;
            }
            if (this.world.hero.isFinished()) {
                this.world.hero.clearFlags();
            }
        }
        else if (event == 1002)
            input.ready = true;
        // frozen is recomputed every tick: animation 30 forces it on, otherwise it turns off
        // unless the pause menu is open.
        if (this.world.hero.position.getAnimationId() == 30)
            this.frozen = true;
        else if (!this.paused)
            this.frozen = false;
        // A frozen tick updates only the world with -3; held keys, effects, saving and stage
        // progress all wait.
        if (this.frozen) {
            this.world.update(-3);
        } else {
            // Only one held direction is replayed per tick, with left first, then right, up and
            // down; with left and right both held only code 2 is sent.
            if (leftHeld) {
                this.input.onKey((byte) 2);
            } else if (rightHeld) {
                this.input.onKey((byte) 10);
            } else if (upHeld) {
                this.input.onKey((byte) 6);
            } else if (downHeld) {
                this.input.onKey((byte) 14);
            }

            // While an effect runs, the world itself is not updated this tick.
            if (this.world.effects.isActive()) {
                this.world.effects.update();
                // The store is deleted first so that the new record is the only one. An exception,
                // for example when no store exists yet, is ignored. The store is then reopened
                // with creation allowed.
                if (this.world.effects.saveConfirmed) {
                    // save player progress to the record store
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    int[] values = new int[7];
                    try {
                        RecordStore.deleteRecordStore("playerData");
                    } catch (RecordStoreException ignored) {
                    }

                    try {
                        RecordStore recordStore = RecordStore.openRecordStore("playerData", true);

                        // Seven ints are written as 4 bytes each by DataOutputStream, 28 bytes in
                        // total, and the stage goes in index 6, the same index start reads from
                        // playerStats.
                        values[0] = this.world.hero.getHealth();
                        values[1] = this.world.hero.getComboPoints();
                        values[2] = 0;
                        values[3] = this.world.hero.score;
                        values[4] = this.world.hero.lives;
                        values[5] = this.world.battleHud.scoreDisplay.value;
                        values[6] = this.stage;
                        for (int i = 0; i < values.length; ++i) {
                            try {
                                dataOutputStream.writeInt(values[i]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        byte[] record = byteArrayOutputStream.toByteArray();

                        try {
                            recordStore.addRecord(record, 0, record.length);
                            byteArrayOutputStream.reset();
                        } finally {
                            // The store is closed in finally, so a failed addRecord still releases
                            // it.
                            recordStore.closeRecordStore();
                        }
                    } catch (RecordStoreException e) {
                        e.printStackTrace();
                    }

                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The flag is cleared even when writing failed, so each confirmation leads to
                    // only one save attempt.
                    this.world.effects.saveConfirmed = false;
                }

            } else {
                // When the cloud finishes, the stage advances and the hero's health is added to
                // the score, e.g. score 500 with health 80 becomes 580. Reaching 11 marks the
                // level complete and ends the tick before the world updates; otherwise the next
                // stage is entered and this tick continues with it.
                if (this.world.cloud.isFinished()) {
                    ++this.stage;
                    this.world.hero.score += this.world.hero.getHealth();
                    if (this.stage == 11) {
                        this.levelComplete = true;
                        return;
                    }

                    this.enterStage(this.stage);
                }

                // An active dialog ticks and turns this tick's action into -3; the pattern runner
                // and cloud update run only without a dialog and with phase 1.
                if (this.world.dialogController.isActive()) {
                    this.world.dialogController.tick();
                    action = -3;
                } else if (this.phase == 1) {
                    this.battleAi.update();
                    this.input.updateCloud();
                }

                // The world moves before the controller applies movement, so the exit check below
                // sees this tick's positions.
                this.world.update(action);
                this.input.updateMovement();
                // Runs once per exit, since isLeavingStage turns true after leaveStage. The hero
                // is made to face mirrored. If on foot, animation is switched off on air stages
                // and the cloud is summoned; if already on the cloud, both are made inactive.
                if (this.input.ready && !this.input.isLeavingStage()) {
                    this.input.leaveStage();
                    if (!this.world.hero.isMirrored()) {
                        this.world.hero.mirror();
                    }

                    if (!this.world.hero.isOnCloud()) {
                        if (this.airStage) {
                            this.world.hero.setAnimating(false);
                        }

                        this.input.summonCloud();
                    } else {
                        this.world.hero.position.setActive(false);
                        this.world.cloud.position.setActive(false);
                    }

                    // The cloud's horizontal range spans 200 units behind to 310 ahead of the
                    // hero, e.g. hero x 400 gives 200 to 710. The cloud is then restarted, and its
                    // finishing is what makes the stage-advance branch run.
                    this.world.cloud.position.setXRange(this.world.hero.position.getX() - 200, this.world.hero.position.getX() + 310);
                    this.world.cloud.restart();
                }

            }
        }
    }
}
