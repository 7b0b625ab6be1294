/*
 * Holds two independent tables: up to 20 name arrays with a level each, appended in order, and
 * fixed-size parallel id, x, y and flag arrays written by slot index. allocate has to run before
 * setEntry or any slot getter is used.
 */
package Galtenix;

public final class ItemTable {
	private int[] ids;
	private int[] xs;
	private int[] ys;
	private int[] flags;
	private int capacity;
	private int[] levels;
	private int count = 0;
	private String[][] names = new String[20][5];

	public ItemTable() {
		this.levels = new int[20];
		this.count = 0;
	}

	public final boolean addEntry(String[] name, int level) {
		// Once twenty entries exist, further entries are rejected with false instead of being
		// stored.
		if(this.count >= 20) {
			return false;
		} else {
			this.names[this.count] = name;
			this.levels[this.count] = level;
			++this.count;
			return true;
		}
	}

	public final void allocate(int size) {
		// Replaces any earlier slot arrays, so slots written before this call are lost.
		this.capacity = size;
		this.ids = new int[this.capacity];
		this.xs = new int[this.capacity];
		this.ys = new int[this.capacity];
		this.flags = new int[this.capacity];
	}

	public final int getCapacity() {
		return this.capacity;
	}

	public final int getId(int i) {
		return this.ids[i];
	}

	public final int getX(int i) {
		return this.xs[i];
	}

	public final int getY(int i) {
		return this.ys[i];
	}

	public final int[] getLevels() {
		return this.levels;
	}

	public final int getCount() {
		return this.count;
	}

	public final String[][] getNames() {
		return this.names;
	}

	public final int getEntryCount() {
		return this.count;
	}

	public final int getFlag(int i) {
		return this.flags[i];
	}

	public final boolean setEntry(int i, int id, int x, int y, int flag) {
		// Only the upper bound is checked, so an index at or beyond capacity returns false.
		if(i >= this.capacity) {
			return false;
		} else {
			this.ids[i] = id;
			this.xs[i] = x;
			this.ys[i] = y;
			this.flags[i] = flag;
			return true;
		}
	}
}
