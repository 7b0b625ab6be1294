/*
 * Controls one monster unit that has a skill cooldown. setup records the kind and sets the unit's
 * frames, actions, health and skill delay. advance, called per tick, counts toward that delay and
 * moves the unit and its effect. update then either fires the skill once it is ready, for kinds
 * that have a skill, or starts a plain attack. checkTarget turns the unit toward a nearby target.
 */
package game.battle;

final public class MonsterController implements Galtenix.RandomSource {

	public int kind;

	/**
	 * Set true by advance once the cooldown has run. Cleared when the skill fires and by reset.
	 */
	private boolean skillReady;

	/**
	 * Set true only by kinds 5 and 6 in setup. It makes update use the skill path instead of
	 * startAttack.
	 */
	private boolean hasSkill;

	public int dashTimer;

	private int skillDelay;

	private int skillTimer = 0;

	public Player2[] units;

	public Galtenix.StageScene[] effects;

	public MonsterController() {

		skillReady = false;
		dashTimer = 0;

		int unitCount = 1;
		units = new Player2[unitCount];

		effects = new Galtenix.StageScene[unitCount];

		for (int idx = 0; idx < unitCount; idx++) {
			units[idx] = new Player2();
			effects[idx] = new Galtenix.StageScene();
		}

	}

	/**
	 * Kinds with a skill never reach startAttack here. They only act when the skill is ready.
	 */
	public final void update() {

		if (hasSkill) {

			useSkillIfReady();

			return;

		}

		units[0].startAttack();

	}

	/**
	 * Firing clears the timer and the flag, so the next skill waits through the whole cooldown
	 * again.
	 */
	public final void useSkillIfReady() {


		if (skillReady) {

			units[0].startSkill();

			skillTimer = 0;
			skillReady = false;

		}

	}

	/**
	 * Returns false only when the target lies outside a window of |dy| < 10 and |dx| < 200. Inside
	 * that window it always returns true. When the target sits more than 5 px to the right of an
	 * unmirrored unit, action 10 is issued. When it sits more than 5 px to the left of a mirrored
	 * unit, action 2 is issued. For example, dx = 20 on an unmirrored unit sends action 10.
	 */
	public final boolean checkTarget(Galtenix.Entity target, int duration, boolean dist) {

		int deltaX = target.getX() - units[0].position.getX();
		int deltaY = target.getY() - units[0].position.getY();

		if (deltaY <= -10 || deltaY >= 10) return false;
		if (deltaX <= -200 || deltaX >= 200) return false;

		boolean isFlipped = units[0].isMirrored();

		if (deltaX > 5) {

			if (!isFlipped) {

				units[0].handleAction((byte) 10);
				return true;

			}

		} else {

			if (deltaX < -5) {

				if (isFlipped) {

					units[0].handleAction((byte) 2);
					return true;

				}

			}

		}

		return true;

	}

	public final boolean setup(Galtenix.ImageCache imgPool, Galtenix.Entity target, int kind) {

		int[] panelFrames = { 1, 2, 3 };
		int[] shadowFrames = { 199 };
		this.kind = kind;

		switch (kind) {

		case 4:
			// Kinds 4, 5 and 6 use skill delays of 10, 25 and 50 ticks respectively.
			skillDelay = 10;
			int[] frames4 = { 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155 };
			for (int idx = 0; idx < 1; idx++) {
				int[] effectFrames = { 155 };
				units[0].setEffectFrames(effectFrames, 85, 64);
				units[0].setOffsets(18, -5);
				units[0].loadAssets((byte)0, imgPool, frames4, 85, 64, shadowFrames, 30, 6, panelFrames, 60, 52, target);

				units[0].setActionData((byte)0, 0, 1, 4, (byte)2);
				units[0].setActionData((byte)2, 0, 2, 4, (byte)3);

				units[0].setActionData((byte)71, 3, 6, 3, (byte)1);
				units[0].setActionData((byte)84, 8, 8, 4, (byte)1);
				units[0].setActionData((byte)85, 8, 8, 1, (byte)1);
				units[0].setActionData((byte)86, 8, 8, 1, (byte)2);

				units[0].setActionData((byte)81, 9, 10, 1, (byte)1);
				units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

				units[0].setActionData((byte)73, 3, 6, 2, (byte)1);
				units[0].setActionData((byte)83, 10, 10, 2, (byte)2);

				units[0].setActionData((byte)76, 8, 8, 2, (byte)2);
				units[0].setActionData((byte)77, 7, 7, 2, (byte)2);

				units[0].setMaxHealth(300);
				units[0].setHealth(300);
				units[0].setAttackDamage(15);
				// The effect launch delay is 6 for kind 4, 4 for kind 5 and 2 for kind 6.
				units[0].effects.setLaunchDelay(6);
				units[0].swipeX = 3;
				units[0].swipeX = 6;
			}
			break;

		case 5:
			skillDelay = 25;
			int[] frames5 = { 135, 136, 137, 138, 139, 140, 141, 142, 143, 4 };
			for (int idx = 0; idx < 1; idx++) {
				int[] effectFrames = { 143 };
				units[0].setEffectFrames(effectFrames, 85, 65);
				units[0].setOffsets(18, -5);
				units[0].loadAssets((byte)0, imgPool, frames5, 85, 85, shadowFrames, 30, 6, panelFrames, 60, 52, target);

				units[0].setActionData((byte)0, 0, 2, 4, (byte)2);
				units[0].setActionData((byte)2, 0, 2, 4, (byte)3);

				units[0].setActionData((byte)71, 4, 7, 3, (byte)1);
				units[0].setActionData((byte)84, 3, 3, 4, (byte)1);
				units[0].setActionData((byte)85, 3, 3, 1, (byte)1);
				units[0].setActionData((byte)86, 3, 3, 1, (byte)2);

				units[0].setActionData((byte)81, 0, 1, 1, (byte)1);
				units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

				units[0].setActionData((byte)73, 3, 6, 2, (byte)1);
				units[0].setActionData((byte)83, 0, 0, 2, (byte)2);

				units[0].setActionData((byte)76, 4, 4, 2, (byte)2);
				units[0].setActionData((byte)77, 9, 9, 2, (byte)2);

				units[0].setMaxHealth(250);
				units[0].setHealth(250);
				units[0].setAttackDamage(15);
				units[0].effects.setLaunchDelay(4);
				units[0].swipeX = 4;
				units[0].swipeX = 6;
				hasSkill = true;
			}
			break;

		case 6:
			skillDelay = 50;
			int[] frames6 = { 50, 51, 52, 53, 54, };
			for (int idx = 0; idx < 1; idx++) {
				int[] effectFrames = { 63 };
				units[0].setEffectFrames(effectFrames, 26, 16);
				units[0].setOffsets(18, -5);
				units[0].loadAssets((byte)0, imgPool, frames6, 36, 42, shadowFrames, 30, 6, panelFrames, 60, 52, target);

				units[0].setActionData((byte)0, 0, 1, 4, (byte)2);
				units[0].setActionData((byte)2, 0, 1, 4, (byte)3);

				units[0].setActionData((byte)71, 1, 2, 3, (byte)1);
				units[0].setActionData((byte)84, 1, 1, 4, (byte)1);
				units[0].setActionData((byte)85, 1, 1, 1, (byte)1);
				units[0].setActionData((byte)86, 1, 1, 1, (byte)2);

				units[0].setActionData((byte)81, 4, 4, 1, (byte)1);
				units[0].setActionData((byte)82, 0, 1, 2, (byte)1);

				units[0].setActionData((byte)73, 1, 2, 2, (byte)1);
				units[0].setActionData((byte)83, 4, 4, 2, (byte)2);
				hasSkill = true;
				units[0].setMaxHealth(30);
				units[0].setHealth(30);
				units[0].setAttackDamage(5);
				units[0].effects.setLaunchDelay(2);
			}
			break;

		}

		for (int idx = 0; idx < 1; idx++) {
			effects[idx].load(imgPool, target);
		}

		return true;

	}

	/**
	 * Resets only the ready flag and the unit and effect objects.
	 */
	public final void reset() {

		skillReady = false;

		for (int idx = 0; idx < 1; idx++) {
			units[idx].reset();
			effects[idx].reset();
		}

	}

	/**
	 * The timer increases until it reaches skillDelay, and the next call sets skillReady. With
	 * skillDelay 10 and the timer starting at 0, the 11th call after the skill fires makes it
	 * ready again.
	 */
	public final void advance(int increment) {

		if (skillTimer >= skillDelay) {
			skillReady = true;
		} else {
			skillTimer += 1;
		}

		for (int idx = 0; idx < 1; idx++) {
			units[idx].move(increment);
			effects[idx].step(increment);
		}

	}

}
