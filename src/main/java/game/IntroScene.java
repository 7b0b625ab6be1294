/*
 * Runs the opening scene as a state machine stepped by tick, and paint draws whatever the current
 * state shows. State 0 shows one frame on black and state 1 another on white, each for 51 ticks.
 * State 2 starts the theme and animates the character's face, state 5 opens the dialogue panel,
 * and state 6 sets ready once the panel has closed again. While the panel is open, paint shows one
 * entry at a time and advances every 41 paints. update lets a key skip the face animation or move
 * to the next entry. load must be called first, since it fills the dialogue, sets up the sprites
 * and places the camera.
 */
package game;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.MusicPlayer;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import javax.microedition.lcdui.Graphics;

public final class IntroScene implements RandomSource
{
    private int offsetY;
    private Sprite background;
    private TextRenderer text;
    private Sprite character;
    private CharacterPanel panel;
    private boolean ready;
    private MusicPlayer music;
    private Entity camera;
    private int index;
    private int frame;
    private int lineCount;
    private int faceFrame;
    private int blinkFrame;
    private int state;
    /**
     * Up to 20 entries, each an array of lines drawn one under another; lineCount says how many
     * are filled.
     */
    private String dialogues[][];
 
    public IntroScene()
    {
        ready = false;
        background = null;
        character = null;
        panel = null;

        faceFrame = -1;
        blinkFrame = 217;
        
        offsetY = 30;
        character = new Sprite();
        background = new Sprite();
        panel = new CharacterPanel();
        dialogues = new String[20][5];
 
        lineCount = 0;
        frame = 0;
        state = 0;
    }

    /**
     * Appends one entry in call order; load adds seven, so index runs from 0 to 6.
     */
    private void addLine(String lines[])
    {
        if (lineCount > 20)
          return;
        
        dialogues[lineCount] = lines;
        lineCount++;
    }

    public final boolean load(ImageCache cache, Entity camera, MusicPlayer music, TextRenderer textRenderer)
    {
        this.camera = camera;
        this.music = music;

        addLine(new String[]{"哈哈哈哈哈哈！"});
        addLine(new String[]{"恶龙：终於俘虏", "了公主!!"});
        addLine(new String[]{"恶龙：整个王国", "都要受我控制了！"});
        addLine(new String[]{"魔导士：恭喜", "恶龙大王！"});
        addLine(new String[]{"魔导士：终於", "可以独霸一方了！"});
        addLine(new String[]{"恶龙：哈哈哈", "哈哈哈!!"});
        addLine(new String[]{"公主：萨卡～", "快来救我阿～！！"});
        ready = false;
        
        background.setup(cache, 133, 239, 219, camera);
        background.reset();
        panel.load(cache);
        panel.setPosition(31, 200, 22);
        character.setup(cache, 215, 171, 87, camera);
        character.reset();
        character.position.setPosition(120, 203);
        faceFrame = 215;
        blinkFrame = 217;
        camera.stopMoving();
        camera.setPosition(120, 320);
        index = 0;
        state = 0;
        // The background starts at the size used for state 0; tick moves and resizes it at each
        // state change.
        background.position.setPosition(120, 175);
        background.setSize(175, 30);
        text = textRenderer;
        return true;
    }

    public final boolean isReady()
    {
        return ready;
    }

    /**
     * In state 2 a key jumps straight to state 5, skipping the face animation; in other states
     * keys count only while the panel is fully open.
     */
    public final void update(int key)
    {
        if (state == 2)
        {
            state = 5;
            frame = 0;
            return;
        }
        if (!panel.isDone())
          return;
         
        if (index > lineCount)
        {
          panel.close();
          state = 6;
        }
        else
        {
          index++;
        }
        // Any accepted key press also sets ready, alongside the state 6 path in tick.
        ready = true;
    }

    public final void paint(Graphics g)
    {
        if (state == 0)
        {
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, 240, 320);
          background.drawFrame(g, 208);
        }
        else if (state == 1)
        {
          g.setColor(255, 255, 255);
          g.fillRect(0, 0, 240, 320);
          background.drawFrame(g, 207);
        }

        if ((state >= 2) || (state == 5))
        {
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, 240, 320);
          background.drawFrame(g, 133);
 
          panel.draw(g);

          if (panel.isDone())
          {
            g.setColor(0xFF0000);
            // The check comes before reading dialogues[index]. After the seventh entry expires,
            // index is 7 and the next paint closes the panel and enters state 6.
            if (index >= lineCount)
            {
              panel.close();
              state = 6;
              return;
            }
            
            int textY = 225;
            int textX = 61;
            
            for (int line = 0; line < dialogues[index].length; line++)
            {
              text.drawText(g, dialogues[index][line], textX, textY + line * 15);
            }
            // Each entry stays for 41 paints: frame counts 0 to 39, and the paint that sees 40
            // advances and resets it.
            if (frame == 40)
            {
              index++;
              frame = 0;
              if (index > lineCount)
              {
                panel.close();
                state = 6;
                return;
              }
            }
            else
            {
              frame = frame + 1;
            }
          }
        }
        // The face is drawn last, over the background, and only in state 2.
        if (state == 2)
        {
          character.drawFrame(g, faceFrame);
        }
    }

    public final void release()
    {
        background.release();
    }

    public final void tick()
    {
        if (state == 0)
        {
          // Each intro card lasts 51 ticks: frame counts up to 50, and the next tick switches
          // state and reshapes the background.
          if (frame < 50)
          {
            frame++;
            return;
          }
          state = 1;
          frame = 0;
          background.position.setPosition(120, 193);
          background.setSize(136, 66);
        }
        else if (state == 1)
        {
          if (frame < 50)
          {
            frame++;
            return;
          }
          state = 2;
          frame = 0;
          // Entering state 2 gives the background its full size, offset down by offsetY, and
          // starts the theme.
          background.position.setPosition(120, 219 + offsetY);
          background.setSize(239, 219);
          music.playHeadTheme();
        }
        else if (state == 2)
        {
          // Face cycle: frame 215 at tick 0, 216 at tick 2, the current blinkFrame from tick 4,
          // then 216 at tick 100 and 215 at tick 102.
          if (frame == 0)
          {
            faceFrame = 215;
          }
          else if (frame == 2)
          {
            faceFrame = 216;
          }
          else if (frame == 4)
          {
            faceFrame = blinkFrame;
          }
          else if (frame == 100)
          {
            faceFrame = 216;
          }
          else if (frame == 102)
          {
            faceFrame = 215;
          }
          else if (frame == 104)
          {
            // At 104 the cycle restarts and blinkFrame moves on. frame is incremented just below,
            // so the next cycle counts from 1.
            state = 2;
            frame = 0;
            blinkFrame++;
          }
          // blinkFrame shows 217, 218 and 219 over three cycles; reaching 220 ends the animation
          // and moves to state 5.
          if (blinkFrame == 220)
          {
            state = 5;
            frame = 0;
          }
          frame++;
        }
        else if (state == 5)
        {
          // The panel opens from slide 0; state 6 then waits while paint runs the dialogue and
          // closes the panel.
          panel.show();
          panel.restart();
          state = 6;
        }
        else if ((state == 6) && (!panel.isVisible()))
        {
          ready = true;
        }
    }
}
