/*
 * Animates a sprite by stepping through a list of frame ids on each draw and passing the current
 * one to the Sprite base drawing routine. The speed sets how many draws pass between frame steps,
 * and its sign sets the direction. The loop type decides whether playback holds on its end frame
 * or wraps around. A current and next action byte pair is kept alongside, and once playback holds
 * on its end frame, draw promotes the next action to the current one. setFrames and setSpeed
 * restart playback from frame 0.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public class AnimSprite extends Sprite implements RandomSource {
	private boolean mirrored;
	private int frameCount;
	/**
	 * Index 0 holds the current action and index 1 the queued next action.
	 */
	private byte[] animParams;
	private int[] frames;
	/**
	 * Set to 1 on a restart, 2 after a wrap, and 3 once a non-looping run stops on its end frame.
	 */
	private byte playMode;
	private byte loopType;
	private int tick;
	private int frameIndex;
	private int speed;

	public AnimSprite() {
		this.tick = 0;
		this.mirrored = false;
		this.animParams = new byte[2];
	}

	public final byte getPlayMode() {
		return this.playMode;
	}
	
	public final byte getAction() {
		return this.animParams[0];
	}

	public final byte getNextAction() {
		return this.animParams[1];
	}

	public boolean initFrames(ImageCache cache, int[] frameList, int width, int height, Entity owner) {
		this.frameCount = frameList.length;
		// frameCount is updated even when setup fails, but the frame list is stored only on
		// success.
		if(!super.setup(cache, width, height, owner)) {
			return false;
		} else {
			this.frames = frameList;
			return true;
		}
	}

	public final boolean isMirrored() {
		return this.mirrored;
	}

	public void draw(Graphics g) {
		// Mode 3 stays set, so every draw after a held end copies the next action into the current
		// one and then clears the next.
		if(this.playMode == 3) {
			this.setAction(this.animParams[1]);
			this.setNextAction((byte)0);
		}

		// Positive speed plays forward, negative speed plays backward.
		if(this.speed > 0) {
			this.tick++;
			// With speed 2 the tick has to reach 3, so the frame advances once every three draws;
			// a speed of 0 never advances.
			if(this.tick > this.speed) {
				this.tick = 0;
				++this.frameIndex;
				if(this.frameIndex >= this.frameCount) {
					// Loop type 1 holds the last frame, while types 2 and 3 wrap back to frame 0.
					if(this.loopType == 1) {
						this.frameIndex = this.frameCount - 1;
						this.playMode = 3;
					} else if(this.loopType == 2 || this.loopType == 3) {
						this.frameIndex = 0;
						this.playMode = 2;
					}
				}
			}
		} else if(this.speed < 0) {
			this.tick++;
			if(this.tick > -this.speed) {
				this.tick = 0;
				--this.frameIndex;
				if(this.frameIndex < 0) {
					if(this.loopType == 1) {
						this.frameIndex = 0;
						this.playMode = 3;
					} else if(this.loopType == 2 || this.loopType == 3) {
						this.frameIndex = this.frameCount - 1;
						this.playMode = 2;
					}
				}
			}
		}

		int transform = 0;
		if(this.mirrored) {
			transform = 2;
		}

		super.drawFrames(g, this.frames[this.frameIndex], 1, transform);
	}

	public void reset() {
		super.reset();
		this.setAction((byte)0);
		this.setNextAction((byte)0);
		this.mirrored = false;
	}

	public final void setFrames(int[] frameList, int speed, byte loopType) {
		this.speed = speed;
		this.loopType = loopType;
		this.frameIndex = 0;
		this.tick = 0;
		this.playMode = 1;
		this.frames = frameList;
		this.frameCount = this.frames.length;
	}

	public final void setSpeed(int speed, byte loopType) {
		this.speed = speed;
		this.loopType = loopType;
		this.frameIndex = 0;
		this.tick = 0;
		this.playMode = 1;
	}

	public boolean setAction(byte value) {
		this.animParams[0] = value;
		return true;
	}

	public final boolean setNextAction(byte value) {
		if(this.animParams[1] == value) {
			return false;
		} else {
			this.animParams[1] = value;
			return true;
		}
	}

	public final void unmirror() {
		this.mirrored = false;
	}

	public final void mirror() {
		this.mirrored = true;
	}

	public void release() {
		super.release();
	}

	public final void setFramesAndSize(int[] frameList, int width, int height) {
		this.frameCount = frameList.length;
		this.frames = frameList;
		this.setSize(width, height);
	}
}
