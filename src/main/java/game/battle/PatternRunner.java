/*
 * Wraps one BattleAi. bind passes the controller and stage to it and returns true, and update
 * forwards each tick to it.
 */
package game.battle;

final public class PatternRunner implements Galtenix.RandomSource {

	private BattleAi enemyAi;

	public PatternRunner() {

		enemyAi = new BattleAi();

	}

	public final boolean bind(PlayerController controller, StageScene stage) {

		enemyAi.bind(controller, stage);

		return true;

	}

	public final void update() {

		enemyAi.update();

	}

}
