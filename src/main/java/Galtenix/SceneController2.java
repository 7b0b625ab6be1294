/*
 * Drives the game's screens as a state machine over one byte: 1 runs an IntroScene, 2 a
 * TitleScreen, 3 an IntroScene2, 4 a GameScreen stage, 5 an IntroScreen and 6 a ResultScene. The
 * host calls start, then routes key events, update and render here, and each is forwarded to the
 * object for the current state. Moving between heavy screens follows one sequence: show the
 * loading canvas, release the old screen, clear the image cache, request garbage collection, sleep
 * one second, build and start the next screen, and then hide the loading canvas. A seven-int stats
 * array, filled from defaults or from the record store, is handed to each new stage.
 */
package Galtenix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import game.battle.GameScreen;
import game.IntroScene;
import game.IntroScene2;
import game.ResultScene;
import game.TextRenderer;
import game.TitleScreen;

public final class SceneController2 implements RandomSource {
	/**
	 * Player stats handed to each new stage; slot 0 is set to 60 both for a new game and after
	 * loading.
	 */
	private int[] stats = new int[7];
	
	
	private TextRenderer textRenderer;
	private SceneController view;
	private IntroScene introScene;
	private GameScreen stageScene;
	private ResultScene endingScene;
	private IntroScreen gameOverScene;
	private IntroScene2 optionScene;
	private TitleScreen titleMenu;
	public boolean dirty;
	public boolean finished;
	private LoadingCanvas loadingCanvas;
	private boolean started;
	private boolean done;
	private MusicPlayer music = null;
	private ImageCache images = null;
   private byte state = 1;
   private byte gameMode = 1;

	public SceneController2(LoadingCanvas onLoading) {
		this.started = false;
		this.done = false;
		this.loadingCanvas = onLoading;
		this.view = new SceneController();
		this.introScene = new IntroScene();
		this.optionScene = new IntroScene2();
		this.titleMenu = new TitleScreen();
		this.music = new MusicPlayer();
		this.textRenderer = new TextRenderer();
	}

	// Default stats for a new game.
	private void resetStats() {
		stats[0] = 60;
		stats[1] = 0;
		stats[2] = 0;
		stats[3] = 0;
		stats[4] = 4;
		stats[5] = 0;
		stats[6] = 1;
	}

	public final boolean start(ImageCache cache) {
		this.images = cache;
		this.state = 1;
		this.music.reset();
		this.started = false;
		// If the view cannot be set up at 240 by 320, start returns false and loads nothing else.
		if(!this.view.setup(240, 320)) {
			return false;
		} else {
			this.view.setDelay(10);
			// The camera can scroll horizontally from 120 to 2760 but is fixed vertically at 320.
			this.view.camera.setXRange(120, 2760);
			this.view.camera.setYRange(320, 320);
			this.textRenderer.loadFont(14, 14, null);
			this.titleMenu.setSound(this.music);
			this.introScene.load(cache, this.view.camera, this.music, this.textRenderer);
			this.titleMenu.enter(cache, this.view.camera, this.textRenderer);
			this.gameMode = 1;
			// Requests these image ids from the cache up front, before the intro starts running.
			this.images.getImage(1);
			this.images.getImage(2);
			this.images.getImage(3);
			this.images.getImage(64);
			this.images.getImage(65);
			this.images.getImage(66);
			this.images.getImage(67);
			this.images.getImage(173);
			this.images.getImage(174);
			return true;
		}
	}

	public final boolean isDone() {
		return this.done;
	}

	public final void onKeyDown(int key) {
		// Only states 1, 2 and 4 react to key presses, and state 3 ignores them.
		switch(this.state) {
		case 1:
			this.introScene.update(key);
			return;
		case 2:
			this.titleMenu.onKey(key);
			return;
		case 3:
			return;
		case 4:
			this.stageScene.onKeyPressed(key);
		default:
		}
	}

	public final void onKeyUp(int key) {
		switch(this.state) {
		case 1:
			return;
		case 2:
			return;
		case 3:
			return;
		case 4:
			this.stageScene.onKeyReleased(key);
		default:
		}
	}

	public final void render(Graphics g) {
		g.setColor(0, 0, 0);
		// Clears the whole screen to black first, so a state with no screen object to draw, such
		// as 3, shows a black frame.
		g.fillRect(0, 0, 240, 320);
		switch(this.state) {
		case 1:
			if(this.introScene != null) {
				this.introScene.paint(g);
				return;
			}
			break;
		case 2:
			if(this.titleMenu != null) {
				this.titleMenu.render(g);
				return;
			}
			break;
		case 4:
			if(this.stageScene != null) {
				this.stageScene.paint(g);
				return;
			}
			break;
		case 5:
			if(this.gameOverScene != null) {
				this.gameOverScene.render(g);
				return;
			}
			break;
		case 6:
			if(this.endingScene != null) {
				this.endingScene.render(g);
				return;
			}
		}

	}

	public final void update(int deltaMs) {
		switch(this.state) {
		case 1:
			this.introScene.tick();
			// When the intro reports ready, the cache is cleared, the intro is released, and the
			// title menu, already entered in start, takes over as state 2.
			if(this.introScene.isReady()) {
				this.images.clearAll();
				System.gc();
				switch(this.state) {
				case 1:
					this.introScene.release();
				case 4:
					break;
				default:
					this.view.update();
					return;
				}

				this.state = 2;
			}
			break;
		case 2:
			this.titleMenu.update();
			if(this.titleMenu.isFinished()) {
				// Choices 1 and 2 both start a stage in state 4, and choice 5 releases the intro
				// and sets done. Any other value leaves the finished menu in place with no
				// transition.
				byte menuChoice = this.titleMenu.selection;
				this.gameMode = this.titleMenu.mode;
				this.titleMenu.release();
				if(menuChoice == 1) {
					// New game with default stats
					this.loadingCanvas.startLoading();
					// Defaults are written before the stage is built, so setPlayerStats receives
					// them.
					this.resetStats();
					this.state = 4;
					this.images.clearAll();
					System.gc();

					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ignored) {
						;
					}

					this.stageScene = new GameScreen();
					this.stageScene.setSound(this.music);
					this.stageScene.setPlayerStats(this.stats);
					this.stageScene.start(this.images, this.gameMode, this.view.camera, this.textRenderer);
					this.loadingCanvas.stopLoading();
					// Returning here skips the view update for this tick.
					return;
				} else if(menuChoice == 2) {
					// Continue from saved stats, falling back to defaults
					this.loadingCanvas.startLoading();
					this.images.clearAll();
					System.gc();
					try {
						Thread.sleep(1000L);
					} catch(InterruptedException ignored) {
						;
					}
					// A missing store or a short save falls back to the same defaults as a new
					// game.
					if(!this.loadProgress()) {
						this.resetStats();
					}
					this.state = 4;
					this.stageScene = new GameScreen();
					this.stageScene.setSound(this.music);
					this.stageScene.setPlayerStats(this.stats);
					this.stageScene.start(this.images, this.gameMode, this.view.camera, this.textRenderer);
					this.loadingCanvas.stopLoading();
				} else if(menuChoice != 3 && menuChoice != 4 && menuChoice == 5) {
					this.introScene.release();
					this.done = true;
				}
			}
			break;
		case 3:
			this.optionScene.update();
			if(this.optionScene.isFinished()) {
				this.optionScene.release();
				this.state = 4;
				return;
			}
			break;
		case 4:
			// The stage is checked in this order: finished goes to state 5, then level complete
			// goes to the result screen, and then an exit request returns to the title menu.
			this.stageScene.update(1);
			if(this.stageScene.isFinished()) {
				this.loadingCanvas.startLoading();
				this.stageScene.release();
				this.stageScene = null;
				this.images.clearAll();
				System.gc();

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
					;
				}

				this.gameOverScene = new IntroScreen();
				this.gameOverScene.start(this.images, this.view.camera, this.textRenderer);
				this.state = 5;
				this.loadingCanvas.stopLoading();
			} else if(this.stageScene.isLevelComplete()) {
				// The score is read before the stage is released and discarded.
				int finalScore = this.stageScene.getScore();
				this.loadingCanvas.startLoading();
				this.stageScene.release();
				this.stageScene = null;
				this.images.clearAll();
				System.gc();

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
					;
				}

				this.endingScene = new ResultScene();
				this.endingScene.enter(this.images, this.view.camera, finalScore);
				this.state = 6;
				this.loadingCanvas.stopLoading();
			} else if(this.stageScene.exitRequested) {
				this.loadingCanvas.startLoading();
				this.stageScene.release();
				this.stageScene = null;
				this.images.clearAll();
				System.gc();

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
					;
				}

				this.images.clearAll();
				System.gc();
				this.titleMenu = new TitleScreen();
				this.titleMenu.setSound(this.music);
				this.titleMenu.enter(this.images, this.view.camera, this.textRenderer);
				this.state = 2;
				this.loadingCanvas.stopLoading();
			}
			break;
		case 5:
			this.gameOverScene.update();
			if(this.gameOverScene.isFinished()) {
				this.loadingCanvas.startLoading();
				this.images.clearAll();
				System.gc();

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
					;
				}

				// Both end screens lead back to a fresh intro, with a new title menu entered
				// behind it as in start.
				this.state = 1;
				this.introScene = new IntroScene();
				this.introScene.load(this.images, this.view.camera, this.music, this.textRenderer);
				this.titleMenu = new TitleScreen();
				this.titleMenu.setSound(this.music);
				this.titleMenu.enter(this.images, this.view.camera, this.textRenderer);
				this.loadingCanvas.stopLoading();
			}
			break;
		case 6:
			this.endingScene.update();
			if(this.endingScene.isFinished()) {
				this.loadingCanvas.startLoading();
				this.images.clearAll();
				System.gc();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
					;
				}
				this.state = 1;
				this.introScene = new IntroScene();
				this.introScene.load(this.images, this.view.camera, this.music, this.textRenderer);
				this.titleMenu = new TitleScreen();
				this.titleMenu.setSound(this.music);
				this.titleMenu.enter(this.images, this.view.camera, this.textRenderer);
				this.loadingCanvas.stopLoading();
			}
		}
		// Runs for every state that did not return early.
		this.view.update();
	}

	// Reads the saved stats from the record store; returns false if none could be read.
	private boolean loadProgress() {
		int[] values = new int[7];
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			RecordStore record;
			(record = RecordStore.openRecordStore("playerData", false)).getNumRecords();
			if(record.getNumRecords() == 0) {
				record.closeRecordStore();
				return false;
			}
			// Only record 1 is read, and it must hold seven ints in order or the read fails.
			bais = new ByteArrayInputStream(record.getRecord(1));
			dis = new DataInputStream(bais);
			for(int i = 0; i < 7; ++i) {
				try {
					values[i] = dis.readInt();
				} catch(IOException readError) {
					readError.printStackTrace();
					record.closeRecordStore();
					return false;
				}
			}
			// The saved value for slot 0 is read but replaced by 60.
			this.stats[0] = 60;
			this.stats[1] = values[1];
			this.stats[2] = values[2];
			this.stats[3] = values[3];
			this.stats[4] = values[4];
			this.stats[5] = values[5];
			this.stats[6] = values[6];
			try {
				dis.close();
				bais.close();
			} catch(IOException closeError) {
				record.closeRecordStore();
				return false;
			}
			record.closeRecordStore();
			return true;
		} catch(Exception error) {
			return false;
		}
	}
}
