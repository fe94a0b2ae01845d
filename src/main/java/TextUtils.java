/*
 * Loads images with a failed load turned into null, and splits text into lines measured with
 * TractorCanvas.font.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TextUtils
{
  public static Image loadImage(String path)
  {
    Image image = null;
    try
    {
      image = Image.createImage(path);
    } catch (IOException e) {
    }
    return image;
  }

  // Lines wrap at a fixed 220 pixels; the width argument is not used.
  public static String[] wrapText(String text, int width) {
    Vector list = new Vector();
    int x = 0;
    int startPos = 0;
    // The appended newline flushes the last line; empty text therefore gives one empty line.
    text = new StringBuffer().append(text).append('\n').toString();
    for (int i = 0; i < text.length(); i++) {
      x += TractorCanvas.font.charWidth(text.charAt(i));
      // The character that pushes the width to 220 starts the next line, while a newline ends its
      // line and is skipped by advancing startPos.
      if ((x >= 220) || (text.charAt(i) == '\n')) {
        list.addElement(text.substring(startPos, i));
        startPos = i;
        if (text.charAt(i) == '\n') {
          startPos++;
        }
        x = 0;
      }
    }
    String[] res = new String[list.size()];
    for (int i = 0; i < list.size(); i++)
      res[i] = (String)list.elementAt(i);
    return res;
  }
}
