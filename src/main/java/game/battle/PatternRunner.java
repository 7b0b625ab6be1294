package game.battle;

final public class PatternRunner implements Galtenix.RandomSource {

	private BattleAi sequencer;

	public PatternRunner() {

		sequencer = new BattleAi();

	}

	public final boolean runSequence(PlayerController controller, StageScene stage) {

		sequencer.bind(controller, stage);

		return true;

	}

	public final void update() {

		sequencer.update();

	}

}
