/*
 * Builds one boss and its effect scene in the constructor, and keeps both for the other methods to
 * use. setup gives the boss its frames, script entries and damage for character type 12 or 13,
 * then loads the scene. moveTo places the boss, mirrors it for alignment 2, and sets a horizontal
 * range around the new x. reset clears both objects.
 */
package game.battle;

final public class BossController implements Galtenix.RandomSource {

	public BattleStage boss;

	public Galtenix.StageScene effect;

	public BossController() {

		boss = new BattleStage();
		effect = new Galtenix.StageScene();

	}

	/**
	 * Alignment 1 only places the boss, and alignment 2 places it and mirrors it. Any other id
	 * leaves the position alone but still sets the range.
	 */
	public final void moveTo(int x, int y, int alignmentId) {

		if (alignmentId == 1) {
			boss.position.setPosition(x, y);
		} else {
			if (alignmentId == 2) {
				boss.position.setPosition(x, y);
				boss.mirror();
			}
		}

		// The range is x ± 350. For example, x = 400 gives 50..750.
		boss.position.setXRange(x - 150 - 200, x + 150 + 200);
	}

	public final boolean setup(Galtenix.ImageCache imgPool, Galtenix.Entity camera, int charType) {

		int[] controllerFrames = { 1, 2, 3 };
		int[] overlayFrames = { 199 };

		// Types 12 and 13 differ only in the type byte passed to enter and in attack damage (20 vs
		// 10). Any other type skips boss setup, but the effect is still loaded and true is
		// returned.
		switch (charType) {

		case 12:
			int[] frames12 = { 132 };
			boss.setOverlayFrames(new int[] { 62, 63 }, 16, 20);
			boss.enter((byte)12, imgPool, frames12, 43, 40, overlayFrames, 30, 6, controllerFrames, 60, 52, camera);

			boss.setScriptEntry((byte)0, 0, 0, 4, (byte)2);
			boss.setScriptEntry((byte)2, 0, 0, 4, (byte)3);

			boss.setScriptEntry((byte)71, 0, 0, 8, (byte)1);

			boss.setScriptEntry((byte)84, 0, 0, 4, (byte)1);
			boss.setScriptEntry((byte)85, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)86, 0, 0, 1, (byte)2);

			boss.setScriptEntry((byte)81, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)82, 0, 0, 2, (byte)1);

			boss.setScriptEntry((byte)73, 0, 0, 8, (byte)1);

			boss.setAttackDamage(20);
			break;

		case 13:
			int[] frames13 = { 132 };
			boss.setOverlayFrames(new int[] { 62, 63 }, 16, 20);

			boss.enter((byte)13, imgPool, frames13, 43, 40, overlayFrames, 30, 6, controllerFrames, 60, 52, camera);

			boss.setScriptEntry((byte)0, 0, 0, 4, (byte)2);
			boss.setScriptEntry((byte)2, 0, 0, 4, (byte)3);

			boss.setScriptEntry((byte)71, 0, 0, 8, (byte)1);

			boss.setScriptEntry((byte)84, 0, 0, 4, (byte)1);
			boss.setScriptEntry((byte)85, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)86, 0, 0, 1, (byte)2);

			boss.setScriptEntry((byte)81, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)82, 0, 0, 2, (byte)1);

			boss.setScriptEntry((byte)73, 0, 0, 8, (byte)1);

			boss.setAttackDamage(10);
			break;

		}

		effect.load(imgPool, camera);

		return true;

	}

	public final void reset() {

		boss.reset();
		effect.reset();

	}

}
