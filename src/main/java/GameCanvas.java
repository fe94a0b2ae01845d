/*
 * Turns key presses into public direction, fire and soft-key flags for a subclass to poll, and
 * paints each frame by calling the subclass's renderFrame, followed by a pause screen while
 * TractorCanvas.enabled is false. A key pressed while paused only clears the pause. keyPending
 * records that some key went down since the last consumeKeyPending call. The static drawing
 * helpers assume a 240 by 320 screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base canvas holding key state flags, drawing helpers and a pause overlay.
 */
public abstract class GameCanvas extends Canvas
  implements Runnable
{
  private static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private boolean running = false;
  public static Image[] images = null;
  public boolean up; public boolean down; public boolean left; public boolean right; public boolean fire; public boolean rightSoft; public boolean leftSoft;
  private boolean keyPending = false;

  private Font pauseFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public GameCanvas()
  {
    setFullScreenMode(true);
  }
  public void keyPressed(int keyCode)
  {
    // Returning early also skips keyPending, so the key that ends the pause is never reported by
    // consumeKeyPending.
    if (!TractorCanvas.enabled) {
      TractorCanvas.enabled = true;
      return;
    }

    // Number keys and the small positive codes 21 and 22 are matched here; the negative device
    // codes are matched in the second switch, so either set drives the same flags.
    switch (keyCode)
    {
    case -5:
    case KEY_NUM5:
      this.fire = true;
      break;
    case 22:
      this.rightSoft = true;
      break;
    case 21:
      this.leftSoft = true;
      break;
    case KEY_NUM2:
      this.up = true;
      break;
    case KEY_NUM8:
      this.down = true;
      break;
    case KEY_NUM4:
      this.left = true;
      break;
    case KEY_NUM6:
      this.right = true;
    }

    
    switch (keyCode) {
    case -22:
    case -11:
    case -7:
      this.rightSoft = true;
      break;
    case -21:
    case -6:
      this.leftSoft = true;
      break;
    case -1:
      this.up = true;
      break;
    case -2:
      this.down = true;
      break;
    case -3:
      this.left = true;
      break;
    case -4:
      this.right = true;
    }

    // Set for any key, even one that matches neither switch.
    this.keyPending = true;
  }

  public void keyReleased(int keyCode)
  {
    // Mirrors keyPressed but leaves keyPending alone, so a release never counts as a press.
    switch (keyCode)
    {
    case -5:
    case KEY_NUM5:
      this.fire = false;
      break;
    case 22:
      this.rightSoft = false;
      break;
    case 21:
      this.leftSoft = false;
      break;
    case KEY_NUM2:
      this.up = false;
      break;
    case KEY_NUM8:
      this.down = false;
      break;
    case KEY_NUM4:
      this.left = false;
      break;
    case KEY_NUM6:
      this.right = false;
    }

    
    switch (keyCode) {
    case -22:
    case -11:
    case -7:
      this.rightSoft = false;
      break;
    case -21:
    case -6:
      this.leftSoft = false;
      break;
    case -1:
      this.up = false;
      break;
    case -2:
      this.down = false;
      break;
    case -3:
      this.left = false;
      break;
    case -4:
      this.right = false;
    }
  }

  public final void keyRepeated(int keyCode) {
  }

  public void run() {
    this.running = false;
  }
  public abstract void renderFrame(Graphics graphics);

  public final void requestRepaint() {
    repaint();
  }

  /**
   * The overlay is drawn after renderFrame and fills the whole 240 by 320 area, hiding the game
   * frame.
   */
  public void paint(Graphics graphics) {
    graphics.setFont(smallFont);
    renderFrame(graphics);

    if (!TractorCanvas.enabled) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      graphics.setFont(this.pauseFont);
      graphics.drawString("游戏暂停", 120, 138, Graphics.TOP | Graphics.HCENTER);
      graphics.drawString("按任意键返回", 120, 160, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * anchor_flags is ignored; the image is always anchored top-left at the given point.
   */
  public static void drawImage(Graphics g, Image image, int anchor_x, int anchor_y, int anchor_flags) {
    g.drawImage(image, anchor_x, anchor_y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Clipping to a region-sized box at the destination and shifting the image by the region origin
   * shows only that sub-rectangle; e.g. region (32,0,16,24) drawn at (100,50) places the image at
   * (68,50) with the clip spanning x 100 to 116. The clip stays set until resetClip.
   */
  public static void drawImageRegion(Graphics g, Image image, int dst_x, int dst_y, int region_x, int region_y, int region_width, int region_height)
  {
    g.setClip(dst_x, dst_y, region_width, region_height);
    g.drawImage(image, dst_x - region_x, dst_y - region_y, Graphics.TOP | Graphics.LEFT);
  }

  public static void resetClip(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
  }

  public final boolean consumeKeyPending() {
    if (this.keyPending) {
      this.keyPending = false;
      return true;
    }
    return false;
  }
}
