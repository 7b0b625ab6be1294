/*
 * Draws a framed panel built from tiles of one cached image: a left edge, a middle strip repeated
 * step times, and a horizontally flipped copy of the left edge on the right. Each draw call while
 * active widens the middle by two tiles until step passes maxLength, then sets finished, after
 * which the inner sprite is drawn too. load must run before draw, because drawTiles reads the
 * cache that load stores. setLayout fixes the position and growth limit, restart rewinds the
 * growth, and show and hide gate all drawing.
 */
package game;

import Galtenix.ImageCache;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossBar extends Sprite implements RandomSource
{
    private int x;
    private int y;
    private int step;
    private Sprite bar;
    /**
     * Growth limit for step, set by setLayout; the middle stops widening once step exceeds it.
     */
    private int maxLength;
    private boolean visible2;
    private boolean finished;
    private boolean active;
    private ImageCache image;
    private int imageIndex;

    public BossBar()
    {
        imageIndex = 0;
        visible2 = false;
        finished = false;
        active = false;
        bar = new Sprite();
    }
 
    /**
     * Draws count copies of one w-by-h source region side by side from left, translating the
     * origin for each tile and undoing it afterwards so the caller's Graphics origin is unchanged;
     * anchor 20 is TOP|LEFT. Nothing is drawn while inactive or when count is below one, so step 0
     * draws no middle.
     */
    private void drawTiles(Graphics g, int imageId, int count, int left, int top, int srcX, int srcY, int w, int h, int transform)
    {
        int tile;
        if (!active)
          return;
        
        if (count < 1)
          return;
        
        Image tileImage = image.getImage(imageId);
        for(tile = 0; tile < count; tile++)
        {
            g.translate(left + w * tile, top); 
            g.drawRegion(tileImage, srcX, srcY, w, h, transform, 0, 0, 20);
            g.translate(-(left + w * tile), -top);
        }
    }

    public final boolean isFinished()
    {
        return finished;
    }

    /**
     * Rewinds growth to an empty middle; active is left as it is, so a shown panel replays its
     * opening on the next draws.
     */
    public final void restart()
    {
        step = 0;
        finished = false;
        visible2 = false;
    }

    public final void hide()
    {
        active = false;
    }

    public final void show()
    {
        active = true;
    }

    public final boolean load(ImageCache cache)
    {
        bar.setup(cache, 0, 178, 101, null);
        bar.reset();
        image = cache;
        // Image id used by every drawTiles call in draw.
        imageIndex = 204;
        return true;
    }

    public final boolean isVisible()
    {
        return active;
    }

    public final void draw(Graphics g)
    {
        if (!active)
          return;
        
        int partX = x;
        // left edge
        drawTiles(g, imageIndex, 1, x, y, 0, 0, 18, 10, 0);
        drawTiles(g, imageIndex, 1, x, y + 10, 0, 10, 18, 35, 0);
        drawTiles(g, imageIndex, 1, x, y + 45, 0, 10, 18, 35, 0);
        drawTiles(g, imageIndex, 1, x, y + 80, 0, 10, 18, 30, 0);
        drawTiles(g, imageIndex, 1, x, y + 108, 0, 44, 18, 10, 0);
        partX += 18;
 
        // middle part, widened by step
        drawTiles(g, imageIndex, step, partX, y, 18, 0, 6, 17, 0);
        drawTiles(g, imageIndex, step, partX, y + 17, 18, 9, 6, 35, 0);
        drawTiles(g, imageIndex, step, partX, y + 50, 18, 9, 6, 35, 0);
        drawTiles(g, imageIndex, step, partX, y + 60, 18, 9, 6, 35, 0);
        drawTiles(g, imageIndex, step, partX, y + 90, 18, 9, 6, 20, 0);
        drawTiles(g, imageIndex, step, partX, y + 108, 18, 44, 6, 8, 0);
  
        // mirrored right edge
        partX += step * 6 - 4;
        // The right edge starts at x + 18 + step*6 - 4, overlapping the last middle tile by four
        // pixels; transform 2 is TRANS_MIRROR. With x 15 and step 30 it starts at 209.
        drawTiles(g, imageIndex, 1, partX, y, 0, 0, 18, 10, 2);
        drawTiles(g, imageIndex, 1, partX, y + 10, 0, 10, 18, 35, 2);
        drawTiles(g, imageIndex, 1, partX, y + 45, 0, 10, 18, 35, 2);
        drawTiles(g, imageIndex, 1, partX, y + 80, 0, 10, 18, 30, 2);
        drawTiles(g, imageIndex, 1, partX, y + 108, 0, 44, 18, 10, 2);

        if (finished)
        {
          // The inner sprite appears only after growth has finished, at a fixed offset from the
          // panel origin.
          bar.position.setPosition(x + 106, y + 109);
          bar.draw(g);
        }
 
        // step grows by 2 per draw while it is at most 28: 0, 2 … 28, 30. The draw that sees 30
        // sets finished, so growth takes 16 draws after restart.
        if (step <= maxLength)
        {
          step += 2;
        }
        else
        {
          finished = true;
        }
    }

    /**
     * Uses fixed values: origin (15, 90) and growth limit 28. It also deactivates the panel, so
     * show must follow.
     */
    public final void setLayout(int left, int top, int length)
    {
        active = false;
        x = 15;
        y = 90;
        maxLength = 28;
    }

    public final void release()
    {
        super.release();
    }
}
