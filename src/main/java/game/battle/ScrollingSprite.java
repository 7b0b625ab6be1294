/*
 * A sprite that flies horizontally. launch places it, sets its direction and mirroring, and shows
 * it. update holds it still for launchDelay ticks, then moves it faster each tick until its step
 * reaches 40, after which it is reset and hidden. checkTarget reports a hit only while the sprite
 * is visible.
 */
package game.battle;

import Galtenix.AnimSprite;

import javax.microedition.lcdui.Graphics;

final public class ScrollingSprite extends AnimSprite implements Galtenix.RandomSource {
	private int direction;
	private int elapsed;

	private int velocity;

	private int baseY;

	private int launchDelay = 4;

	/**
	 * Hits need 0 <= dy <= 10 and |dx| <= 50. A target more than 5 px to one side is rejected
	 * unless the sprite faces it. launch mirrors the sprite when it moves right, so a mirrored
	 * sprite accepts targets to its right.
	 */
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

	public final boolean initFrames(Galtenix.ImageCache imgPool, int[] frameIds, int width, int height, Galtenix.Entity target) {
		super.initFrames(imgPool, frameIds, width, height, target);
		return true;
	}

	public final void draw(Graphics g) {
		if (!super.isVisible()) return;
		super.draw(g);
	}

	public final void reset() {
		super.reset();
		super.hide();
	}

	public final boolean setAction(byte value) {
		if (!super.setAction(value))
			return false;
		return true;
	}

	public final void setLaunchDelay(int delay) {
		launchDelay = delay;
	}

	public final void release() {
		super.release();
	}

	/**
	 * With launchDelay 4, elapsed values 0..4 give no movement, and from elapsed 5 onward the step
	 * equals elapsed. Once a step of 40 has been made, the next call hides the sprite, after
	 * 5+6+…+40 = 810 px of travel.
	 */
	public final void update() {
		if (!super.isVisible()) return;
		super.setSpeed(4, (byte)2);
		if (velocity >= 40) {
			super.reset();
			super.hide();
			return;
		}
		if (elapsed > launchDelay) velocity = elapsed;
		else
			velocity = 0;
		elapsed++;
		// y is pinned to the launch height, so the sprite travels only along x.
		position.setPosition(position.getX() + velocity * direction, baseY);
	}

	/**
	 * facing 1 sends the sprite right and mirrors it. Any other value sends it left and unmirrors
	 * it.
	 */
	public final void launch(int x, int y, int facing) {
		elapsed = 0;
		velocity = 0;
		this.baseY = y;
		if (facing == 1) {
			this.direction = 1;
			super.mirror();
		} else {
			this.direction = -1;
			super.unmirror();
		}
		position.setPosition(x, y);
		super.setSpeed(4, (byte)2);
		super.show();
	}

}
