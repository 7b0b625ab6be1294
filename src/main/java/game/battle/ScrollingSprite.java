package game.battle;

import Galtenix.AnimSprite;

import javax.microedition.lcdui.Graphics;

final public class ScrollingSprite extends AnimSprite implements Galtenix.RandomSource {
	private int direction;
	private int frameCount3;

	private int phase;

	private int baseY;

	private int speedLimit = 4;

	public final boolean checkTarget(Galtenix.Entity target, int duration, boolean dist) {

		if (!super.isVisible()) return false;

		int deltaX = target.getX() - position.getX();
		int deltaY = target.getY() - position.getY();

		if (deltaY > 10 || deltaY < 0) return false;
		if (deltaX > 50 || deltaX < -50) return false;

		boolean isFlipped = super.isMirrored();

		if (deltaX > 5) {

			if (!isFlipped) return false;

		} else {

			if (deltaX < -5) {
				if (isFlipped) return false;
			}

		}

		return true;

	}

	public final boolean initFrames(Galtenix.ImageCache imgPool, int[] fIDs, int param2, int param3, Galtenix.Entity target) {
		super.initFrames(imgPool, fIDs, param2, param3, target);
		return true;
	}

	public final void draw(Graphics param1) {
		if (!super.isVisible()) return;
		super.draw(param1);
	}

	public final void reset() {
		super.reset();
		super.hide();
	}

	public final boolean setParamA(byte param1) {
		if (!super.setParamA(param1))
			return false;
		return true;
	}

	public final void setSpeedLimit(int param1) {
		speedLimit = param1;
	}

	public final void release() {
		super.release();
	}

	public final void update() {
		if (!super.isVisible()) return;
		super.setSpeed(4, (byte)2);
		if (phase >= 40) {
			super.reset();
			super.hide();
			return;
		}
		if (frameCount3 > speedLimit) phase = frameCount3;
		else
			phase = 0;
		frameCount3++;
		position.setPosition(position.getX() + phase * direction, baseY);
	}

	public final void launch(int param1, int param2, int param3) {
		frameCount3 = 0;
		phase = 0;
		this.baseY = param2;
		if (param3 == 1) {
			this.direction = 1;
			super.mirror();
		} else {
			this.direction = -1;
			super.unmirror();
		}
		position.setPosition(param1, param2);
		super.setSpeed(4, (byte)2);
		super.show();
	}

}
