/*
 * Shows a sequence of dialogue entries in a CharacterPanel. start stores the lines and portrait
 * ids, tick waits 16 ticks and then opens the panel, and paint draws the panel and, once it is
 * fully open, the current entry's lines in red. paint moves to the next entry every 41 paints and
 * advance lets a key press move on sooner. After the last entry the panel closes and active turns
 * false. load must run before start, because it supplies the text renderer and loads the panel.
 */
package game;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.RandomSource;

import javax.microedition.lcdui.Graphics;

public final class DialogController implements RandomSource
{
    private int lineTotal;
    private TextRenderer text;
    private boolean active;
    private String lines[][];
    private int linePortraits[];
    private CharacterPanel panel;
    private int lineIndex;
    private boolean ready;
    private boolean visible;
    /**
     * Shared counter: tick uses it as the delay before opening, and paint uses it to time each
     * entry. Each resets it to 0 when it hands over.
     */
    private int frameTimer;
    
    public DialogController()
    {
        panel = null;
        frameTimer = 0;
        panel = new CharacterPanel();
    }

    public final boolean load(ImageCache cache, Entity entity, TextRenderer gfont)
    {
        text = gfont;
        active = false;
        ready = false;
        panel.load(cache);
        panel.setPosition(30, 180, 21);
        panel.hide();
        return true;
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Key presses count only once the panel is fully open. Past the end they close the panel
     * instead of advancing.
     */
    public final void advance(int key)
    {
        if (!panel.isDone())
          return;
        
        if (lineIndex > lineTotal)
        {
          panel.close();
          active = false;
        }
        else
        {
          lineIndex++;
        }
    }

    public final void start(String lineData[][], int count, int portraits[], int j)
    {
        visible = true;
        frameTimer = 0;
        lineIndex = 0;
        lines = lineData;
        linePortraits = portraits;
        lineTotal = count;
        ready = true;
        active = true;
    }

    public final void paint(Graphics g)
    {
        if (!visible)
          return;
        panel.draw(g);
        if (panel.isDone())
        {
          g.setColor(0xFF0000);
          // The check comes before indexing lines. With 3 entries, lineIndex reaches 3 when the
          // third entry expires, and the following paint closes the panel.
          if (lineIndex >= lineTotal)
          {
            panel.close();
            active = false;
            return;
          }
          for (int i = 0; i < lines[lineIndex].length; i++)
          {
            // Lines of an entry stack 15 pixels apart, starting at (59, 205).
            text.drawText(g, lines[lineIndex][i], 55 + 4, 200 + i * 15 + 5);
          }
          // Each entry stays for 41 paints: frameTimer counts 0 to 39, and the paint that sees 40
          // advances.
          if (frameTimer == 40)
          {
            lineIndex++;
            frameTimer = 0;
            if (lineIndex > lineTotal)
            {
              panel.close();
              active = false;
            }
            return;
          }
          // The portrait follows the current entry, so linePortraits needs one id per entry.
          panel.select(linePortraits[lineIndex]);
          frameTimer++;
        } 
    }

    public final void tick()
    {
        if (ready)
        {
          // The panel opens on the 16th tick after start, when frameTimer first exceeds 15.
          if (frameTimer > 15)
          {
            visible = true;
            panel.show();
            panel.restart();
            ready = false;
            frameTimer = 0;
            return;
          }
          frameTimer++;
        }
    }
}
