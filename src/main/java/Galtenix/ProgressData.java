/*
 * Stores per-section spawn data for a chapter. Each of up to ten sections has a trigger x
 * position, a kind, cleared and unlocked flags, and up to ten wave tables. Loading runs init
 * first, then setEntryParams for each section, and then initWave to move a write cursor (row, col)
 * that setData and addRowLabel fill. Reading goes through select, which fixes the wave index used
 * by the per-section getters. A separate defaults table and a 20-entry label list are kept
 * alongside.
 */
package Galtenix;

public final class ProgressData {
	private int maxSlots = 10;
	private ItemTable[][] records;
	private ItemTable defaults;
	private int[] kinds;
	private int[] sectionTriggerX;
	private boolean[] cleared;
	private boolean[] unlocked;
	private int row;
	private int rowCount;
	private int col;
	private int[] indices;
	private int entryCount = 0;
	private int[] waveCounts;
	private int[][] waveSizes;
	/**
	 * Stays -1 until select is called; getIdAt reports this case as -2.
	 */
	private int selected = -1;
	private String[][] labels;

	public final void initWave(int section, int wave, int count) {
		// These become the write cursor for setData and addRowLabel until the next initWave.
		this.col = wave;
		this.row = section;
		this.waveSizes[section][wave] = count;
		this.records[section][wave] = new ItemTable();
		this.records[section][wave].allocate(count);
	}

	public final void setEntryParams(int section, int triggerX, int kind, int waveCount) {
		this.waveCounts[section] = waveCount;
		this.sectionTriggerX[section] = triggerX;
		this.kinds[section] = kind;
		// Kind 1 sections start out unlocked and cleared, so findReachedSection never returns
		// them.
		if(kind == 1) {
			this.markUnlocked(section);
			this.markCleared(section);
		}

	}
	public final boolean setData(int index, int id, int x, int y, int flag) {
		if (this.col < 0) return false;
		return this.records[this.row][this.col].setEntry(index, id, x, y, flag);
	}
	public final void addLabel(String[] name, int value) {
		// Labels past the twentieth are dropped without any signal.
		if (this.entryCount >= 20) return;
		this.labels[this.entryCount] = name;
		this.indices[this.entryCount] = value;
		this.entryCount++;
	}

	public final boolean addRowLabel(String[] name, int value) {
		if (this.col < 0) return false;
		return this.records[this.row][this.col].addEntry(name, value);
	}
	
	public final int findReachedSection(int x) {
		// Returns the first section, in order, that is not cleared, is kind 0 and has its trigger
		// left of x. With triggers 100 and 300, section 0 cleared and x of 350, the result is 1;
		// with x of 250 it is -1.
		for (int i = 0; i < this.rowCount; ++i) {
			if (!this.cleared[i] && this.kinds[i] == 0 && this.sectionTriggerX[i] < x) return i;
		}
		return -1;
	}
	
	public final boolean isNextAvailable(int x) {
		// The last counted section has to be unlocked first, and then any kind 1 section whose
		// trigger lies left of x is enough.
		if (!this.unlocked[this.rowCount - 1]) return false;
		for (int i = 0; i < this.rowCount; ++i) {
			if (this.sectionTriggerX[i] < x && this.kinds[i] == 1) return true;
		}
		return false;
	}
	
	public final void release() {
		this.sectionTriggerX = null;
		this.cleared = null;
		this.records = null;
		this.kinds = null;
		this.unlocked = null;
		this.defaults = null;
		this.labels = null;
		this.indices = null;
	}
	
	public final void init(byte chapter, int sectionCount) {
		// Arrays are always sized for ten sections whatever sectionCount is; rowCount only bounds
		// the searches.
		this.sectionTriggerX = new int[10];
		this.cleared = new boolean[10];
		this.records = new ItemTable[10][this.maxSlots];
		this.kinds = new int[10];
		this.waveCounts = new int[10];
		this.waveSizes = new int[10][this.maxSlots];
		this.unlocked = new boolean[10];
		this.defaults = new ItemTable();
		this.labels = new String[20][5];
		this.indices = new int[20];
		this.entryCount = 0;
		for (int j = 0; j < 10; ++j) {
			this.cleared[j] = false;
			this.unlocked[j] = false;
		}
		this.rowCount = sectionCount;
	}

	public final int getTriggerX(int i) {
		return this.sectionTriggerX[i];
	}

	public final int getRowCount() {
		return this.rowCount;
	}

	public final int getWaveSize(int section) {
		// Indexes by the selected wave, so select needs a valid wave index before this and the
		// other per-section getters are used.
		return this.waveSizes[section][this.selected];
	}

	public final int getIdAt(int section, int index) {
		if (this.selected < 0) return -2;
		return this.records[section][this.selected].getId(index);
	}
	public final int getXAt(int section, int index) {
		return this.records[section][this.selected].getX(index);
	}
	public final int getYAt(int section, int index) {
		return this.records[section][this.selected].getY(index);
	}
	public final int[] getIndices() {
		return this.indices;
	}
	public final int getEntryCount() {
		return this.entryCount;
	}
	public final String[][] getLabels() {
		return this.labels;
	}
	public final int getLabelCount() {
		return this.entryCount;
	}
	public final int[] getRowValues(int section) {
		return this.records[section][this.selected].getLevels();
	}
	public final int getCountFor(int section) {
		return this.records[section][this.selected].getCount();
	}

	public final String[][] getLabelsFor(int section) {
		return this.records[section][this.selected].getNames();
	}
	public final int getEntryCountFor(int section) {
		return this.records[section][this.selected].getEntryCount();
	}
	public final int getDefaultCount() {
		return this.defaults.getCapacity();
	}
	public final int getDefaultId(int index) {
		return this.defaults.getId(index);
	}
	public final int getDefaultFlag(int index) {
		return this.defaults.getFlag(index);
	}
	public final int getDefaultX(int index) {
		return this.defaults.getX(index);
	}
	public final int getDefaultY(int index) {
		return this.defaults.getY(index);
	}
	public final int getFlagAt(int section, int index) {
		return this.records[section][this.selected].getFlag(index);
	}
	public final int getWaveCount(int section) {
		return this.waveCounts[section];
	}
	public final void markUnlocked(int section) {
		this.unlocked[section] = true;
	}
	public final void markCleared(int section) {
		this.cleared[section] = true;
	}
	public final void select(int wave) {
		this.selected = wave;
	}
	// The flag argument is ignored; default entries are always stored with flag 1.
	public final boolean addToDefaults(int index, int id, int x, int y, int flag) {
		return this.defaults.setEntry(index, id, x, y, 1);
	}
	public final void addDefault(int size) {
		// Must run before addToDefaults, and calling it again discards earlier default entries.
		this.defaults.allocate(size);
	}
}
