/*
 * Draws strings with a bitmap font loaded from the /font_b2.png resource, mapping each character
 * to a font frame by its position in charset. loadFont must succeed before drawText, since it
 * fills the image cache and sets up the glyph sprite with 14-pixel cells. drawText places the
 * glyphs in a single row, each 13 pixels right of the previous one from the given point.
 */
package game;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.Sprite;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
    private ImageCache font;
    private Sprite sprite;
    private int charWidth;
    /**
     * A character missing from this table is skipped by drawText but still takes its cell, which
     * leaves a gap.
     */
    private String charset;
    
    public TextRenderer()
    {
        sprite = null;
        sprite = new Sprite();
        font = new ImageCache();
        // glyph order of font_b2.png: the index of a character is its frame
        charset = "\u8428\u5361\uff0c\u5c60\u9f99\u7684\u4f7f\u547d\u5c31\u4ea4\u7ed9\u4f60\u4e86\uff01\u53bb\u6253\u5012\u6076\uff0c\u6551\u51fa\u516c\u4e3b\u5427\u6211\u4e00\u5b9a\u4f1a\u5c06\u5e73\u5b89\u5c45\u7136\u60f3\u9886\u6b7b\u54fc!\u63a5\u53d7\u6b63\u4e49\u5236\u88c1\u53ef\u5927\u5bb6\u4e0a\u522b\u592a\u5f97\u610f\u770b\u4eec\u5389\u5bb3\u6765\u628a\u90fd\u4f11\u8fd9\u662f\u9b54\u5bfc\u58eb\u85cf\u8eab\u8ff7\u96fe\u68ee\u6797\u5343\u4e07\u8981\u5c0f\u5fc3\u4e3a\u518d\u5371\u9669\u4e5f\u4e0d\u6015\u5b8c\u6210\u91cc\u73b0\u96be\u7f20\u91ce\u517d\u5c3d\u5168\u529b\u654c\u4eba\u5f8c\u5feb\u901f\u901a\u8fc7\u543c\uff5e\u90aa\u5690\u672f\u89c9\u609f\u7740\u5fc5\u987b\u5728\u7a7a\u4e2d\u8fdb\u884c\u4f5c\u6218\u8fd8\u8fdc\u8ddd\u79bb\u653b\u51fb\u5674\u706b\u3002\u8b93\u4e9b\u602a\u7269\u4e0b\u66f4\u591a\u672a\u77e5\u4ed6\u6bba\u6536\u5230\u6d88\u606f\u751f\u6c23\u5730\u6cd5\u7adf\u6562\u6789\u627e\u843d\u77f3\u7e7c\u7e8c\u500b\u611a\u8822\u52c7\u8005\u7121\u81ea\u91cf\u5f9e\u624b\u8a71\u5b50\u6e56\u6709\u5f88\u7279\u6ce8\u963f\u554a\u5ee2\u589f\u7531\u534a\u6240\u5b88\u7a2e\u975e\u5e38\u6b98\u66b4\u5996\u5b83\u61fc\u8c37\u88ab\u56f0\u6df1\u4e4b\u57ce\u5821\u7d42\u65bc\u9054\u8655\u4ee5\u62b5\u738b\u4ee4\u80fd\u8d77\u9001\u6e96\u5099\u54c8\uff1a\u4fd8\u865c\u6574\u570b\u63a7\u606d\u559c\u7368\u9738\u65b9\u50a2\u4f19\u904a\u6232\u7d50\u675f\u7b2c\u7ae0\u65b7\u9b42\u4e8c\u4e09\u56db\u4ea1\u6cbc\u6fa4\u4e94\u5de8\u5d16\u516d\u98df\u6cca\u4e03\u516b\u4e5d\u5341\u958b\u59cb\u904a\u6232\u96e2\u97f3\u6a02\uff08\uff09\u95dc\u8aaa\u660e\u8b80\u53d6\u9032\u5ea6\u662f\u5426\u4fdd\u5b58\uff0f\u4e0d\ufe56\u56de\u5230\u64cd\u4f5c\u6a19\u984c";
    }
    
    /**
     * Opens the font resource, reads it into the cache and closes the stream. An IOException makes
     * it return false before the sprite is set up.
     */
    public final boolean loadFont(int glyphWidth, int glyphHeight, Entity entity)
    {
        charWidth = 14;
        InputStream inputstream;
        try {
            inputstream = getClass().getResourceAsStream("/font_b2.png");
            font.load(inputstream);
            inputstream.close();
        }
        catch(IOException ioexception) {
            return false;
        }
        // Cells are 14 by 14, and charWidth also sets the drawing advance.
        sprite.setup(font, charWidth, 14, null);
        sprite.reset();
        return true;
    }

    public final void drawText(Graphics g, String s, int x, int y)
    {
        // Splits the string into one-character strings so each can be looked up with indexOf; an
        // empty string draws nothing.
        Vector vector = new Vector();
        for(int i = 0; i < s.length(); i++)
            vector.addElement(s.substring(i, i + 1));
   
        String chars[] = null;
        chars = new String[vector.size()];
        for(int j = 0; j < vector.size(); j++)
        {
            chars[j] = (String)vector.elementAt(j);
        }
 
       for(int ii = 0; ii < chars.length; ii++)
        {
            // The character's position in charset is its frame; if a character occurs more than
            // once, the first position is used.
            int frame = charset.indexOf(chars[ii]);
            if(frame != -1)
            {
                // Spacing is charWidth - 1 = 13, so character ii goes at x + 13*ii; the third
                // character of a string drawn at x 59 lands at 85.
                sprite.position.setPosition(x + (charWidth - 1) * ii, y);
                sprite.drawFrame(g, frame);
            }
        }
    }   
}
