/*
 * Runs a four-slot battle panel. Points fed to updateSlots raise a three-digit score, and reaching
 * 5, 50, 100 and 120 unlocks slots one to four, each unlock also adding one to a one-digit slot
 * counter. A cursor index moves only across unlocked slots and is drawn over the matching icon.
 * Each unlocked icon shows one of two frames chosen by the shared flipped flag, which setFlipOn
 * and setFlipOff rewrite together. init must run before layout and draw, since it loads the
 * sprites and sets the base position both of them use.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public final class BattleHud
{
	private AnimSprite icon2;
	private AnimSprite icon3;
	private AnimSprite icon4;
	private Sprite leftBorder;
	private Sprite nameplate;
	private Sprite cursor;
	public ScoreDisplay scoreDisplay;
	private ScoreDisplay slotCountDisplay = null;
	private boolean slot1Active;
	private boolean slot2Active;
	private boolean slot3Active;
	private boolean slot4Active;
	private boolean flipped;
	/**
	 * When false, draw still paints the border, counter, nameplate and score but skips the four
	 * icons and the cursor.
	 */
	public boolean visible;
	private int baseX = 0;
	private int baseY = 0;
	private AnimSprite icon1;
	/**
	 * Slot index 0 to 3 under the cursor, or -2 until slot one unlocks; draw paints no cursor for
	 * any other value.
	 */
	private int selected;

	public BattleHud()
	{
		this.scoreDisplay = null;
		this.leftBorder = null;
		this.nameplate = null;
		this.selected = -2;
		this.cursor = null;
		this.icon1 = null;
		this.icon2 = null;
		this.icon3 = null;
		this.icon4 = null;
		this.slot1Active = false;
		this.slot2Active = false;
		this.slot3Active = false;
		this.slot4Active = false;
		this.flipped = false;
		this.visible = true;
		this.nameplate = new Sprite();
		this.leftBorder = new Sprite();
		this.scoreDisplay = new ScoreDisplay();
		this.slotCountDisplay = new ScoreDisplay();
		this.icon1 = new AnimSprite();
		this.icon2 = new AnimSprite();
		this.icon3 = new AnimSprite();
		this.icon4 = new AnimSprite();
		this.cursor = new Sprite();
	}

	/**
	 * Moves the cursor one slot left, stopping at 0 and doing nothing before slot one unlocks;
	 * every slot below the cursor is already unlocked, because a slot only unlocks in a call that
	 * has also met all lower thresholds.
	 */
	public final void moveUp()
	{
		if (!this.slot1Active) return;
		if (this.selected == 0) return;
		--this.selected;
	}

	/**
	 * Calls setFlipOff first, so reading the selection also puts every unlocked icon back on its
	 * normal frame.
	 */
	public final int getSelected()
	{
		this.setFlipOff();
		return this.selected;
	}

	/**
	 * Moves the cursor one slot right but never past the highest unlocked slot: the checks find
	 * the first locked slot and stop the cursor just before it, so with slots one and two unlocked
	 * and the cursor on 1, the slot-three check blocks the move.
	 */
	public final void moveDown()
	{
		if (!this.slot1Active) return;
		if (this.selected == 3) return;
		if (!this.slot1Active)
		{
			if (this.selected == 0) return;
			++this.selected;
			return;
		}
		if (!this.slot2Active)
		{
			if (this.selected == 0) return;
			++this.selected;
			return;
		}
		if (!this.slot3Active)
		{
			if (this.selected == 1) return;
			++this.selected;
			return;
		}
		if (!this.slot4Active)
		{
			if (this.selected == 2) return;
			++this.selected;
			return;
		}
		++this.selected;
	}

	/**
	 * Adds the points, then unlocks every slot whose threshold the new total reaches. The checks
	 * are independent, so one call can unlock several: from 0, adding 55 unlocks slots one and two
	 * and raises the counter by 2. Returns true if any slot unlocked in this call.
	 */
	public final boolean updateSlots(int points)
	{
		int[] frames;
		boolean changed = false;
		this.scoreDisplay.addScore(points);
		if (this.scoreDisplay.value >= 5 && !this.slot1Active)
		{
			this.slotCountDisplay.addScore(1);
			this.slot1Active = true;
			changed = true;
			if (!this.flipped)
			{
				frames = new int[]{178};
				this.icon1.setFrames(frames, 1, ((byte)1));
				this.selected = 0;
			}
			else
			{
				frames = new int[]{177};
				this.icon1.setFrames(frames, 1, ((byte)1));
				this.selected = 0;
			}
		}

		if (this.scoreDisplay.value >= 50 && !this.slot2Active)
		{
			this.slotCountDisplay.addScore(1);
			this.slot2Active = true;
			changed = true;
			if (!this.flipped)
			{
				frames = new int[]{180};
				this.icon2.setFrames(frames, 1, ((byte)1));
			}
			else
			{
				frames = new int[]{179};
				this.icon2.setFrames(frames, 1, ((byte)1));
			}
		}

		if (this.scoreDisplay.value >= 100 && !this.slot3Active)
		{
			this.slotCountDisplay.addScore(1);
			this.slot3Active = true;
			changed = true;
			if (!this.flipped)
			{
				frames = new int[]{182};
				this.icon3.setFrames(frames, 1, ((byte)1));
			}
			else
			{
				frames = new int[]{181};
				this.icon3.setFrames(frames, 1, ((byte)1));
			}
		}

		if (this.scoreDisplay.value >= 120 && !this.slot4Active)
		{
			this.slotCountDisplay.addScore(1);
			this.slot4Active = true;
			changed = true;
			if (!this.flipped)
			{
				frames = new int[]{184};
				this.icon4.setFrames(frames, 1, ((byte)1));
			}
			else
			{
				frames = new int[]{183};
				this.icon4.setFrames(frames, 1, ((byte)1));
			}
		}

		return changed;
	}

	/**
	 * Switches every unlocked icon to its alternate frame and returns the highest unlocked slot
	 * index, or -2 when none is unlocked; with slots one to three unlocked it returns 2.
	 */
	public final int setFlipOn()
	{
		int slot = -2;
		this.flipped = true;
		if (this.slot1Active)
		{
			this.icon1.setFrames(new int[]{177}, 1, ((byte)1));
			slot = 0;
		}

		if (this.slot2Active)
		{
			this.icon2.setFrames(new int[]{179}, 1, ((byte)1));
			slot = 1;
		}

		if (this.slot3Active)
		{
			this.icon3.setFrames(new int[]{181}, 1, ((byte)1));
			slot = 2;
		}

		if (this.slot4Active)
		{
			this.icon4.setFrames(new int[]{183}, 1, ((byte)1));
			slot = 3;
		}

		return slot;
	}

	/**
	 * Mirror of setFlipOn: restores the normal frames and returns the same highest-slot index or
	 * -2.
	 */
	public final int setFlipOff()
	{
		int slot = -2;
		this.flipped = false;
		if (this.slot1Active)
		{
			this.icon1.setFrames(new int[]{178}, 1, ((byte)1));
			slot = 0;
		}

		if (this.slot2Active)
		{
			this.icon2.setFrames(new int[]{180}, 1, ((byte)1));
			slot = 1;
		}

		if (this.slot3Active)
		{
			this.icon3.setFrames(new int[]{182}, 1, ((byte)1));
			slot = 2;
		}

		if (this.slot4Active)
		{
			this.icon4.setFrames(new int[]{184}, 1, ((byte)1));
			slot = 3;
		}

		return slot;
	}

	public final boolean init(ImageCache cache, int[] digitTiles, int x, int y)
	{
		this.scoreDisplay.init(cache, digitTiles, 3, 8, 10, null);
		this.scoreDisplay.reset();
		this.scoreDisplay.setValue(0);
		this.slotCountDisplay.init(cache, digitTiles, 1, 8, 10, null);
		this.slotCountDisplay.reset();
		this.slotCountDisplay.setValue(1);
		this.baseX = 155;
		this.baseY = 10;
		this.nameplate.setup(cache, 175, 21, 15, null);
		this.nameplate.reset();
		this.leftBorder.setup(cache, 176, 13, 10, null);
		this.leftBorder.reset();
		this.cursor.setup(cache, 185, 16, 16, null);
		this.cursor.reset();
		int[] frames = new int[]{200, 0xCB, 0xC9, 0xCA, 178, 177};
		this.icon1.initFrames(cache, frames, 16, 16, null);
		this.icon1.reset();
		frames = new int[]{200, 0xCB, 0xC9, 0xCA, 180, 179};
		this.icon2.initFrames(cache, frames, 16, 16, null);
		this.icon2.reset();
		frames = new int[]{200, 0xCB, 0xC9, 0xCA, 182, 181};
		this.icon3.initFrames(cache, frames, 16, 16, null);
		this.icon3.reset();
		frames = new int[]{200, 0xCB, 0xC9, 0xCA, 184, 183};
		this.icon4.initFrames(cache, frames, 16, 16, null);
		this.icon4.reset();
		// The counter ends at 0, and updateSlots(0) then tests a score of 0 against the
		// thresholds, which unlocks nothing.
		this.slotCountDisplay.setValue(0);
		this.updateSlots(0);
		return true;
	}

	/**
	 * The border, counter, nameplate and score are painted before the visibility check, so hiding
	 * the panel leaves them on screen.
	 */
	public final void draw(Graphics graphics)
	{
		this.leftBorder.draw(graphics);
		this.slotCountDisplay.draw(graphics);
		this.nameplate.draw(graphics);
		this.scoreDisplay.draw(graphics);
		if (!this.visible) return;
		this.icon1.draw(graphics);
		this.icon2.draw(graphics);
		this.icon3.draw(graphics);
		this.icon4.draw(graphics);
		if (this.selected == 0)
		{
			this.cursor.position.setPosition(this.baseX + 23, this.baseY + 40);
			this.cursor.draw(graphics);
			return;
		}

		if (this.selected == 1)
		{
			this.cursor.position.setPosition(this.baseX + 40, this.baseY + 40);
			this.cursor.draw(graphics);
			return;
		}

		if (this.selected == 2)
		{
			this.cursor.position.setPosition(this.baseX + 56, this.baseY + 40);
			this.cursor.draw(graphics);
			return;
		}

		if (this.selected != 3) return;

		this.cursor.position.setPosition(this.baseX + 73, this.baseY + 40);
		this.cursor.draw(graphics);
	}

	/**
	 * Sets all four icons to frame 200 whatever their unlock state; updateSlots will not change an
	 * already unlocked icon again, so it shows its slot frame only after setFlipOn or setFlipOff.
	 */
	public final void layout()
	{
		this.scoreDisplay.reset();
		this.slotCountDisplay.reset();
		int[] frames = new int[]{200};
		this.icon1.setFrames(frames, 10, ((byte)2));
		this.icon2.setFrames(frames, 10, ((byte)2));
		this.icon3.setFrames(frames, 10, ((byte)2));
		this.icon4.setFrames(frames, 10, ((byte)2));
		this.leftBorder.position.setPosition(155, this.baseY + 17);
		this.slotCountDisplay.setPosition(170, this.baseY + 17);
		this.nameplate.position.setPosition(this.baseX + 40, this.baseY + 20);
		this.scoreDisplay.setPosition(this.baseX + 74, this.baseY + 17);
		this.icon1.position.setPosition(this.baseX + 23, this.baseY + 40);
		this.icon2.position.setPosition(this.baseX + 40, this.baseY + 40);
		this.icon3.position.setPosition(this.baseX + 56, this.baseY + 40);
		this.icon4.position.setPosition(this.baseX + 73, this.baseY + 40);
	}
}
