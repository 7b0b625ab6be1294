/*
 * Sets up a single-enemy wave. A unit and its effect scene are created together and addressed at
 * index 0. setup chooses frames, size, action entries, health and damage by enemy type, then loads
 * the effect. isInRange tests horizontal closeness to a target. reset clears both objects.
 */
package game.battle;

final public class EnemyWave implements Galtenix.RandomSource {

	/**
	 * units and effects are parallel arrays of length one. Slot 0 is the only one that isInRange
	 * and setup touch.
	 */
	public Player2[] units;

	public Galtenix.StageScene[] effects;

	public EnemyWave() {

		int unitCount = 1;
		units = new Player2[unitCount];

		effects = new Galtenix.StageScene[unitCount];

		for (int idx = 0; idx < unitCount; idx++) {
			units[idx] = new Player2();
			effects[idx] = new Galtenix.StageScene();
		}

	}

	/**
	 * Returns false while the unit shows animation 64. Otherwise only x is compared, and the test
	 * is inclusive. With distRange 30 and the unit at x 100, a target at 130 gives true and a
	 * target at 131 gives false. The vertical offset is ignored.
	 */
	public final boolean isInRange(Galtenix.Entity target, int distRange) {

		if (units[0].position.getAnimationId() == 64) return false;

		int distX = target.getX() - units[0].position.getX();
		if ((distX < -distRange) || (distX > distRange)) return false;

		return true;

	}

	/**
	 * Every branch configures units[0] with the same sequence of calls: effect frames, offsets,
	 * loadAssets, action entries, then health and damage. Only the numbers differ between
	 * branches. An enemyType with no case leaves the unit unconfigured, but its effect is still
	 * loaded and true is returned.
	 */
	public final boolean setup(Galtenix.ImageCache imgPool, Galtenix.Entity target, int enemyType) {

		// The panel and shadow frame lists and their sizes (60x52 and 30x6) are shared by every
		// enemy type.
		int[] panelFrames = { 1, 2, 3 };
		int[] shadowFrames = { 199 };
		int i;

		switch (enemyType) {

		case 8:
			int[] frames8 = { 42, 43, 44, 45, 46 };
			// The loop body runs once, for the unit in slot 0.
			for (i = 0; i < 1; i++) {
				int[] effectFrames = { 62, 63 };
				units[0].setEffectFrames(effectFrames, 16, 20);
				units[0].setOffsets(18, -5);
				// Type 8 uses five frames at 64x50, the largest sprite in this wave.
				units[0].loadAssets((byte)0, imgPool, frames8, 64, 50, shadowFrames, 30, 6, panelFrames, 60, 52, target);

				// Every branch sets the same action keys: 0, 2, 71, 84, 85, 86, 81, 82, 73 and 83.
				// Keys 0 and 82 carry the same values in each case, while the other keys vary by
				// type.
				units[0].setActionData((byte)0, 0, 0, 4, (byte)2);
				units[0].setActionData((byte)2, 0, 2, 4, (byte)3);

				units[0].setActionData((byte)71, 1, 2, 8, (byte)1);

				units[0].setActionData((byte)84, 4, 4, 4, (byte)1);
				units[0].setActionData((byte)85, 4, 4, 1, (byte)1);
				units[0].setActionData((byte)86, 4, 4, 1, (byte)2);

				units[0].setActionData((byte)81, 3, 3, 1, (byte)1);
				units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

				units[0].setActionData((byte)73, 1, 2, 8, (byte)1);
				units[0].setActionData((byte)83, 0, 0, 2, (byte)2);

				// Max health and current health get the same value, so type 8 starts at full
				// health (20 of 20).
				units[0].setMaxHealth(20);
				units[0].setHealth(20);
				units[0].setAttackDamage(8);
			}
			break;

		case 9:
			int[] frames9 = { 38, 39, 40, 41 };
			for (i = 0; i < 1; i++) {
				int[] effectFrames = { 62, 63 };
				units[0].setEffectFrames(effectFrames, 16, 20);
				units[0].setOffsets(18, -5);

				// Type 9 uses four frames at 67x28, a wide and flat sprite.
				units[0].loadAssets((byte)0, imgPool, frames9, 67, 28, shadowFrames, 30, 6, panelFrames, 60, 52, target);

				units[0].setActionData((byte)0, 0, 0, 4, (byte)2);
				units[0].setActionData((byte)2, 0, 2, 4, (byte)3);

				units[0].setActionData((byte)71, 1, 3, 8, (byte)1);

				units[0].setActionData((byte)84, 3, 3, 4, (byte)1);
				units[0].setActionData((byte)85, 3, 3, 1, (byte)1);
				units[0].setActionData((byte)86, 1, 1, 1, (byte)2);

				units[0].setActionData((byte)81, 3, 3, 1, (byte)1);
				units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

				units[0].setActionData((byte)73, 1, 3, 8, (byte)1);
				units[0].setActionData((byte)83, 0, 0, 2, (byte)2);

				units[0].setMaxHealth(15);
				units[0].setHealth(15);
				units[0].setAttackDamage(5);
				// Among these types, only type 9 assigns swipeX.
				units[0].swipeX = 6;
			}
			break;

 case 7:
                        int[] frames7 = { 55, 56, 57 };
                        for (i = 0; i < 1; i++) {
                                int[] effectFrames = { 62, 63 };
                                units[0].setEffectFrames(effectFrames, 16, 20);
                                units[0].setOffsets(18, -5);
                                // Type 7 uses three frames at 30x30, with 20 health and 5 damage.
                                units[0].loadAssets((byte)0, imgPool, frames7, 30, 30, shadowFrames, 30, 6, panelFrames, 60, 52, target);

                                units[0].setActionData((byte)0, 0, 0, 4, (byte)2);
                                units[0].setActionData((byte)2, 0, 0, 4, (byte)3);

                                units[0].setActionData((byte)71, 1, 1, 8, (byte)1);

                                units[0].setActionData((byte)84, 0, 0, 4, (byte)1);
                                units[0].setActionData((byte)85, 0, 0, 1, (byte)1);
                                units[0].setActionData((byte)86, 1, 1, 1, (byte)2);

                                units[0].setActionData((byte)81, 2, 2, 1, (byte)1);
                                units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

                                units[0].setActionData((byte)73, 1, 1, 8, (byte)1);
                                units[0].setActionData((byte)83, 1, 1, 2, (byte)2);

                                units[0].setMaxHealth(20);
                                units[0].setHealth(20);
                                units[0].setAttackDamage(5);
                        }
                        break;

                        case 10:
                        int[] frames10 = { 47, 48, 49 };
                        for (i = 0; i < 1; i++) {
                                int[] effectFrames = { 62, 63 };
                                units[0].setEffectFrames(effectFrames, 16, 20);
                                units[0].setOffsets(18, -5);

                                // Type 10 uses three frames at 25x25 and has the highest health in
                                // this wave, 30.
                                units[0].loadAssets((byte)0, imgPool, frames10, 25, 25, shadowFrames, 30, 6, panelFrames, 60, 52, target);

                                units[0].setActionData((byte)0, 0, 0, 4, (byte)2);
                                units[0].setActionData((byte)2, 0, 1, 4, (byte)3);

                                units[0].setActionData((byte)71, 0, 2, 8, (byte)1);

                                units[0].setActionData((byte)84, 1, 1, 4, (byte)1);
                                units[0].setActionData((byte)85, 1, 1, 1, (byte)1);
                                units[0].setActionData((byte)86, 1, 1, 1, (byte)2);

                                units[0].setActionData((byte)81, 2, 2, 1, (byte)1);
                                units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

                                units[0].setActionData((byte)73, 0, 2, 8, (byte)1);
                                units[0].setActionData((byte)83, 1, 1, 2, (byte)2);

                                units[0].setMaxHealth(30);
                                units[0].setHealth(30);
                                units[0].setAttackDamage(5);
                        }
                        break;

                        case 11:
                        int[] frames11 = { 58, 59 };
                        for (i = 0; i < 1; i++) {
                        int[] effectFrames = { 62, 63 };
                        units[0].setEffectFrames(effectFrames, 16, 20);
                        units[0].setOffsets(18, -5);

                        // Type 11 uses only two frames at 20x15, the smallest sprite here.
                        units[0].loadAssets((byte)0, imgPool, frames11, 20, 15, shadowFrames, 30, 6, panelFrames, 60, 52, target);

                        units[0].setActionData((byte)0, 0, 0, 4, (byte)2);
                        units[0].setActionData((byte)2, 0, 0, 4, (byte)3);

                        units[0].setActionData((byte)71, 0, 1, 8, (byte)1);

                        units[0].setActionData((byte)84, 1, 1, 4, (byte)1);
                        units[0].setActionData((byte)85, 1, 1, 1, (byte)1);
                        units[0].setActionData((byte)86, 1, 1, 1, (byte)2);

                        units[0].setActionData((byte)81, 1, 1, 1, (byte)1);
                        units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

                        units[0].setActionData((byte)73, 0, 1, 8, (byte)1);
                        units[0].setActionData((byte)83, 0, 0, 2, (byte)2);

                        units[0].setMaxHealth(20);
                        units[0].setHealth(20);
                        units[0].setAttackDamage(5);
                        }
                        break;
		}

		// The effect is loaded after the switch, so it is loaded for any enemyType, including ones
		// with no case.
		for (i = 0; i < 1; i++) {
			effects[i].load(imgPool, target);
		}

		return true;

	}

	public final void reset() {

		for (int idx = 0; idx < 1; idx++) {
			units[idx].reset();
			effects[idx].reset();
		}

	}

}
