package game.battle;

import Galtenix.AnimSprite;
import Galtenix.BattleHud;
import Galtenix.ComboDisplay;
import Galtenix.Entity;
import Galtenix.GameScene;
import Galtenix.ImageCache;
import Galtenix.MusicPlayer;
import Galtenix.NumberDisplay;
import Galtenix.Placeholder;
import Galtenix.ProgressData;
import Galtenix.RandomSource;
import Galtenix.ScrollingStrip;
import Galtenix.Sprite;
import Galtenix.SpriteList;
import game.CharacterPanel;
import game.DialogController;
import game.FlashScene;
import game.MenuItem;
import game.StageScreen;
import game.TextRenderer;

import javax.microedition.lcdui.Graphics;

public final class StageScene implements RandomSource {
	int[] playerData;
	public ProgressData stageData;
	private TextRenderer textRenderer;
	private Entity cameraEntity;
	public GameScene effects;
	public StageScreen cloud;
	Placeholder controls;
	private Sprite tempSprite;
	public MenuItem puffEffect;
	public BattleScene hero;
	private ScrollingStrip layer1;
	private ScrollingStrip layer10;
	private ScrollingStrip layer11;
	private ScrollingStrip layer12;
	private ScrollingStrip layer13;
	private ScrollingStrip layer14;
	private ScrollingStrip layer15;
	private ScrollingStrip layer16;
	private ScrollingStrip layer2;
	private ScrollingStrip layer3;
	private ScrollingStrip layer4;
	private ScrollingStrip layer5;
	private ScrollingStrip layer6;
	private ScrollingStrip layer7;
	private ScrollingStrip layer8;
	private ScrollingStrip layer9;
	private ScrollingStrip commonLayer1;
	private ScrollingStrip commonLayer2;
	private ScrollingStrip commonLayer3;
	public ActorBank[] unitSlots;
	public EnemyWave[] shotSlots;
	public BossController[] bossSlots;
	public LevelSetup[] itemSlots;
	public MonsterController[] gateSlots;
	public NumberDisplay digits;
	public BattleHud battleHud;
	public Sprite titleText;
	public Sprite scoreText;
	public Sprite timerText;
	public Sprite tutorialText;
	public Sprite infoTextA;
	public Sprite infoTextB;
	public Sprite infoTextC;
	public Sprite overlayText;
	public FlashScene goSign;
	private CharacterPanel characterPanel;
	public DialogController dialogController;
	public boolean gameOver;
	public MusicPlayer music;
	SpriteList drawList;
	public int unitCount;
	public int shotCount;
	public int bossCount;
	public int itemCount;
	public int gateCount;
	private ImageCache imageCache;
	private int stageIndex;
	private int defaultItemCount;
	private int spriteCounter;
	private boolean effectsPlaying = false;
	public ComboDisplay comboDisplay;
	private int currentSection;
	private int currentWave;
	private int maxEffects = 10;
	private AnimSprite[] effectSprites;
	public AnimSprite bannerText;
	private Sprite overlaySprite = null;
	private Sprite bannerSprite = null;
	private Sprite frameSprite = null;
	private Sprite gaugeSprite = null;
	private Sprite iconSprite = null;
	private Sprite labelSprite = null;
	private Sprite markerSprite = null;
	private Sprite boxSprite = null;
	private Sprite miscSprite = null;

	public StageScene() {
		this.effectsPlaying = false;
		this.cloud = null;
		this.puffEffect = null;
		this.overlaySprite = null;
		this.bannerSprite = null;
		this.frameSprite = null;
		this.gaugeSprite = null;
		this.iconSprite = null;
		this.labelSprite = null;
		this.markerSprite = null;
		this.boxSprite = null;
		this.layer1 = null;
		this.layer2 = null;
		this.layer3 = null;
		this.layer4 = null;
		this.layer5 = null;
		this.layer6 = null;
		this.layer7 = null;
		this.layer8 = null;
		this.layer9 = null;
		this.layer10 = null;
		this.layer11 = null;
		this.layer12 = null;
		this.layer13 = null;
		this.layer14 = null;
		this.layer15 = null;
		this.layer16 = null;
		this.miscSprite = null;
		this.commonLayer1 = null;
		this.commonLayer2 = null;
		this.commonLayer3 = null;
		this.tempSprite = null;
		this.bannerText = null;
		this.overlayText = null;
		this.scoreText = null;
		this.timerText = null;
		this.tutorialText = null;
		this.infoTextA = null;
		this.infoTextB = null;
		this.infoTextC = null;
		this.titleText = null;
		this.goSign = null;
		this.characterPanel = null;
		this.dialogController = null;
		this.digits = null;
		this.gameOver = false;

		this.characterPanel = new CharacterPanel();
		this.dialogController = new DialogController();
		this.stageData = new ProgressData();
		this.battleHud = new BattleHud();
		this.hero = new BattleScene();
		this.drawList = new SpriteList();
		this.controls = new Placeholder();
		this.cloud = new StageScreen();
		this.puffEffect = new MenuItem();
		this.titleText = new Sprite();
		this.layer1 = new ScrollingStrip();
		this.layer2 = new ScrollingStrip();
		this.layer3 = new ScrollingStrip();
		this.layer4 = new ScrollingStrip();
		this.layer5 = new ScrollingStrip();
		this.layer6 = new ScrollingStrip();
		this.layer7 = new ScrollingStrip();
		this.layer8 = new ScrollingStrip();
		this.layer9 = new ScrollingStrip();
		this.layer10 = new ScrollingStrip();
		this.layer11 = new ScrollingStrip();
		this.layer12 = new ScrollingStrip();
		this.layer13 = new ScrollingStrip();
		this.layer14 = new ScrollingStrip();
		new ScrollingStrip();
		new ScrollingStrip();
		this.layer15 = new ScrollingStrip();
		this.layer16 = new ScrollingStrip();
		this.miscSprite = new Sprite();
		this.commonLayer1 = new ScrollingStrip();
		this.commonLayer2 = new ScrollingStrip();
		this.commonLayer3 = new ScrollingStrip();
		this.tempSprite = new Sprite();
		new ScrollingStrip();
		this.bannerText = new AnimSprite();
		this.scoreText = new Sprite();
		this.timerText = new Sprite();
		this.tutorialText = new Sprite();
		this.infoTextA = new Sprite();
		this.infoTextB = new Sprite();
		this.infoTextC = new Sprite();
		this.overlayText = new Sprite();
		this.goSign = new FlashScene();
		this.digits = new NumberDisplay();
		this.unitSlots = new ActorBank[150];
		this.gateSlots = new MonsterController[150];
		this.shotSlots = new EnemyWave[150];
		this.bossSlots = new BossController[150];
		this.itemSlots = new LevelSetup[150];
		this.unitCount = 0;
		this.gateCount = 0;
		this.spriteCounter = 0;
		this.comboDisplay = new ComboDisplay();
		this.effects = new GameScene();
		this.effectSprites = new AnimSprite[this.maxEffects];
		this.resetWaveState();
	}

	public final void checkSectionStart() {
		int section = this.stageData.findReachedSection(this.hero.position.getX());
		if (-1 != section) {
			this.currentWave = 0;
			this.currentSection = section;
			this.stageData.markCleared(section);
			this.stageData.select(this.currentWave);
			this.hero.start(section, this.stageData.getTriggerX(section),
					this.stageData.getWaveSize(section));
			this.updateCamera();
			if (0 != this.stageData.getEntryCountFor(this.currentSection)) {
				this.dialogController.start(this.stageData.getLabelsFor(this.currentSection),
						this.stageData.getEntryCountFor(this.currentSection),
						this.stageData.getRowValues(this.currentSection),
						this.stageData.getCountFor(this.currentSection));
			}
			this.activateAt(this.currentSection, this.currentWave);
		}
	}

	public final boolean initStage(ImageCache images, int stage, Entity source,
			TextRenderer renderer) {
		this.gameOver = false;
		this.stageIndex = stage;
		this.cameraEntity = source;
		this.imageCache = images;
		this.textRenderer = renderer;

		this.effects.enter(images, source, this.textRenderer);

		int[] effectFrames = { 127, 128, 129 };
		for (int i = 0; i < this.maxEffects; i++) {
			this.effectSprites[i] = new AnimSprite();
			this.effectSprites[i].initFrames(images, effectFrames, 34, 29, source);
			this.effectSprites[i].show();
			this.effectSprites[i].setSpeed(3, (byte) 1);
			this.effectSprites[i].hide();
		}

		this.puffEffect.initFrames(images, effectFrames, 34, 29, source);
		this.puffEffect.show();

		this.layoutStage(images, stage);

		this.miscSprite.setup(images, 101, 95, 93, null);
		this.miscSprite.show();

		this.commonLayer3.setup(images, 101, 95, 93, -260, 600, 1, 1, 140,
				this.cameraEntity);
		this.commonLayer3.init();

		this.commonLayer2.setup(images, 101, 95, 93, 420, 960, 1, 1, 284,
				this.cameraEntity);
		this.commonLayer2.init();

		this.commonLayer1.setup(images, 101, 95, 93, 0, 600, 1, 1, 450,
				this.cameraEntity);
		this.commonLayer1.init();

		int[] numberFrames = { 186, 187, 188, 189, 190, 191, 192, 193, 194,
				195 };
		this.digits.init(images, numberFrames, 8, 10, null);
		this.digits.reset();

		this.battleHud.init(images, numberFrames, 155, 10);
		this.battleHud.layout();

		// the combo display's parts are loaded here one by one
		ComboDisplay combo = this.comboDisplay;
		combo.background.setup(images, 169, 4, 6, null);
		combo.background.show();
		combo.gauge.setup(images, 170, 3, 6, null);
		combo.gauge.show();
		combo.frame.setup(images, 171, 3, 6, null);
		combo.frame.show();
		combo.overlay.setup(images, 172, 4, 6, null);
		combo.overlay.show();
		int[] comboDigits = { 186, 187, 188, 189, 190, 191, 192, 193, 194,
				195 };
		combo.hitCounter.init(images, comboDigits, 8, 10, null);
		combo.hitCounter.reset();
		combo.banner.setup(images, 161, 19, 15, null);
		combo.banner.show();
		combo.reset();

		int[] indicatorFrames = { 73 };
		this.bannerText.initFrames(images, indicatorFrames, 35, 35, null);
		this.bannerText.show();

		this.scoreText.setup(images, 196, 35, 11, null);
		this.scoreText.show();

		this.timerText.setup(images, 206, 7, 10, null);
		this.timerText.show();

		this.tutorialText.setup(images, 165, 6, 7, null);
		this.tutorialText.show();

		this.infoTextA.setup(images, 166, 6, 7, null);
		this.infoTextA.show();

		this.infoTextB.setup(images, 167, 6, 7, null);
		this.infoTextB.show();

		this.infoTextC.setup(images, 168, 6, 7, null);
		this.infoTextC.show();

		this.overlayText.setup(images, 205, 14, 19, null);
		this.overlayText.show();

		this.titleText.setup(images, 199, 41, 30, null);
		this.titleText.show();

		int[] heroFrames = { 76, 77, 78 };
		int[] labelFrames = { 199 };
		this.hero.loadSprites((byte) 0, images, heroFrames, 64, 50, labelFrames,
				30, 6, source);
		this.hero.show();

		this.hero.show();
		this.hero.setMaxHealth(60);
		this.hero.setHealth(this.playerData[0]);
		this.comboDisplay.addPoints(false, this.playerData[1]);
		this.battleHud.updateSlots(this.playerData[5]);
		this.hero.score = this.playerData[3];
		this.hero.lives = this.playerData[4];

		if (this.comboDisplay.hasCombo())
			this.battleHud.setFlipOn();
		else
			this.battleHud.setFlipOff();

		this.hero.setControllers(this.comboDisplay, this.battleHud);
		this.hero.music = this.music;

		int[] cloudFrames = { 7, 8, 9, 10 };
		this.cloud.load(images, cloudFrames, 46, 21, labelFrames, 30, 6, source);
		this.cloud.show();

		this.goSign.enter(images);
		this.goSign.hide();
		this.goSign.hide();
		this.characterPanel.load(images);
		this.characterPanel.setPosition(10, 10, 10);
		this.dialogController.load(images, source, this.textRenderer);

		Object attachment = this.hero.sprite;
		System.currentTimeMillis();
		return true;
	}

	private boolean layoutStage(ImageCache images, int stage) {
		switch (stage) {
		case 1:
			this.layer1.setup(images, 104, 120, 128, -240, 600, 2, 3,
					138, this.cameraEntity);
			this.layer1.init();

			this.layer2.setup(images, 104, 120, 128, -120, 600, 2, 3,
					138, this.cameraEntity);
			this.layer2.init();

			this.layer3.setup(images, 104, 120, 128, 0, 600, 2, 3,
					138, this.cameraEntity);
			this.layer3.init();

			this.layer4.setup(images, 115, 120, 128, 120, 600,
					2, 3, 10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer4.init();

			this.layer5.setup(images, 115, 120, 128, 240, 600,
					2, 3, 10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer5.init();

			this.layer6.setup(images, 116, 120, 22, -60, 240, 1, 1,
					10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer6.init();

			this.layer7.setup(images, 117, 120, 21, 60, 240, 1,
					1, 10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer7.init();

			this.layer8.setup(images, 102, 60, 128, 0, 60, 1, 1,
					10 + this.layer1.getHeight() + this.layer5.getHeight(), this.cameraEntity);
			this.layer8.init();

			this.layer9.setup(images, 103, 120, 55, -200, 600, 1, 1,
					10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer9.init();

			this.layer10.setup(images, 103, 120, 55, -80, 600, 1, 1,
					10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer10.init();

			this.layer11.setup(images, 131, 86, 34, -10, 600, 1,
					1, 10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer11.init();

			this.layer15.setup(images, 131, 86, 34, 70, 960, 1,
					1, 10 + this.layer1.getHeight(), this.cameraEntity);
			this.layer15.init();

			this.layer16.setup(images, 120, 120, 64, 0, 120, 1, 1,
					10 + this.layer1.getHeight() + this.layer5.getHeight(), this.cameraEntity);
			this.layer16.init();
			break;
		case 2:
			this.layer1.setup(images, 124, 60, 90, 0, 60, 2, 3, 100,
					this.cameraEntity);
			this.layer1.init();

			this.layer2.setup(images, 122, 120, 128, -200, 480, 1, 1,
					138, this.cameraEntity);
			this.layer2.init();

			this.layer3.setup(images, 122, 120, 128, -80, 480, 1, 1,
					138, this.cameraEntity);
			this.layer3.init();

			this.layer4.setup(images, 123, 120, 128, 40, 480,
					1, 1, 138, this.cameraEntity);
			this.layer4.init();

			this.layer5.setup(images, 122, 120, 128, 160, 480, 1, 1,
					138, this.cameraEntity);
			this.layer5.init();

			this.layer6.setup(images, 113, 60, 128, 0, 60, 1, 1, 266,
					this.cameraEntity);
			this.layer6.init();

			this.layer7.setup(images, 120, 120, 64, 0, 120, 1, 1,
					266, this.cameraEntity);
			this.layer7.init();
			break;
		case 3:
			this.layer1.setup(images, 108, 120, 128, 0, 120, 2,
					3, 138, null);
			this.layer1.init();

			this.layer2.setup(images, 104, 120, 128, -120,
					360, 1, 1, 246, null);
			this.layer2.init();

			this.layer3.setup(images, 104, 120, 128, 0, 360,
					1, 1, 246, null);
			this.layer3.init();

			this.layer4.setup(images, 115, 120, 128, 120,
					360, 1, 1, 246, null);
			this.layer4.init();

			this.layer5.setup(images, 109, 240, 58, 0, 240, 6,
					2, 266, null);
			this.layer5.init();

			this.layer6.setup(images, 106, 120, 94, 0, 360, 6,
					2, 351, null);
			this.layer6.init();

			this.layer7.setup(images, 106, 120, 94, 130, 360, 6,
					2, 346, null);
			this.layer7.init();
			break;
		case 4:
			this.layer1.setup(images, 108, 120, 128, 0, 120, 2,
					3, 138, null);
			this.layer1.init();

			this.layer2.setup(images, 104, 120, 128, -120,
					360, 1, 1, 266, null);
			this.layer2.init();

			this.layer3.setup(images, 104, 120, 128, 0,
					360, 1, 1, 266, null);
			this.layer3.init();

			this.layer4.setup(images, 115, 120, 128, 120,
					360, 1, 1, 266, null);
			this.layer4.init();

			this.layer5.setup(images, 103, 120, 55, -220, 720, 6, 2,
					296, null);
			this.layer5.init();

			this.layer6.setup(images, 103, 120, 55, 20, 720, 6, 2, 306,
					null);
			this.layer6.init();

			this.layer7.setup(images, 101, 95, 93, 320, 720, 6, 2, 316,
					null);
			this.layer7.init();
			break;
		case 5:
			this.layer1.setup(images, 104, 120, 128, 0, 120, 2,
					4, 138, this.cameraEntity);
			this.layer1.init();

			this.layer2.setup(images, 105, 120, 128, -120,
					360, 2, 3, 138, this.cameraEntity);
			this.layer2.init();

			this.layer3.setup(images, 105, 120, 128, 0, 360,
					2, 3, 138, this.cameraEntity);
			this.layer3.init();

			this.layer4.setup(images, 107, 120, 128,
					120, 360, 2, 3, 138, this.cameraEntity);
			this.layer4.init();

			this.layer5.setup(images, 113, 60, 128, 0, 60, 1, 1, 266,
					this.cameraEntity);
			this.layer5.init();

			this.layer6.setup(images, 120, 120, 64, 0, 120, 1, 1, 266,
					this.cameraEntity);
			this.layer6.init();
			break;
		case 6:
			this.layer1.setup(images, 104, 120, 128,
					-120, 360, 2, 3, 138, null);
			this.layer1.init();

			this.layer2.setup(images, 104, 120, 128, 0,
					360, 2, 3, 138, null);
			this.layer2.init();

			this.layer3.setup(images, 115, 120, 128,
					120, 360, 2, 3, 138, null);
			this.layer3.init();

			this.layer4.setup(images, 111, 60, 128, 0, 60, 1,
					1, 246, null);
			this.layer4.init();

			this.layer5.setup(images, 111, 60, 128, 0, 60, 6, 2, 266,
					null);
			this.layer5.init();
			break;
		case 7:
			this.layer1.setup(images, 114, 240, 128, 0, 240, 2,
					3, 138, this.cameraEntity);
			this.layer1.init();

			this.layer2.setup(images, 106, 120, 94, -240,
					600, 1, 1, 138, this.cameraEntity);
			this.layer2.init();

			this.layer3.setup(images, 119, 120, 85, -120, 600,
					1, 1, 138, this.cameraEntity);
			this.layer3.init();

			this.layer4.setup(images, 106, 120, 94, 0, 600,
					1, 1, 138, this.cameraEntity);
			this.layer4.init();

			this.layer5.setup(images, 106, 120, 94, 120, 600,
					1, 1, 138, this.cameraEntity);
			this.layer5.init();

			this.layer6.setup(images, 119, 120, 85, 240, 600,
					1, 1, 138, this.cameraEntity);
			this.layer6.init();

			this.layer7.setup(images, 112, 60, 128, 0, 60, 1, 1, 266,
					this.cameraEntity);
			this.layer7.init();

			this.layer8.setup(images, 106, 120, 94, -420,
					960, 3, 2, 306, this.cameraEntity);
			this.layer8.init();

			this.layer9.setup(images, 106, 120, 94, -300,
					960, 3, 2, 326, this.cameraEntity);
			this.layer9.init();

			this.layer10.setup(images, 106, 120, 94, -180,
					960, 3, 2, 306, this.cameraEntity);
			this.layer10.init();

			this.layer11.setup(images, 106, 120, 94, -60, 960,
					3, 2, 306, this.cameraEntity);
			this.layer11.init();

			this.layer12.setup(images, 106, 120, 94, 60, 960,
					3, 2, 306, this.cameraEntity);
			this.layer12.init();

			this.layer13.setup(images, 106, 120, 94, 180, 960,
					3, 2, 326, this.cameraEntity);
			this.layer13.init();

			this.layer14.setup(images, 106, 120, 94, 300, 960,
					3, 2, 306, this.cameraEntity);
			this.layer14.init();
			break;
		case 8:
			this.layer1.setup(images, 125, 120, 128, -60,
					240, 2, 3, 138, this.cameraEntity);
			this.layer1.init();

			this.layer2.setup(images, 126, 120, 128, 60,
					240, 2, 3, 138, this.cameraEntity);
			this.layer2.init();

			this.layer3.setup(images, 102, 60, 128, 0, 60, 1, 1, 266,
					this.cameraEntity);
			this.layer3.init();

			this.layer4.setup(images, 120, 120, 64, 0, 120, 1, 1,
					266, this.cameraEntity);
			this.layer4.init();

			this.layer5.setup(images, 103, 120, 55, 280, 960, 1, 1,
					138, this.cameraEntity);
			this.layer5.init();

			this.layer6.setup(images, 103, 120, 55, 400, 960, 1, 1,
					138, this.cameraEntity);
			this.layer6.init();

			this.layer7.setup(images, 131, 86, 34, 220, 960,
					1, 1, 138, this.cameraEntity);
			this.layer7.init();

			this.layer8.setup(images, 131, 86, 34, 470, 960,
					1, 1, 138, this.cameraEntity);
			this.layer8.init();

			this.layer9.setup(images, 131, 86, 34, -150, 960,
					1, 1, 138, this.cameraEntity);
			this.layer9.init();

			this.layer10.setup(images, 131, 86, 34, 0, 960, 1,
					1, 202, this.cameraEntity);
			this.layer10.init();
			break;
		case 9:
			this.layer1.setup(images, 114, 240, 128, 0, 240, 2,
					3, 138, this.cameraEntity);
			this.layer1.init();

			this.layer2.setup(images, 122, 120, 128, -300, 720,
					1, 1, 138, this.cameraEntity);
			this.layer2.init();

			this.layer3.setup(images, 122, 120, 128, -180, 720,
					1, 1, 138, this.cameraEntity);
			this.layer3.init();

			this.layer4.setup(images, 122, 120, 128, -60, 720,
					1, 1, 138, this.cameraEntity);
			this.layer4.init();

			this.layer5.setup(images, 123, 120, 128, 60, 720,
					1, 1, 138, this.cameraEntity);
			this.layer5.init();

			this.layer6.setup(images, 123, 120, 128, 180, 720,
					1, 1, 138, this.cameraEntity);
			this.layer6.init();

			this.layer7.setup(images, 123, 120, 128, 300, 720,
					1, 1, 138, this.cameraEntity);
			this.layer7.init();

			this.layer8.setup(images, 113, 60, 128, 0, 60, 1, 1, 266,
					this.cameraEntity);
			this.layer8.init();

			this.layer9.setup(images, 120, 120, 64, 0, 120, 1, 1, 266,
					this.cameraEntity);
			this.layer9.init();
			break;
		case 10:
			this.layer1.setup(images, 114, 240, 128, 0, 240, 2,
					4, 138, this.cameraEntity);
			this.layer1.init();

			this.layer2.setup(images, 121, 228, 83, -540, 1000, 2, 4,
					128, this.cameraEntity);
			this.layer2.init();

			this.layer3.setup(images, 105, 120, 128, -120,
					360, 2, 3, 138, this.cameraEntity);
			this.layer3.init();

			this.layer4.setup(images, 105, 120, 128, 0, 360,
					2, 3, 138, this.cameraEntity);
			this.layer4.init();

			this.layer5.setup(images, 107, 120, 128, 120,
					360, 2, 3, 138, this.cameraEntity);
			this.layer5.init();

			this.layer6.setup(images, 113, 60, 128, 0, 60, 1, 1, 266,
					this.cameraEntity);
			this.layer6.init();

			this.layer7.setup(images, 120, 120, 64, 0, 120, 1, 1, 266,
					this.cameraEntity);
			this.layer7.init();
			break;
		default:
			break;
		}

		return true;
	}

	public final boolean rebuildStage(ProgressData newStageData, int stage,
			boolean bossStage) {
		this.stageData = newStageData;
		this.layoutStage(this.imageCache, stage);
		this.buildWaveEntities(this.imageCache, stage, this.cameraEntity,
				bossStage);

		this.stageIndex = stage;
		this.effects.configure(this.stageData.getLabels(),
				this.stageData.getLabelCount(), this.stageData.getIndices(),
				this.stageData.getEntryCount(), stage);
		this.effects.start();
		this.hero.setHealth(60);
		this.drawList.collectVisible();

		return true;
	}

	public final boolean nextWave() {
		if (stageData.getWaveCount(currentSection) != currentWave + 1) {
			currentWave++;
			stageData.markCleared(currentSection);
			stageData.select(currentWave);
			hero.start(currentSection, stageData.getTriggerX(currentSection), stageData.getWaveSize(currentSection));
			updateCamera();
			if (0 != stageData.getEntryCountFor(currentSection)) {
				dialogController.start(stageData.getLabelsFor(currentSection),
						stageData.getEntryCountFor(currentSection),
						stageData.getRowValues(currentSection),
						stageData.getCountFor(currentSection));
			}
			activateAt(currentSection, currentWave);
			return true;
		}
		else {
			return false;
		}
	}

	private void buildWaveEntities(ImageCache images, int stage,
			Entity source, boolean bossStage) {
		for (int i = 0; i < this.unitCount; i++) {
			ActorBank bank = this.unitSlots[i];

			for (int j = 0; j < 1; j++) {
				bank.actors[0].release();
				bank.actors[0] = null;
				bank.sprites[0].release();
				bank.sprites[0] = null;
			}

			bank.actors = null;
			bank.sprites = null;
			this.unitSlots[i] = null;
		}

		for (int i = 0; i < this.gateCount; i++) {
			MonsterController mc = this.gateSlots[i];

			for (int j = 0; j < 1; j++) {
				mc.units[0].release();
				mc.units[0] = null;
				mc.effects[0].release();
				mc.effects[0] = null;
			}

			mc.units = null;
			mc.effects = null;
			this.gateSlots[i] = null;
		}

		for (int i = 0; i < this.shotCount; i++) {
			EnemyWave w = this.shotSlots[i];

			for (int j = 0; j < 1; j++) {
				w.units[0].release();
				w.units[0] = null;
				w.effects[0].release();
				w.effects[0] = null;
			}

			w.units = null;
			w.effects = null;
			this.shotSlots[i] = null;
		}

		for (int i = 0; i < this.bossCount; i++) {
			BossController boss = this.bossSlots[i];
			boss.boss.release();
			boss.boss = null;
			boss.effect.release();
			boss.effect = null;
			boss.boss = null;
			boss.effect = null;
			this.bossSlots[i] = null;
		}

		for (int i = 0; i < this.itemCount; i++) {
			LevelSetup item = this.itemSlots[i];
			item.popup.release();
			item.popup = null;
			this.itemSlots[i] = null;
		}

		this.drawList.clear();
		this.unitSlots = null;
		this.gateSlots = null;
		this.shotSlots = null;
		this.bossSlots = null;
		this.itemSlots = null;
		this.drawList = null;
		this.unitSlots = new ActorBank[150];
		this.gateSlots = new MonsterController[150];
		this.shotSlots = new EnemyWave[150];
		this.bossSlots = new BossController[150];
		this.itemSlots = new LevelSetup[150];
		this.drawList = new SpriteList();
		this.unitCount = 0;
		this.gateCount = 0;
		this.shotCount = 0;
		this.bossCount = 0;
		this.itemCount = 0;
		this.defaultItemCount = 0;

		if (this.drawList != null) {
			this.drawList.clear();
			this.drawList = null;
		}

		this.drawList = new SpriteList();
		this.spriteCounter = 0;
		this.drawList.allocate(150, 1);
		this.drawList.register(this.spriteCounter, this.spriteCounter,
				this.hero);
		this.spriteCounter++;
		this.drawList.register(this.spriteCounter, this.spriteCounter,
				this.cloud);
		this.spriteCounter++;
		this.buildItems(images, stage, source);
		this.buildEnemies(images, stage, source, bossStage);
	}

	private void buildItems(ImageCache images, int stage, Entity source) {
		this.defaultItemCount = 0;

		for (int i = 0; i < this.stageData.getDefaultCount(); i++) {
			int itemType = this.stageData.getDefaultId(i);

			if (16 == itemType
					|| 17 == itemType
					|| 18 == itemType
					|| 19 == itemType
					|| 20 == itemType
					|| 21 == itemType
					|| 22 == itemType
					|| 23 == itemType
					|| 24 == itemType
					|| 25 == itemType
					|| 26 == itemType
					|| 27 == itemType) {
				this.itemSlots[this.defaultItemCount] = new LevelSetup();
				this.itemSlots[this.defaultItemCount].configure(images, stage, source,
						itemType);
				this.itemSlots[this.defaultItemCount].popup.reset();
				this.itemSlots[this.defaultItemCount].popup.show();
				this.itemSlots[this.defaultItemCount].place(
						this.stageData.getDefaultX(i),
						this.stageData.getDefaultY(i),
						this.stageData.getDefaultFlag(i));
				this.itemSlots[this.defaultItemCount].popup.setAnimating(false);
				this.drawList.register(this.spriteCounter, this.spriteCounter,
						this.itemSlots[this.defaultItemCount].popup);
				this.spriteCounter++;
				this.defaultItemCount++;
			}
		}
	}

	private void buildEnemies(ImageCache images, int stage, Entity source,
			boolean bossStage) {
		this.unitCount = 0;
		this.gateCount = 0;
		this.shotCount = 0;
		this.bossCount = 0;
		this.itemCount = this.defaultItemCount;
		int charType = 0;

		for (int i = 0; i < this.stageData.getRowCount(); i++) {
			for (int j = 0; j < this.stageData.getWaveCount(i); j++) {
				this.stageData.select(j);

				for (int k = 0; k < this.stageData.getWaveSize(i); k++) {
					charType = this.stageData.getIdAt(i, k);

					if (-1 == charType) {
						continue;
					}

					if (1 == charType || 2 == charType || 3 == charType) {
						this.unitSlots[this.unitCount] = new ActorBank();
						ActorBank bank = this.unitSlots[this.unitCount];
						int[] actionFrames = { 1, 2, 3 };
						int[] labelFrames = { 199 };
						switch (charType) {
						case 1: {
							int[] animFrames = { 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
							for (int n = 0; n < 1; n++) {
								int[] shadowFrames = { 62, 63 };
								bank.actors[0].setEffectFrames(shadowFrames, 16, 20);
								bank.actors[0].setOffsets(18, -5);
								bank.actors[0].loadAssets((byte) 0, images, animFrames, 50, 50,
										labelFrames, 30, 6, actionFrames, 60, 52, source);
								new StringBuffer().append("dogface_A_1").append(0).toString();
								bank.actors[0].setActionData((byte) 0, 0, 0, 4, (byte) 2);
								bank.actors[0].setActionData((byte) 2, 0, 2, 4, (byte) 3);
								bank.actors[0].setActionData((byte) 71, 4, 7, 5, (byte) 1);
								bank.actors[0].setActionData((byte) 84, 7, 7, 4, (byte) 1);
								bank.actors[0].setActionData((byte) 85, 7, 8, 1, (byte) 1);
								bank.actors[0].setActionData((byte) 86, 7, 8, 1, (byte) 2);
								bank.actors[0].setActionData((byte) 81, 8, 9, 1, (byte) 1);
								bank.actors[0].setActionData((byte) 82, 7, 8, 2, (byte) 1);
								bank.actors[0].setActionData((byte) 83, 9, 9, 2, (byte) 2);
								bank.actors[0].setMaxHealth(30);
								bank.actors[0].setHealth(30);
								bank.actors[0].setAttackDamage(5);
							}
							break;
						}
						case 2: {
							int[] animFrames = { 21, 22, 23, 24, 25, 26, 27, 23, 28, 29 };
							for (int n = 0; n < 1; n++) {
								int[] shadowFrames = { 62, 63 };
								bank.actors[0].setEffectFrames(shadowFrames, 16, 20);
								bank.actors[0].setOffsets(18, -5);
								bank.actors[0].loadAssets((byte) 0, images, animFrames, 64, 50,
										labelFrames, 30, 6, actionFrames, 60, 52, source);
								new StringBuffer().append("dogface_B_1").append(0).toString();
								bank.actors[0].setActionData((byte) 0, 1, 1, 4, (byte) 2);
								bank.actors[0].setActionData((byte) 2, 0, 2, 4, (byte) 3);
								bank.actors[0].setActionData((byte) 71, 4, 7, 5, (byte) 1);
								bank.actors[0].setActionData((byte) 84, 6, 6, 4, (byte) 1);
								bank.actors[0].setActionData((byte) 85, 6, 6, 1, (byte) 1);
								bank.actors[0].setActionData((byte) 86, 7, 8, 1, (byte) 2);
								bank.actors[0].setActionData((byte) 81, 8, 9, 1, (byte) 1);
								bank.actors[0].setActionData((byte) 82, 7, 8, 2, (byte) 1);
								bank.actors[0].setActionData((byte) 83, 8, 8, 2, (byte) 2);
								bank.actors[0].setMaxHealth(30);
								bank.actors[0].setHealth(30);
								bank.actors[0].setAttackDamage(5);
							}
							break;
						}
						case 3: {
							int[] animFrames = { 30, 31, 32, 33, 34, 35, 36, 37 };
							for (int n = 0; n < 1; n++) {
								int[] shadowFrames = { 62, 63 };
								bank.actors[0].setEffectFrames(shadowFrames, 16, 20);
								bank.actors[0].setOffsets(18, -5);
								bank.actors[0].loadAssets((byte) 0, images, animFrames, 85, 64,
										labelFrames, 30, 6, actionFrames, 60, 52, source);
								new StringBuffer().append("dogface_C_1").append(0).toString();
								bank.actors[0].setActionData((byte) 0, 1, 1, 4, (byte) 2);
								bank.actors[0].setActionData((byte) 2, 0, 2, 4, (byte) 3);
								bank.actors[0].setActionData((byte) 71, 3, 4, 5, (byte) 1);
								bank.actors[0].setActionData((byte) 84, 5, 5, 4, (byte) 1);
								bank.actors[0].setActionData((byte) 85, 5, 5, 1, (byte) 1);
								bank.actors[0].setActionData((byte) 86, 5, 5, 1, (byte) 2);
								bank.actors[0].setActionData((byte) 81, 6, 7, 1, (byte) 1);
								bank.actors[0].setActionData((byte) 82, 0, 2, 2, (byte) 1);
								bank.actors[0].setActionData((byte) 83, 7, 7, 2, (byte) 2);
								bank.actors[0].setMaxHealth(50);
								bank.actors[0].setHealth(50);
								bank.actors[0].setAttackDamage(10);
								bank.actors[0].hitRange = 5;
							}
							break;
						}
						default:
							break;
						}
						int[] rowIndex = new int[1];
						rowIndex[0] = 156;

						for (int n = 0; n < 1; n++) {
							bank.sprites[n].load(images, source);
							new StringBuffer().append("ghost").append(n).toString();
						}

						bank.actors[0].sectionId = i;
						bank.actors[0].waveId = j;
						bank.actors[0].music = this.music;
						bank.reset();

						int x = this.stageData.getXAt(i, k);
						int y = this.stageData.getYAt(i, k);
						int dir = this.stageData.getFlagAt(i, k);
						if (dir == 1) {
							bank.actors[0].position.setPosition(x, y);
						} else if (dir == 2) {
							bank.actors[0].position.setPosition(x, y);
							bank.actors[0].mirror();
						}
						bank.actors[0].position.setXRange(x - 150 - 200, x + 150 + 200);
						bank.actors[0].hide();
						bank.actors[0].setAnimating(bossStage);
						this.drawList.register(this.spriteCounter,
								this.spriteCounter, bank.actors[0]);
						this.spriteCounter++;
						this.drawList.register(this.spriteCounter,
								this.spriteCounter, bank.sprites[0]);
						this.spriteCounter++;
						this.unitCount++;
					} else if (4 == charType || 6 == charType || 5 == charType) {
						this.gateSlots[this.gateCount] = new MonsterController();
						this.gateSlots[this.gateCount].setup(images, source, charType);
						this.gateSlots[this.gateCount].units[0].sectionId = i;
						this.gateSlots[this.gateCount].units[0].waveId = j;
						this.gateSlots[this.gateCount].units[0].music = this.music;
						this.gateSlots[this.gateCount].reset();

						MonsterController monster = this.gateSlots[this.gateCount];
						int x = this.stageData.getXAt(i, k);
						int y = this.stageData.getYAt(i, k);
						int dir = this.stageData.getFlagAt(i, k);
						if (dir == 1) {
							monster.units[0].position.setPosition(x, y);
						} else if (dir == 2) {
							monster.units[0].position.setPosition(x, y);
							monster.units[0].mirror();
						}
						monster.units[0].position.setXRange(x - 150 - 200, x + 150 + 200);
						monster.units[0].hide();
						monster.units[0].setAnimating(bossStage);
						this.drawList.register(this.spriteCounter,
								this.spriteCounter, monster.units[0]);
						this.spriteCounter++;
						this.drawList.register(this.spriteCounter,
								this.spriteCounter, monster.effects[0]);
						this.spriteCounter++;
						this.gateCount++;
					} else if (7 == charType || 9 == charType || 10 == charType
							|| 11 == charType || 8 == charType) {
						this.shotSlots[this.shotCount] = new EnemyWave();
						this.shotSlots[this.shotCount].setup(images, source, charType);
						this.shotSlots[this.shotCount].units[0].sectionId = i;
						this.shotSlots[this.shotCount].units[0].waveId = j;
						this.shotSlots[this.shotCount].units[0].music = this.music;
						this.shotSlots[this.shotCount].reset();

						EnemyWave wave = this.shotSlots[this.shotCount];
						int x = this.stageData.getXAt(i, k);
						int y = this.stageData.getYAt(i, k);
						int dir = this.stageData.getFlagAt(i, k);
						if (dir == 1) {
							wave.units[0].position.setPosition(x, y);
						} else if (dir == 2) {
							wave.units[0].position.setPosition(x, y);
							wave.units[0].mirror();
						}
						wave.units[0].position.setXRange(x - 150 - 200, x + 150 + 200);
						wave.units[0].hide();
						wave.units[0].setAnimating(bossStage);
						this.drawList.register(this.spriteCounter,
								this.spriteCounter, wave.units[0]);
						this.spriteCounter++;
						this.drawList.register(this.spriteCounter,
								this.spriteCounter, wave.effects[0]);
						this.spriteCounter++;
						this.drawList.register(this.spriteCounter,
								this.spriteCounter, wave.units[0].effects);
						this.spriteCounter++;
						this.shotCount++;
					} else if (12 == charType || 13 == charType) {
						this.bossSlots[this.bossCount] = new BossController();
						this.bossSlots[this.bossCount].setup(images, source, charType);
						this.bossSlots[this.bossCount].boss.sectionId = i;
						this.bossSlots[this.bossCount].boss.waveId = j;
						this.bossSlots[this.bossCount].boss.music = this.music;
						this.bossSlots[this.bossCount].reset();
						this.bossSlots[this.bossCount].moveTo(
								this.stageData.getXAt(i, k),
								this.stageData.getYAt(i, k),
								this.stageData.getFlagAt(i, k));
						this.bossSlots[this.bossCount].boss.hide();
						this.drawList.register(this.spriteCounter,
								this.spriteCounter,
								this.bossSlots[this.bossCount].boss);
						this.spriteCounter++;
						this.drawList.register(this.spriteCounter,
								this.spriteCounter,
								this.bossSlots[this.bossCount].effect);
						this.spriteCounter++;
						this.drawList.register(
								this.spriteCounter,
								this.spriteCounter,
								this.bossSlots[this.bossCount].boss.overlay2);
						this.spriteCounter++;

						if (12 == charType) {
							for (int n = 0; n < this.bossSlots[this.bossCount].boss
									.getEnemyCount(); n++) {
								this.drawList.register(this.spriteCounter,
										this.spriteCounter,
										this.bossSlots[this.bossCount].boss.enemies[n]);
								this.spriteCounter++;
							}
						}

						this.bossCount++;
					} else if (12 == charType || 13 == charType) {
						this.bossSlots[this.bossCount] = new BossController();
						this.bossSlots[this.bossCount].setup(images, source, charType);
						this.bossSlots[this.bossCount].boss.sectionId = i;
						this.bossSlots[this.bossCount].boss.waveId = j;
						this.bossSlots[this.bossCount].boss.music = this.music;
						this.bossSlots[this.bossCount].reset();
						this.bossSlots[this.bossCount].moveTo(
								this.stageData.getXAt(i, k),
								this.stageData.getYAt(i, k),
								this.stageData.getFlagAt(i, k));
						this.bossSlots[this.bossCount].boss.hide();
						this.drawList.register(this.spriteCounter,
								this.spriteCounter,
								this.bossSlots[this.bossCount].boss);
						this.spriteCounter++;
						this.drawList.register(this.spriteCounter,
								this.spriteCounter,
								this.bossSlots[this.bossCount].effect);
						this.spriteCounter++;
						this.drawList.register(
								this.spriteCounter,
								this.spriteCounter,
								this.bossSlots[this.bossCount].boss.overlay2);
						this.spriteCounter++;

						this.bossCount++;
					} else if (16 == charType
							|| 17 == charType
							|| 18 == charType
							|| 19 == charType
							|| 20 == charType
							|| 21 == charType
							|| 22 == charType
							|| 23 == charType
							|| 24 == charType
							|| 25 == charType
							|| 26 == charType
							|| 27 == charType) {
						this.itemSlots[this.itemCount] = new LevelSetup();
						this.itemSlots[this.itemCount].configure(images, stage, source,
								charType);
						this.itemSlots[this.itemCount].popup.sectionId = i;
						this.itemSlots[this.itemCount].popup.waveId = j;
						this.itemSlots[this.itemCount].popup.music = this.music;
						this.itemSlots[this.itemCount].popup.show();
						this.itemSlots[this.itemCount].place(
								this.stageData.getXAt(i, k),
								this.stageData.getYAt(i, k),
								this.stageData.getFlagAt(i, k));
						this.itemSlots[this.itemCount].popup.hide();
						this.itemSlots[this.itemCount].popup.setAnimating(bossStage);
						this.drawList.register(this.spriteCounter,
								this.spriteCounter,
								this.itemSlots[this.itemCount].popup);
						this.spriteCounter++;
						this.itemCount++;
					}
				}
			}
		}
	}

	public final void render(Graphics g) {
		if (this.hero.isFlashingWhite()) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 240, 320);
		} else if (1 == this.hero.screenFlash) {
			g.setColor(215, 14, 14);
			g.fillRect(0, 0, 240, 320);
		} else if (2 == this.hero.screenFlash) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 240, 320);
		} else {
			switch (this.stageIndex) {
			case 1:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				this.layer8.draw(g);
				this.layer9.draw(g);
				this.layer10.draw(g);
				this.layer11.draw(g);
				this.layer15.draw(g);
				this.layer16.draw(g);
				this.commonLayer3.draw(g);
				break;
			case 2:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				break;
			case 3:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				break;
			case 4:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				break;
			case 5:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				break;
			case 6:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				break;
			case 7:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				this.layer8.draw(g);
				this.layer9.draw(g);
				this.layer10.draw(g);
				this.layer11.draw(g);
				this.layer12.draw(g);
				this.layer13.draw(g);
				this.layer14.draw(g);
				break;
			case 8:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				this.layer8.draw(g);
				this.layer9.draw(g);
				this.layer10.draw(g);
				break;
			case 9:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				this.layer8.draw(g);
				this.layer9.draw(g);
				break;
			case 10:
				this.layer1.draw(g);
				this.layer2.draw(g);
				this.layer3.draw(g);
				this.layer4.draw(g);
				this.layer5.draw(g);
				this.layer6.draw(g);
				this.layer7.draw(g);
				break;
			default:
				break;
			}
		}
		this.drawList.drawSorted(g);
		this.digits.draw(g);
		this.puffEffect.draw(g);
		this.bannerText.draw(g);
		this.scoreText.draw(g);
		this.digits.showNumber(this.hero.score, 120, 27);
		this.digits.draw(g);
		this.battleHud.draw(g);
		this.timerText.draw(g);
		this.digits.showNumber(this.hero.lives, 82, 27);
		this.digits.draw(g);
		this.tutorialText.draw(g);
		this.infoTextB.drawTiled(g, 17, 0);
		this.infoTextA.drawTiled(g, this.hero.energy, 0);
		this.infoTextC.draw(g);

		if (this.hero.getHealth() == 0) {
			if (this.hero.isBusy()) {
				if (this.hero.defeated) {
					if (this.hero.lives == 0) {
						this.gameOver = true;
					} else {
						this.hero.resetState();
						this.hero.lives--;
						this.hero.position.setAnimationId((byte) 85);
						this.hero.clearFlags();
						this.hero.setMaxHealth(60);
						this.hero.setHealth(60);
						this.hero.updateGauge();
						this.comboDisplay.reset();
						this.hero.show();
						this.hero.markIdle();
					}
				}
			} else if (35 != this.hero.position.getAnimationId()) {
				if (this.hero.getForm() == 12) {
					this.hero.transform((byte) 11);
				} else {
					this.hero.invulnerable = true;
					this.hero.markBusy();
					this.hero.defeated = false;
					this.hero.position.stopMoving();
					this.hero.position.setAnimationId((byte) 83);
					this.hero.setAction((byte) 10);
				}
			}
		}
		this.comboDisplay.draw(g);
		this.goSign.render(g);
		this.characterPanel.draw(g);
		this.dialogController.paint(g);
		if (this.effectsPlaying) {
			if (this.effectSprites[0].getPlayMode() == 3) {
				this.effectsPlaying = false;
				for (int i = 0; i < this.maxEffects; i++) {
					this.effectSprites[i].hide();
				}
			} else {
				for (int i = 0; i < this.maxEffects; i++) {
					this.effectSprites[i].draw(g);
				}
			}
		}
		if (this.stageIndex == 3 || this.stageIndex == 4 || this.stageIndex == 7) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 265, 240, 320);
		}
	}

	public final void resetWaveState() {
		this.currentSection = 0;
		this.currentWave = 0;
	}

	private void activateAt(int section, int wave) {
		int usedEffects = 0;
		this.effectsPlaying = true;
		for (int i = 0; i < this.unitCount; i++) {
			if (this.unitSlots[i].actors[0].sectionId == section
					&& this.unitSlots[i].actors[0].waveId == wave) {
				this.unitSlots[i].reset();
				if (this.maxEffects > usedEffects) {
					this.effectSprites[usedEffects].position.setPosition(
							this.unitSlots[i].actors[0].position.getX(),
							this.unitSlots[i].actors[0].position.getLocalTop());
					this.effectSprites[usedEffects].show();
					int[] explosionFrames = { 127, 128, 129 };
					this.effectSprites[usedEffects].setFrames(explosionFrames, 3, (byte) 1);
					usedEffects++;
				}

			}
		}
		for (int i = 0; i < this.gateCount; i++) {
			if (this.gateSlots[i].units[0].sectionId == section
					&& this.gateSlots[i].units[0].waveId == wave) {
				this.gateSlots[i].reset();
				if (this.maxEffects > usedEffects) {
					this.effectSprites[usedEffects].position.setPosition(
							this.gateSlots[i].units[0].position.getX(),
							this.gateSlots[i].units[0].position.getLocalTop());
					this.effectSprites[usedEffects].show();
					int[] explosionFrames = { 127, 128, 129 };
					this.effectSprites[usedEffects].setFrames(explosionFrames, 3, (byte) 1);
					usedEffects++;
				}

			}
		}
		for (int i = 0; i < this.shotCount; i++) {
			if (this.shotSlots[i].units[0].sectionId == section
					&& this.shotSlots[i].units[0].waveId == wave) {
				this.shotSlots[i].reset();
				if (this.maxEffects > usedEffects) {
					this.effectSprites[usedEffects].position.setPosition(
							this.shotSlots[i].units[0].position.getX(),
							this.shotSlots[i].units[0].position.getLocalTop());
					this.effectSprites[usedEffects].show();
					int[] explosionFrames = { 127, 128, 129 };
					this.effectSprites[usedEffects].setFrames(explosionFrames, 3, (byte) 1);
					usedEffects++;
				}

			}
		}
		for (int i = 0; i < this.bossCount; i++) {
			if (this.bossSlots[i].boss.sectionId == section
					&& this.bossSlots[i].boss.waveId == wave) {
				this.bossSlots[i].reset();
				this.bossSlots[i].boss.prepareStage();
			}
		}
		for (int i = 0; i < this.itemCount; i++) {
			if (this.itemSlots[i].popup.sectionId == section
					&& this.itemSlots[i].popup.waveId == wave) {
				this.itemSlots[i].popup.show();
			}
		}
		this.drawList.collectVisible();
	}

	public final void updateCamera() {
		this.hero.setCameraX(this.hero.getCameraX());
		this.cloud.setFocus(this.hero.getCameraX());
		if (this.hero.getCameraX() - 150 <= 10) {
			this.cameraEntity.setXRange(10, this.hero.getCameraX() + 150);
		} else {
			this.cameraEntity.setXRange(this.hero.getCameraX() - 150,
					this.hero.getCameraX() + 150);
		}
	}

	public final void resetScroll() {
		this.hero.position.setXRange(0, 9600);
		this.cloud.position.setXRange(0, 9600);
		this.cameraEntity.setXRange(120, 9480);
	}

	public final void dispose() {
		this.hero.release();
		this.hero = null;
		this.cloud.release();
		this.cloud = null;
		this.puffEffect.release();
		this.puffEffect = null;
		this.layer1 = null;
		this.layer2 = null;
		this.layer3 = null;
		this.layer4 = null;
		this.layer5 = null;
		this.layer6 = null;
		this.layer7 = null;
		this.layer8 = null;
		this.layer9 = null;
		this.layer10 = null;
		this.layer11 = null;
		this.layer12 = null;
		this.layer13 = null;
		this.layer14 = null;
		this.layer15 = null;
		this.layer16 = null;
		this.commonLayer1 = null;
		this.commonLayer2 = null;
		this.commonLayer3 = null;
		this.tempSprite.release();
		this.tempSprite = null;
		this.bannerText.release();
		this.bannerText = null;
		this.scoreText.release();
		this.scoreText = null;
		this.timerText.release();
		this.timerText = null;
		this.tutorialText.release();
		this.tutorialText = null;
		this.infoTextA.release();
		this.infoTextA = null;
		this.infoTextB.release();
		this.infoTextB = null;
		this.infoTextC.release();
		this.infoTextC = null;
		this.overlayText.release();
		this.overlayText = null;
		this.titleText.release();
		this.titleText = null;
		this.goSign.release();
		this.goSign = null;
		this.digits.clearDigits();
		this.digits = null;
		this.drawList.clear();
		this.drawList = null;
		for (int i = 0; i < this.maxEffects; i++) {
			this.effectSprites[i].release();
			this.effectSprites[i] = null;
		}
	}

	public final void update(int delta) {
		this.cloud.move();

		if (this.hero.isOnCloud()) {
			if (!this.hero.isInAction()) {
				if (this.hero.isMirrored() == this.cloud
						.isMirrored()) {
					if (!this.hero.isMirrored()) {
						this.hero
								.mirror();
					} else {
						this.hero
								.unmirror();
					}
				}

				if (!this.hero.isMirrored()) {
					this.hero.position.setPositionXYZ(this.cloud.position.getX()
							- 13, this.cloud.position.getY() + 2,
							this.cloud.position.getZ() + 15);
				} else {
					this.hero.position.setPositionXYZ(this.cloud.position.getX()
							+ 13, this.cloud.position.getY() + 2,
							this.cloud.position.getZ() + 15);
				}
			} else {
				if (!this.hero.isMirrored()) {
					this.cloud.position.setX(this.hero.position
							.getX()
							+ 13);
				} else {
					this.cloud.position.setX(this.hero.position
							.getX()
							- 13);
				}
			}

			this.hero.position.setZ(this.cloud.position.getZ() + 20);
		}

		this.hero.move(delta);

		if (this.hero.isOnCloud()) {
			if (this.hero.position.getZ() < this.cloud.position
					.getZ()
					+ 20) {
				this.hero.clearOnCloud();
			}
		}

		for (int i = 0; i < this.unitCount; i++) {
			ActorBank bank = this.unitSlots[i];

			for (int j = 0; j < 1; j++) {
				bank.actors[0].move(delta);
				bank.sprites[0].step(delta);
			}
		}

		for (int i = 0; i < this.gateCount; i++) {
			this.gateSlots[i].advance(delta);
		}

		for (int i = 0; i < this.shotCount; i++) {
			EnemyWave w = this.shotSlots[i];

			for (int j = 0; j < 1; j++) {
				w.units[0].move(delta);
				w.effects[0].step(delta);
			}
		}

		for (int i = 0; i < this.bossCount; i++) {
			BossController boss = this.bossSlots[i];
			boss.boss.move(delta);
			boss.effect.step(delta);
		}

		for (int i = 0; i < this.itemCount; i++) {
			this.itemSlots[i].popup.move(delta);
		}

		if (this.comboDisplay.hasCombo()) {
			this.battleHud.setFlipOn();
		}
	}
}
