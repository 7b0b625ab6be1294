/*
 * Keeps sprites in slots and draws the visible ones ordered by the y of their position entities.
 * allocate must run before register. collectVisible must run before each drawSorted, because it
 * gathers the visible sprites and sizes the key array that drawSorted fills.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public final class SpriteList implements RandomSource
{
  private int activeCount;
  private Sprite[] sortedSprites;
  private Sprite[] sprites;
  private int[] depthKeys;
  private int tmpDepth;
  private Sprite tmpSprite;
  private int[][] slotTable;
  private int capacity = 0;
  private int slotCount;
  private int nextIndex;
  public final void register(int slot, int spriteIndex, Sprite sprite)
  {
    // slotCount grows on each call, and collectVisible scans only slots 0 to slotCount-1, so slots
    // must be registered as 0, 1, 2 and so on, without repeats.
    slotTable[slot][0] = slot;
    slotTable[slot][1] = 0;
    slotTable[slot][2] = spriteIndex;
    sprites[spriteIndex] = sprite;
    slotCount++;
  }

  public final void collectVisible()
  {
    activeCount = 0;
    for (int i = -1; ++i < slotCount; )
      if (slotTable[i][1] == 0 && sprites[slotTable[i][2]].isVisible())
      {
        sortedSprites[activeCount] = sprites[slotTable[i][2]];
        activeCount += 1;
      }

    if (depthKeys != null)
      depthKeys = null;
    depthKeys = new int[activeCount];
  }

  public final boolean allocate(int requestedSlots, int requestedSprites)
  {
    // Capacity is fixed at 150, and the requested sizes are ignored.
    capacity = 150;
    sprites = new Sprite[capacity];
    slotTable = new int[capacity + 1][3];
    sortedSprites = new Sprite[capacity + 1];
    slotCount = 0;
    nextIndex = 0;
    return true;
  }

  public final void drawSorted(Graphics g)
  {
    int i = -1;
    while (++i < activeCount)
      depthKeys[i] = sortedSprites[i].position.getY();
    // bubble sort by depth so lower sprites are drawn last
    i = -1;
    // Each pass moves the smallest remaining y to index i, so the sprites end in ascending y and
    // lower ones draw over the rest.
    while (++i < activeCount - 1)
    {
      int j = activeCount;
      while (--j > i)
        if (depthKeys[j] < depthKeys[j - 1])
        {
          tmpDepth = depthKeys[j];
          depthKeys[j] = depthKeys[j - 1];
          depthKeys[j - 1] = tmpDepth;
          tmpSprite = sortedSprites[j];
          sortedSprites[j] = sortedSprites[j - 1];
          sortedSprites[j - 1] = tmpSprite;
        }
    }

    i = -1;
    while (++i < activeCount)
      sortedSprites[i].draw(g);
  }

  public final void clear()
  {
    sprites = null;
    slotTable = null;
  }
}
