/*
 * Draws one image repeated along a horizontal row at fixed spacing, shifted left by a scroll
 * amount, to form a parallax layer. setup must come before init and draw. With a linked camera,
 * the scroll is the camera's x scaled by speedScale/speedDivisor; without one, an internal counter
 * moves 2 per draw and wraps.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public final class ScrollingStrip
{
  private Entity camera;
  private Sprite tileSprite;
  private int imageId;
  private int baseX;
  private int baseY;
  private int tileHeight;
  private int tileCount;
  private int tileSpacing;
  private int offsetCounter;
  private int speedScale;
  private int speedDivisor;
  private boolean forward;

  public final int getHeight()
  {
    return this.tileHeight;
  }

  public ScrollingStrip()
  {
    camera = null;
    tileSprite = null;
    tileCount = 0;
    tileSpacing = 0;
    speedScale = 1;
    speedDivisor = 1;
    forward = true;
  }

  public final boolean setup(ImageCache imageCache, int imageId, int imageWidth, int tileHeight, int baseX, int tileSpacing, int speedScale, int speedDivisor, int baseY, Entity linkedEntity)
  {
    this.imageId = imageId;
    tileSprite = new Sprite();
    this.tileHeight = tileHeight;

    if ( !this.tileSprite.setup( imageCache, imageWidth, tileHeight, null ) )
    {
      return false;
    }

    camera = linkedEntity;
    this.baseX = baseX;
    this.speedScale = speedScale;
    this.speedDivisor = speedDivisor;
    this.baseY = baseY;
    this.tileSpacing = tileSpacing;
    // enough tiles to cover the 240 pixel wide screen, at least two
    tileCount = (240 + this.tileSpacing / 2) / this.tileSpacing + 1;
    tileCount = tileCount < 2 ? 2 : tileCount;
    return true;
  }

  public final void draw(Graphics g)
  {
    int scroll = 0;
    if (camera == null)
    {
      if (forward)
      {
        offsetCounter += 2;
        if (offsetCounter > 999999)
        {
          offsetCounter = 0;
        }
        scroll = offsetCounter * speedScale / speedDivisor;
      }
      else
      {
        offsetCounter -= 2;
        if (offsetCounter < 10)
        {
          offsetCounter = 999999;
        }
        scroll = offsetCounter * speedScale / speedDivisor;
      }
    }
    else {
      // Example: camera x 300 with scale 2 and divisor 3 gives a scroll of 200, and with spacing
      // 240 the row shifts left by 200 % 240 = 200.
      scroll = camera.getX() * speedScale / speedDivisor;
    }
    // The remainder keeps each tile within one spacing of its slot; a negative scroll gives a
    // negative remainder and shifts the row right.
    int offset = scroll % tileSpacing;


    for (int i = 0; i < tileCount; i++)
    {
      tileSprite.position.setPosition(baseX + tileSpacing / 2 + i * tileSpacing - offset, baseY);
      tileSprite.drawFrame(g, imageId);
    }
  }

  public final void init()
  {
    offsetCounter = 0;
    tileSprite.reset();
  }
}
