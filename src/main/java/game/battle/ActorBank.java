package game.battle;

import Galtenix.RandomSource;
import Galtenix.StageScene;

public final class ActorBank implements RandomSource {
	public Actor[] actors;
	public StageScene[] sprites;

	public ActorBank() {
		actors = new Actor[1];
		sprites = new StageScene[1];
		for (int i = 0; i < 1; i++) {
			actors[i] = new Actor();
			actors[i].setWidth(5);
			actors[i].setHeight(30);
			actors[i].setDepth(30);
			sprites[i] = new StageScene();
		}
	}

	public final void updateAll() {
		for (int i = 0; i < 1; i++) {
			actors[i].reset();
			sprites[i].reset();
		}
	}
}
