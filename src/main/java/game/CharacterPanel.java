/*
 * Draws a horizontal panel that slides open and shut: a left edge, slide middle tiles six pixels
 * wide, and a flipped right edge, with one of five portrait sprites hanging below the right edge.
 * While opening, each draw call adds 2 to slide until it passes scrollLimit, and then done is
 * reported. After close, each call subtracts 3 and hides the panel once slide is negative. Callers
 * set position and limit with setPosition and call load before drawing. They then call show and
 * restart to run the opening, and select picks the portrait by its image id.
 */
package game;

import Galtenix.ImageCache;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterPanel extends Sprite implements RandomSource
{
    private int scrollLimit;
    private Sprite portraitB;
    private Sprite portraitC;
    private Sprite portraitD;
    private Sprite portraitE;
    private Sprite portraitF;
    private boolean closing;
    private boolean done;
    private boolean visible;
    private ImageCache image;
    private int imageIndex;
    /**
     * Image id of the portrait to draw. It is -1 at first and -2 while closing, and neither value
     * matches a portrait, so none is drawn.
     */
    private int selected;
    /**
     * Number of middle tiles; it also serves as the counter for opening and closing.
     */
    private int slide;
    private int posX;
    private int posY;

    public CharacterPanel()
    {
        closing = false;
        done = false;
        selected = -1;
        visible = false;
        portraitF = new Sprite();
        portraitC = new Sprite();
        portraitD = new Sprite();
        portraitE = new Sprite();
        portraitB = new Sprite();
        imageIndex = 0;
    }
 
    /**
     * Each tile copies a w-by-54 region at (srcX, 0), translating the origin per tile and
     * restoring it afterwards. Nothing is drawn while hidden or when count is below one, which
     * covers a negative slide during closing.
     */
    private void drawTiles(Graphics g, int imageId, int count, int left, int top, int srcX, int srcY, int w, int h, int transform)
    {
        int tile;
        if (!visible)
          return;
        
        if (count < 1)
          return;
        
        Image tileImage = image.getImage(imageId);
        for(tile = 0; tile < count; tile++)
        {
            g.translate(left + w * tile, top); 
            g.drawRegion(tileImage, srcX, 0, w, 54, transform, 0, 0, 20);
            g.translate(-(left + w * tile), -top);
        }
    }

    /**
     * Starts the closing slide and clears done, so callers waiting on isDone stop drawing text.
     */
    public final void close()
    {
        done = false;
        closing = true;
    }

    public final boolean isDone()
    {
        return done;
    }

    public final void restart()
    {
        slide = 0;
        done = false;
        closing = false;
    }

    public final void select(int portraitId)
    {
        selected = portraitId;
    }

    public final void hide()
    {
        visible = false;
    }

    public final void show()
    {
        visible = true;
    }

    /**
     * The first number given to each portrait's setup is the value draw compares selected against,
     * so select takes 68, 69, 70, 71 or 73.
     */
    public final boolean load(ImageCache cache)
    {
        portraitF.setup(cache, 73, 35, 35, null);
        portraitF.reset();
        portraitC.setup(cache, 69, 34, 40, null);
        portraitC.reset();
        portraitD.setup(cache, 70, 47, 30, null);
        portraitD.reset();
        portraitE.setup(cache, 71, 44, 43, null);
        portraitE.reset();
        portraitB.setup(cache, 68, 56, 44, null);
        portraitB.reset();
        image = cache;
        imageIndex = 204;
        return true;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final void draw(Graphics g)
    {
        if (!visible)
          return;
        
        int x = posX;
        int y = posY;

        drawTiles(g, imageIndex, 1, x, y, 0, 0, 18, 54, 0);
        x += 18;
        drawTiles(g, imageIndex, slide, x, y, 18, 0, 6, 54, 0);
        // x now points at the right edge; with limit 22 the slide ends at 24, so for posX 31 the
        // edge is at 31 + 18 + 144 = 193.
        x += slide * 6;
        drawTiles(g, imageIndex, 1, x, y, 0, 0, 18, 54, 2);

        // Portraits are placed relative to the moving right edge, so they slide with it; only the
        // 73 portrait uses drawTiled.
        if (selected == 73)
        {
          portraitF.position.setPosition(x - 10, y + 44);
          portraitF.drawTiled(g, 1, 2);
        }
        else if (selected == 69)
        {
          portraitC.position.setPosition(x - 10, y + 44);
          portraitC.draw(g);
        }
        else if (selected == 70)
        {
          portraitD.position.setPosition(x - 6, y + 44);
          portraitD.draw(g);
        }
        else if (selected == 71)
        {
          portraitE.position.setPosition(x - 10, y + 44);
          portraitE.draw(g);
        }
        else if (selected == 68)
        {
          portraitB.position.setPosition(x - 10, y + 44);
          portraitB.draw(g);
        }

        // Closing takes priority over opening. slide drops by 3 per draw, from 24 to 21, 18 … 0,
        // -3, and the draw that then sees -3 hides the panel.
        if (closing)
        {
          if (slide < 0)
          {
            visible = false;
            return;
          }
          slide -= 3;
          selected = -2;
          return;
        }
 
        // Opening step: with limit 22, slide runs 0, 2 … 24. The draw that finds 24 is the first
        // to set done.
        if (slide <= scrollLimit)
        {
          slide += 2;
          return;
        }

        done = true;
    }

    /**
     * Also hides the panel, so show must follow before anything is drawn.
     */
    public final void setPosition(int x, int y, int limit)
    {
        visible = false;
        posX = x;
        posY = y;
        scrollLimit = limit;
    }

    public final void release()
    {
        super.release();
    }
}
