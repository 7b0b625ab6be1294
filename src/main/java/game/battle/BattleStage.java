/*
 * Drives a scripted stage actor in two variants chosen by stageId. For 13 the actor drops from
 * above, bounces twice and vanishes; for 12 a single enemy sprite bobs while sliding left until a
 * timer runs out. enter loads the sprites and returns false if a load fails. prepareStage then
 * places the actor or enemy and switches to animation 66 or 67, after which updateFrame advances
 * that sequence one tick per call and draw renders shadows, enemies and a short hit effect. Action
 * ids map to rows of the script table, which setScriptEntry fills and setAction reads to pick
 * frame ranges.
 */
package game.battle;

import Galtenix.AnimatedSprite;
import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import javax.microedition.lcdui.Graphics;

public final class BattleStage extends Character implements RandomSource
{
	private byte			stageId;
	/**
	 * Each used row holds from index, to index, speed and loop type for one action id, filled by
	 * setScriptEntry and read by setAction.
	 */
	private byte[][]		script;
	public boolean			enemiesHitHero;
	/**
	 * Vertical speed in pixels per tick for the stage-13 drop; it grows by one while falling and
	 * shrinks by one while rising.
	 */
	private int				bounceSpeed;

	public ScrollingSprite	overlay2;
	public Sprite			shadow;

	public Sprite[]			enemies;
	private int				enemyCount;
	/**
	 * Base line that each enemy bobs away from and its shadow is drawn on, taken from the actor's
	 * y in prepareStage.
	 */
	private int[]			enemyGroundY;
	private int[]			enemyCooldowns;
	/**
	 * Per-enemy vertical step for the bob, switched between +3 and -3 in updateFrame.
	 */
	private int[]			enemySpeeds;
	/**
	 * Set when a drop or slide sequence ends or animation 83 runs, and exposed through stun,
	 * getStunned and clearStun.
	 */
	private boolean			finished;
	/**
	 * Ticks spent resting after the last stage-13 landing; the actor hides once this passes 20.
	 */
	private int				holdTimer;
	private int				moveStep;

	/**
	 * Stage-13 drop state: 1 waits, 2, 4 and 6 fall, 3 and 5 rise, 7 rests; 0 matches no branch.
	 */
	private int				phase;
	/**
	 * Landing y for the stage-13 drop, captured from the actor's position before it is lifted.
	 */
	private int				targetHeight;
	private int				dropHeight;

	private AnimatedSprite	hitEffect;
	private boolean			hitEffectStarted;
	/**
	 * Counts draw calls since showHitEffect; after two extra draws the effect is stopped.
	 */
	private int				hitEffectTicks;
	/**
	 * Set by markHitHero, cleared by prepareStage for stage 13, and reported by hasHitHero.
	 */
	private boolean			cleared;
	/**
	 * Frame ids passed to enter, indexed by the ranges stored in the script table.
	 */
	private int[]			frameIds;
	private int[]			overlay2Frames;
	private int				overlay2W;
	private int				overlay2H;

	public BattleStage()
	{
		// enemyCount sets the length of every enemy array below, so it is assigned before they are
		// allocated.
		enemyCount = 1;
		shadow = null;
		enemiesHitHero = false;
		finished = false;
		stageId = 0;
		bounceSpeed = 0;
		holdTimer = 0;
		moveStep = 13; // horizontal enemy step per tick
		swipeX = 2;
		swipeY = 2;
		hitEffect = new AnimatedSprite();
		script = new byte[15][5];
		overlay2 = new ScrollingSprite();
		shadow = new Sprite();
		enemies = new Sprite[enemyCount];
		for (int i = 0; i < enemyCount; i++)
		{
			enemies[i] = new Sprite();
		}
		enemyGroundY = new int[enemyCount];
		enemyCooldowns = new int[enemyCount];
		enemySpeeds = new int[enemyCount];
		phase = 0;
		dropHeight = 0;
		targetHeight = 0;
	}

	public final void stun()
	{
		this.finished = true;
	}

	final boolean getStunned()
	{
		return this.finished;
	}

	public final void clearStun()
	{
		this.finished = false;
	}

	/**
	 * Reports a hit when the target lies within 10 px vertically of any enemy's ground line and
	 * within 50 px horizontally of that enemy, bounds included; e.g. dx 50 and dy -10 hits, while
	 * dx 51 misses.
	 */
	public final boolean hitTest(Entity target, int tolerance)
	{
		for (int i = 0; i < this.enemyCount; i++)
		{
			int x = target.getX() - this.enemies[i].position.getX();
			int y = target.getY() - enemyGroundY[i];
			if (y >= -10 && y <= 10 && x >= -50 && x <= 50)
				return true;
		}
		return false;
	}

	public final byte getStageId()
	{
		return this.stageId;
	}

	public final int getEnemyCount()
	{
		return this.enemyCount;
	}

	/**
	 * Stores the stage id, loads the base sprites, then gives every enemy the first frame id and
	 * sets up the shadow. Either load failing returns false and skips the later steps. The overlay
	 * is built from the frames stored by setOverlayFrames, so that call has to come before enter
	 * for them to be used.
	 */
	public final boolean enter(byte stageId, ImageCache imgCache,
			int[] frames, int frameW, int frameH, int[] shadowFrames, int shadowW,
			int shadowH, int[] effectFrames, int effectW,
			int effectH, Entity camera)
	{
		this.stageId = stageId;
		if (!(super.loadSprites(stageId, imgCache, frames, frameW, frameH, shadowFrames,
				shadowW, shadowH, camera)))
		{
			return false;
		}
		for (int i = 0; i < this.enemyCount; i++)
		{
			this.enemies[i].setup(imgCache, frames[0], frameW, frameH, camera);
		}
		// Only stage 13 is enabled on entry; reset repeats this after the base reset.
		if (this.stageId == 13)
		{
			super.enable();
		}
		this.frameIds = frames;
		if (!this.shadow.setup(imgCache, shadowFrames[0], shadowW, shadowH, camera))
		{
			return false;
		}
		hitEffect.load(imgCache, effectFrames, effectW, effectH, null);
		hitEffect.position.setPosition(50, 200);
		overlay2.initFrames(imgCache, overlay2Frames, overlay2W, overlay2H, camera);
		return true;
	}

	/**
	 * True while either the current action or the animation id lies in 80 to 89; prepareStage will
	 * not start a new sequence then.
	 */
	private boolean isSafeState()
	{
		byte curAction = getAction();
		byte curAnim = position.getAnimationId();
		if (curAction >= 80 && curAction < 90)
			return true;
		if (curAnim >= 80 && curAnim < 90)
			return true;
		return false;
	}

	public final boolean hasHitHero()
	{
		return this.cleared;
	}

	/**
	 * Advances the current animation by one tick, reusing position.timer and position.frame as the
	 * sequence counter and step flag.
	 */
	public final void updateFrame()
	{
		switch (this.position.getAnimationId())
		{
		case 66:
			// drop in from above, bounce twice, then vanish after a short hold
			if (phase == 1)
			{
				// Phase 1 waits until the shared timer, bumped at the end of this case, reaches
				// 50, then starts the first fall from rest.
				if (position.timer == 50)
				{
					phase = 2;
					bounceSpeed = 0;
					holdTimer = 0;
				}
			} else if (phase == 2)
			{
				// Falling speeds go 0, 1, 2, and so on, so a 200 px drop covers 210 px after 21
				// moves and can end slightly below targetHeight before this check catches it.
				if (position.getY() >= targetHeight)
				{
					phase = 3;
					// The first rebound starts at 7 and slows by one each tick, lifting the actor
					// 7+6+5+4+3+2+1 = 28 px.
					bounceSpeed = 7;
				} else
				{
					position.setY(position.getY() + bounceSpeed);
					bounceSpeed++;
				}
			} else if (phase == 3)
			{
				if (bounceSpeed <= 0)
				{
					phase = 4;
					bounceSpeed = 0;
				} else
				{
					position.setY(position.getY() - bounceSpeed);
					bounceSpeed--;
				}
			} else if (phase == 4)
			{
				if (position.getY() >= targetHeight)
				{
					phase = 5;
					// The second rebound is smaller: 4+3+2+1 = 10 px.
					bounceSpeed = 4;
				} else
				{
					position.setY(position.getY() + bounceSpeed);
					bounceSpeed++;
				}
			} else if (phase == 5)
			{
				if (bounceSpeed <= 0)
				{
					phase = 6;
					bounceSpeed = 0;
				} else
				{
					position.setY(position.getY() - bounceSpeed);
					bounceSpeed--;
				}
			} else if (phase == 6)
			{
				if (position.getY() >= targetHeight)
				{
					// The final landing snaps one pixel short of targetHeight and clears frame and
					// timer before the rest phase.
					position.setY(targetHeight - 1);
					position.frame = 0;
					position.timer = 0;
					phase = 7;
					holdTimer = 0;
				} else
				{
					position.setY(position.getY() + bounceSpeed);
					bounceSpeed++;
				}
			}
			// Checked outside the chain, so the landing tick already counts as the first rest
			// tick; the actor hides when holdTimer reaches 21.
			if (phase == 7)
			{
				holdTimer++;
				if (holdTimer > 20)
				{
					hide();
					position.setAnimationId((byte) 0);
					setAction((byte) 0);
					position.frame = 0;
					position.timer = 0;
					this.finished = true;
					return;
				}
			}
			position.timer++;
			break;
		// The first call, with frame 0, only arms the sequence (frame 1, timer 0); later calls
		// with frame 1 move the enemies.
		case 67:
			if (position.frame != 0)
			{
				if (this.position.frame == 1)
				{
					// enemies bob above their base line while moving left
					for (int i = 0; i < this.enemyCount; i++)
					{
						// A gap of 20 or more from the base line sends the enemy back toward it at
						// 3 px per tick; within 1 px it is snapped onto the line and sent away at
						// -3, so its y swings between the line and about 21 px off it.
						if (enemyGroundY[i] - this.enemies[i].position.getY() >= 20)
						{
							enemySpeeds[i] = 3;
						} else if (enemyGroundY[i]
								- this.enemies[i].position.getY() <= 1)
						{
							this.enemies[i].position.setY(enemyGroundY[i]);
							enemySpeeds[i] = -3;
						}
						this.enemies[i].position.setY(this.enemies[i].position.getY()
								+ enemySpeeds[i]);
						this.enemies[i].position
								.setX(this.enemies[i].position.getX() - moveStep);
					}
					// The timer is checked before it is bumped, so everything hides on the 82nd
					// moving tick, after the enemy has shifted 82 × 13 = 1066 px left.
					if (this.position.timer > 80)
					{
						hide();
						for (int i = 0; i < this.enemyCount; i++)
						{
							this.enemies[i].hide();
						}
						this.position.setAnimationId((byte) 0);
						setAction((byte) 0);
						this.position.frame = 0;
						this.position.timer = 0;
						this.finished = true;
					}
					this.position.timer++;
				}
				return;
			}
			position.frame = 1;
			position.timer = 0;
			bounceSpeed = 0;
			break;
		// Animation 83 marks the sequence finished and switches to action 81.
		case 83:
			this.finished = true;
			setAction((byte) 81);
			break;

		case 84:
			// Hides the actor once the base class reports play mode 3.
			if (super.getPlayMode() == 3)
				super.hide();
			break;
		default:
			break;
		}
	}

	public final void draw(Graphics g)
	{
		// A hidden actor draws nothing, the hit effect included.
		if (!(super.isVisible()))
			return;
		if (this.stageId == 13)
		{
			if (this.enabled2 && this.isVisible())
			{
				if (this.shadow != null && this.shadow.isVisible())
				{
					// The shadow stays on the landing line at layer -3 while the actor drops and
					// bounces above it.
					this.shadow.position.setPositionXYZ(this.position.getX(),
							targetHeight, -3);
					this.shadow.draw(g);
				}
				super.draw(g);
			}
		} else if (this.stageId == 12)
		{
			if (this.enabled2 && this.isVisible())
			{
				for (int i = 0; i < this.enemyCount; i++)
				{
					if (this.shadow != null && this.shadow.isVisible())
					{
						// Each enemy's shadow follows its x but is pinned to its ground line, so
						// it does not bob with the enemy.
						this.shadow.position.setPositionXYZ(
								this.enemies[i].position.getX(),
								this.enemies[i].position.getY(), -3);
						this.shadow.position.setY(enemyGroundY[i]);
						this.shadow.draw(g);
					}
					this.enemies[i].draw(g);
				}
			}
		}
		hitEffect.draw(g);
		// After showHitEffect the effect gets one extra draw on each of the next two calls and is
		// stopped on the third.
		if (this.hitEffectStarted)
		{
			if (this.hitEffectTicks >= 2)
			{
				this.hitEffect.stop();
				return;
			}
			hitEffect.draw(g);
			hitEffectTicks++;
		}
	}

	/**
	 * Returns the actor to one hit point and form 30 and zeroes the drop state, so case 66 in
	 * updateFrame only counts ticks until prepareStage sets phase 1 again.
	 */
	public final void reset()
	{
		super.reset();

		if (this.shadow != null)
			this.shadow.show();

		super.setMaxHealth(1);
		super.setHealth(1);

		super.setForm((byte) 30);
		this.overlay2.reset();
		phase = 0;
		dropHeight = 0;
		targetHeight = 0;
		if (this.stageId == 13)
		{
			super.enable();
		}
	}

	/**
	 * Maps each supported action id to a fixed script row (0→0, 2→1, 71→2, 84→3, 85→4, 86→5, 81→6,
	 * 82→7, 72→8, 73→9, 75→10, 74→11) and stores speed and loop type there; the range columns are
	 * written as 0, and other ids change nothing.
	 */
	public final void setScriptEntry(byte animId, int fromIdx, int toIdx,
			int speed, byte loopType)
	{
		if (animId == 0)
		{
			script[0][0] = 0;
			script[0][1] = 0;
			script[0][2] = (byte) speed;
			script[0][3] = loopType;
		} else if (animId == 2)
		{
			script[1][0] = 0;
			script[1][1] = 0;
			script[1][2] = (byte) speed;
			script[1][3] = loopType;
		} else if (animId == 71)
		{
			script[2][0] = 0;
			script[2][1] = 0;
			script[2][2] = (byte) speed;
			script[2][3] = loopType;
		} else if (animId == 84)
		{
			script[3][0] = 0;
			script[3][1] = 0;
			script[3][2] = (byte) speed;
			script[3][3] = loopType;
		} else if (animId == 85)
		{
			script[4][0] = 0;
			script[4][1] = 0;
			script[4][2] = (byte) speed;
			script[4][3] = loopType;
		} else if (animId == 86)
		{
			script[5][0] = 0;
			script[5][1] = 0;
			script[5][2] = (byte) speed;
			script[5][3] = loopType;
		} else if (animId == 81)
		{
			script[6][0] = 0;
			script[6][1] = 0;
			script[6][2] = (byte) speed;
			script[6][3] = loopType;
		} else if (animId == 82)
		{
			script[7][0] = 0;
			script[7][1] = 0;
			script[7][2] = (byte) speed;
			script[7][3] = loopType;
		} else if (animId == 72)
		{
			script[8][0] = 0;
			script[8][1] = 0;
			script[8][2] = (byte) speed;
			script[8][3] = loopType;
		} else if (animId == 73)
		{
			script[9][0] = 0;
			script[9][1] = 0;
			script[9][2] = (byte) speed;
			script[9][3] = loopType;
		} else if (animId == 75)
		{
			script[10][0] = 0;
			script[10][1] = 0;
			script[10][2] = (byte) speed;
			script[10][3] = loopType;
		} else if (animId == 74)
		{
			script[11][0] = 0;
			script[11][1] = 0;
			script[11][2] = (byte) speed;
			script[11][3] = loopType;
		}
	}

	/**
	 * Copies the chosen frame ids into a new array and hands it to the base class to play; e.g. a
	 * forward range from 2 to 5 yields frameIds[2] through frameIds[5], four frames. Indexes
	 * outside frameIds throw.
	 */
	private void playFrameRange(int fromIdx, int toIdx, int speed, byte loopMode)
	{
		int[] frames;
		if (toIdx < fromIdx)
		{
			int count = fromIdx - toIdx + 1;
			frames = new int[count];
			for (int i = 0; i < count; i++)
			{
				frames[i] = this.frameIds[count - 1 - i];
			}
		} else
		{
			int count = toIdx - fromIdx + 1;
			frames = new int[count];
			for (int i = 0; i < count; i++)
			{
				frames[i] = this.frameIds[fromIdx + i];
			}
		}
		super.setFrames(frames, speed, loopMode);
	}

	/**
	 * If the base class rejects the action, the frames are left alone and false is returned;
	 * otherwise the row registered for that action is played. Ids without a row keep whatever
	 * frames were already set.
	 */
	public final boolean setAction(byte id)
	{
		if (!(super.setAction(id)))
		{
			return false;
		}
		if (super.getAction() == 0)
		{
			playFrameRange(this.script[0][0], this.script[0][1], this.script[0][2],
					this.script[0][3]);
		} else if (super.getAction() == 2)
		{
			playFrameRange(this.script[1][0], this.script[1][1], this.script[1][2],
					this.script[1][3]);
		} else if (super.getAction() == 71)
		{
			playFrameRange(this.script[2][0], this.script[2][1], this.script[2][2],
					this.script[2][3]);
		} else if (super.getAction() == 84)
		{
			playFrameRange(this.script[3][0], this.script[3][1], this.script[3][2],
					this.script[3][3]);
		} else if (super.getAction() == 85)
		{
			playFrameRange(this.script[4][0], this.script[4][1], this.script[4][2],
					this.script[4][3]);
		} else if (super.getAction() == 86)
		{
			playFrameRange(this.script[5][0], this.script[5][1], this.script[5][2],
					this.script[5][3]);
		} else if (super.getAction() == 81)
		{
			playFrameRange(this.script[6][0], this.script[6][1], this.script[6][2],
					this.script[6][3]);
		} else if (super.getAction() == 82)
		{
			playFrameRange(this.script[7][0], this.script[7][1], this.script[7][2],
					this.script[7][3]);
		} else if (super.getAction() == 72)
		{
			playFrameRange(this.script[8][0], this.script[8][1], this.script[8][2],
					this.script[8][3]);
		} else if (super.getAction() == 73)
		{
			playFrameRange(this.script[9][0], this.script[9][1], this.script[9][2],
					this.script[9][3]);
		} else if (super.getAction() == 75)
		{
			playFrameRange(this.script[10][0], this.script[10][1], this.script[10][2],
					this.script[10][3]);
		} else if (super.getAction() == 74)
		{
			playFrameRange(this.script[11][0], this.script[11][1], this.script[11][2],
					this.script[11][3]);
		}
		return true;
	}

	/**
	 * Only stores the overlay frames; enter uses them to build the overlay.
	 */
	public final void setOverlayFrames(int[] frames, int frameW, int frameH)
	{
		this.overlay2Frames = frames;
		overlay2W = frameW;
		overlay2H = frameH;
	}

	/**
	 * Restarts the effect's draw counter. With mirror set, the effect plays at (x, y) with its
	 * flag false. Otherwise it plays with the flag true at x - 30, but only if the actor itself is
	 * not mirrored; a mirrored actor with mirror false starts no new effect.
	 */
	public final void showHitEffect(boolean mirror, int x,
			int y)
	{
		this.hitEffectStarted = true;
		this.hitEffectTicks = 0;
		if (mirror)
		{
			hitEffect.play(2, false, x, y);
		} else if (!(super.isMirrored()))
		{
			hitEffect.play(2, true, x - 30, y);
		}
	}

	/**
	 * Sets up the sequence for the current stage; other stage ids change nothing.
	 */
	public final void prepareStage()
	{
		if (this.stageId == 13)
		{
			// Clears the hit flag and records the current y as the landing height before lifting
			// the actor 200 px.
			cleared = false;
			dropHeight = 200;
			phase = 1;
			targetHeight = position.getY();
			// start above the landing height
			if (position.getY() - dropHeight <= 0)
				position.setY(position.getY() - dropHeight);
			else
				position.setY(position.getY() - dropHeight);

			// A new sequence starts only when the actor is outside the 80 to 89 range, is not
			// already in animation 66, and the overlay is hidden; the lift above happens either
			// way.
			if (!isSafeState() && this.position.getAnimationId() != 66
					&& (!this.overlay2.isVisible()))
			{
				this.setAction((byte) 0);
				super.setNextAction((byte) 0);
				this.position.setAnimationId((byte) 66);
			}
		} else if (this.stageId == 12)
		{
			// Pins the single enemy's base line and start point to the actor's position. Its speed
			// of 1 is replaced on the first moving tick, when the zero gap snaps it onto the line
			// and sets -3.
			enemyGroundY[0] = position.getY();
			enemies[0].position.setPositionXYZ(position.getX(), enemyGroundY[0], 0);
			enemyCooldowns[0] = 14;
			enemySpeeds[0] = 1;
			enemies[0].reset();

			if (!isSafeState() && this.position.getAnimationId() != 67
					&& (!this.overlay2.isVisible()))
			{
				this.setAction((byte) 0);
				super.setNextAction((byte) 0);
				this.position.setAnimationId((byte) 67);
			}
		}
	}

	public final void release()
	{
		super.release();
	}

	public final void move(int delta)
	{

		// Hidden actors neither move nor scroll the overlay.
		if (!(super.isVisible()))
		{
			return;
		}

		super.move(delta);
		this.overlay2.update();
	}

	public final void markHitHero()
	{
		this.cleared = true;
	}
}
