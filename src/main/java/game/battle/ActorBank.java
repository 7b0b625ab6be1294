/*
 * Creates one Player2 with attack damage 5 and 30 of 30 health, paired by index with a StageScene;
 * reset resets both objects in every slot.
 */
package game.battle;

import Galtenix.RandomSource;
import Galtenix.StageScene;

public final class ActorBank implements RandomSource {
	public Player2[] actors;
	public StageScene[] sprites;

	public ActorBank() {
		actors = new Player2[1];
		sprites = new StageScene[1];
		for (int i = 0; i < 1; i++) {
			actors[i] = new Player2();
			actors[i].setAttackDamage(5);
			actors[i].setMaxHealth(30);
			actors[i].setHealth(30);
			sprites[i] = new StageScene();
		}
	}

	public final void reset() {
		for (int i = 0; i < 1; i++) {
			actors[i].reset();
			sprites[i].reset();
		}
	}
}
