package game.battle;

final public class BossController implements Galtenix.RandomSource {

	public BattleStage boss;

	public Galtenix.StageScene effect;

	public BossController() {

		boss = new BattleStage();
		effect = new Galtenix.StageScene();

	}

	public final void moveTo(int param1, int param2, int alignmentId) {

		if (alignmentId == 1) {
			boss.position.setPosition(param1, param2);
		} else {
			if (alignmentId == 2) {
				boss.position.setPosition(param1, param2);
				boss.mirror();
			}
		}

		int scaleFactor = 200;
		boss.position.setXRange(param1 - 150 - scaleFactor, param1 + 150 + scaleFactor);
	}

	public final boolean attack(Galtenix.ImageCache imgPool, Galtenix.Entity target, int param3) {

		int[] idcounterArray = { 1, 2, 3 };
		int[] rules = { 199 };

		switch (param3) {

		case 12:
			int[] bmpEffectsIDs_12C = { 132 };
			int[] SPI_W_H_12C = { 62, 63 };
			boss.setPath(SPI_W_H_12C, 16, 20);
			boss.enter((byte)12, imgPool, bmpEffectsIDs_12C, 43, 40, rules, 30, 6, idcounterArray, 60, 52, target);

			boss.setScriptEntry((byte)0, 0, 0, 4, (byte)2);
			boss.setScriptEntry((byte)2, 0, 0, 4, (byte)3);

			boss.setScriptEntry((byte)71, 0, 0, 8, (byte)1);

			boss.setScriptEntry((byte)84, 0, 0, 4, (byte)1);
			boss.setScriptEntry((byte)85, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)86, 0, 0, 1, (byte)2);

			boss.setScriptEntry((byte)81, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)82, 0, 0, 2, (byte)1);

			boss.setScriptEntry((byte)73, 0, 0, 8, (byte)1);

			boss.setRange(20);
			break;

		case 13:
			int[] bmpEffectsIDs_13C = { 132 };
			int[] SPI_W_H_13C = { 62, 63 };
			boss.setPath(SPI_W_H_13C, 16, 20);

			boss.enter((byte)13, imgPool, bmpEffectsIDs_13C, 43, 40, rules, 30, 6, idcounterArray, 60, 52, target);

			boss.setScriptEntry((byte)0, 0, 0, 4, (byte)2);
			boss.setScriptEntry((byte)2, 0, 0, 4, (byte)3);

			boss.setScriptEntry((byte)71, 0, 0, 8, (byte)1);

			boss.setScriptEntry((byte)84, 0, 0, 4, (byte)1);
			boss.setScriptEntry((byte)85, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)86, 0, 0, 1, (byte)2);

			boss.setScriptEntry((byte)81, 0, 0, 1, (byte)1);
			boss.setScriptEntry((byte)82, 0, 0, 2, (byte)1);

			boss.setScriptEntry((byte)73, 0, 0, 8, (byte)1);

			boss.setRange(10);
			break;

		}

		int[] SFXID = { 156 };
		effect.load(imgPool, target);

		return true;

	}

	public final void reset() {

		boss.reset();
		effect.reset();

	}

}
