/*
 * Shows a full-screen logo for two seconds, then plays a scripted card animation, and finally
 * switches the display to the given TractorCanvas. A thread started by the constructor steps
 * frameIndex through the script rows, repainting and sleeping between them, while paint reads the
 * current row to decide what to draw. The logo and animation flags and frameIndex are static and
 * never reset, so after one animation has finished a new instance goes straight to the hand-off.
 * Keys are ignored, so the sequence cannot be skipped.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends Canvas implements Runnable { private int width;
  private int height;
  private int screenWidth;
  private int screenHeight;
  private MIDlet midlet;
  private TractorCanvas returnScreen;
  private static boolean musicOn = false;





  private static boolean animating = true;
  private static boolean showingLogo = true;
  private static boolean initialized = false;

  private Image logoImage;
  private int logoOffsetX = -6;
  private int logoOffsetY = -7;

  private volatile Thread thread;
  private long lastFrameTime = 0L;
  private static int frameDelay = 40;

  private Image logoPart51 = null;
  private Image logoPart52 = null;

  private Player music;
  private Image background = null;
  private Image[] logoFrames;
  private static int frameIndex = 0;

  /**
   * Horizontal centres of the three card slots.
   */
  private int[] positions = { 50, 120, 190 };
  /**
   * Offsets added to 135 to give a non-flipping card's vertical centre.
   */
  private int[] yOffsets = { 16, 14, 5, 1, -3, -2, 2 };
  /**
   * Phases for slot selector 5: 18 draws logoPart51, 15 draws logoFrames[5], -2 draws logoPart52
   * and 0 draws nothing.
   */
  private int[] flipPhases = { 18, 15, -2, 0 };

  /**
   * Each row holds, for the three slots in turn, an image selector and its y value, then at index
   * 6 the delay in milliseconds before the next row. Selector -1 hides the slot, 5 plays the flip,
   * 3 and 4 draw that logo frame moved to the left or right slot, and any other value draws that
   * frame at its own slot. Example: the first row draws frames 2, 0 and 1 at x 50, 120 and 190,
   * centred at y 137, for 500 ms.
   */
  private int[][] script = { 
    { 2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500 }, 
    { 2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], frameDelay }, 
    { 2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], frameDelay }, 
    { 2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], frameDelay, 2 }, 


    { -1, this.flipPhases[0], -1, this.flipPhases[0], -1, this.flipPhases[0], frameDelay }, 
    { -1, this.flipPhases[0], 5, this.flipPhases[0], -1, this.flipPhases[0], frameDelay }, 
    { -1, this.flipPhases[0], 5, this.flipPhases[1], -1, this.flipPhases[0], frameDelay }, 
    { -1, this.flipPhases[0], 5, this.flipPhases[2], -1, this.flipPhases[0], frameDelay }, 
    { -1, this.flipPhases[0], 5, this.flipPhases[3], -1, this.flipPhases[0], frameDelay }, 
    { -1, this.flipPhases[0], 5, this.flipPhases[0], -1, this.flipPhases[0], frameDelay }, 
    { -1, this.flipPhases[0], 5, this.flipPhases[1], 5, this.flipPhases[0], frameDelay, 1 }, 
    { -1, this.flipPhases[0], 5, this.flipPhases[2], 5, this.flipPhases[1], frameDelay }, 
    { 5, this.flipPhases[0], 5, this.flipPhases[3], 5, this.flipPhases[2], frameDelay }, 
    { 5, this.flipPhases[1], 5, this.flipPhases[0], 5, this.flipPhases[3], frameDelay }, 
    { 5, this.flipPhases[2], 5, this.flipPhases[1], 5, this.flipPhases[0], frameDelay }, 
    { 5, this.flipPhases[3], 5, this.flipPhases[2], 5, this.flipPhases[1], frameDelay }, 
    { 5, this.flipPhases[0], 5, this.flipPhases[3], 5, this.flipPhases[2], frameDelay }, 
    { 5, this.flipPhases[1], 5, this.flipPhases[0], 5, this.flipPhases[3], frameDelay }, 
    { 5, this.flipPhases[2], 2, this.yOffsets[0], 5, this.flipPhases[0], frameDelay }, 
    { 5, this.flipPhases[3], 2, this.yOffsets[1], 5, this.flipPhases[1], frameDelay }, 
    { 5, this.flipPhases[0], 2, this.yOffsets[2], 5, this.flipPhases[2], frameDelay }, 
    { 5, this.flipPhases[1], 2, this.yOffsets[3], 5, this.flipPhases[3], frameDelay }, 
    { 5, this.flipPhases[2], 2, this.yOffsets[4], 5, this.flipPhases[0], frameDelay }, 
    { 5, this.flipPhases[3], 2, this.yOffsets[5], 5, this.flipPhases[1], frameDelay }, 
    { 3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.flipPhases[2], frameDelay }, 
    { 3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.flipPhases[3], frameDelay }, 
    { 3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.flipPhases[0], frameDelay }, 
    { 3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.flipPhases[1], frameDelay }, 
    { 3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.flipPhases[2], frameDelay }, 
    { 3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.flipPhases[3], frameDelay }, 
    { 4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay }, 
    { 4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay }, 
    { 4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay }, 
    { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 } };

  public SplashScreen(MIDlet midlet, TractorCanvas returnScreen)
  {
    setFullScreenMode(true);
    this.midlet = midlet;
    this.returnScreen = returnScreen;

    this.screenWidth = 240;
    this.screenHeight = 320;
    this.width = 240;
    this.height = 320;

    loadImages();

    // The display switches before the thread starts, so the first repaint already targets this
    // canvas.
    Display.getDisplay(this.midlet).setCurrent(this);

    this.thread = new Thread(this);
    this.thread.start();
  }

  public final void keyPressed(int keyCode)
  {
  }
  public final void keyReleased(int keyCode) {
  }

  public final void paint(Graphics g) {
    g.setClip(0, 0, this.width, this.height);

    if (showingLogo)
    {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      g.drawImage(this.logoImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }if (animating)
    {
      // Reached only while animating; once both flags are false, paint does nothing beyond setting
      // the clip.
      g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
      g.setColor(16777215);
      g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
      g.drawImage(this.background, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);


      for (int i = 0; i < 3; i++) {
        if (this.script[frameIndex][i << 1] == -1)
        {
          continue;
        }int x = this.positions[i];
        if (this.script[frameIndex][i << 1] == 3)
          x = this.positions[0];
        else if (this.script[frameIndex][i << 1] == 4) {
          x = this.positions[2];
        }
        // Flip images are placed by a fixed top of 108 or 107 instead of a centred y, and offs
        // shifts the middle and right slots one pixel left.
        if (this.script[frameIndex][i << 1] == 5) {
          int[] offs = { 0, -1, -1 };
          if (this.script[frameIndex][(i << 1) + 1] == this.flipPhases[0])
          {
            g.drawImage(this.logoPart51, x + offs[i], 108, Graphics.TOP | Graphics.HCENTER);
          }
          else if (this.script[frameIndex][(i << 1) + 1] == this.flipPhases[1])
          {
            g.drawImage(this.logoFrames[this.script[frameIndex][(i << 1)]], x, 135, Graphics.HCENTER | Graphics.VCENTER);
          }
          else if (this.script[frameIndex][(i << 1) + 1] == this.flipPhases[2])
          {
            g.drawImage(this.logoPart52, x + offs[i], 107, Graphics.TOP | Graphics.HCENTER);
          }
        }
        else g.drawImage(this.logoFrames[this.script[frameIndex][(i << 1)]], x, this.script[frameIndex][(i << 1) + 1] + 150 - 15, Graphics.HCENTER | Graphics.VCENTER);
      }
    } }

  private synchronized void stopThread()
  {
    if (this.thread != null)
      this.thread = null; 
  }

  public final void run()
  {
    try {
      // serviceRepaints forces the logo onto the screen before the two-second hold starts.
      if (showingLogo) {
        repaint();
        serviceRepaints();
        Thread.sleep(2000L);
        showingLogo = false;
      }

      while (animating) {
        // The player is touched only on the first row; any exception from it is swallowed so the
        // animation still runs.
        if (frameIndex == 0) {
          try {
            if (musicOn)
              this.music.start();
            else {
              this.music.close();
              this.music = null;
            }
          } catch (Exception e) {  } ;
        }

        repaint();
        serviceRepaints();
        Thread.sleep(this.script[frameIndex][6]);
        frameIndex += 1;

        // Pads a frame to at least frameDelay (40 ms) since the previous one; the first frame
        // skips this because lastFrameTime starts at 0.
        if (this.lastFrameTime != 0L) {
          long elapsed = System.currentTimeMillis() - this.lastFrameTime;
          if (elapsed < frameDelay) {
            Thread.sleep(frameDelay - elapsed);
          }
        }
        this.lastFrameTime = System.currentTimeMillis();
        // Clearing the flag ends the while loop and lets control fall through to finally.
        if (frameIndex >= this.script.length)
          animating = false;
      }
    }
    catch (Exception e) {
    }
    finally {
      // finally also runs when an exception such as an interrupted sleep ends the loop, so the
      // hand-off to returnScreen still happens.
      stopThread();
      if (this.returnScreen != null) {
        if (musicOn) {
          this.music.close();
          this.music = null;
        }
        Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
        releaseImages();
      }
    }
  }

  /**
   * A failing load prints a message and stops loading, so every image after it stays null.
   */
  private void loadImages() {
    try {
      this.logoImage = Image.createImage("/logo/gameLogo.png");
      this.background = Image.createImage("/logo/bg.png");
      this.logoFrames = new Image[6];
      for (int i = 0; i < 6; i++) {
        // Loads logo0.png to logo5.png into logoFrames[0..5]; frame 5 is the one the flip shows at
        // phase 15.
        this.logoFrames[i] = Image.createImage(new StringBuffer().append("/logo/logo").append(i).append(".png").toString());
      }

      this.logoPart51 = Image.createImage("/logo/logo51.png");
      this.logoPart52 = Image.createImage("/logo/logo52.png");
    } catch (Exception e) {
      System.out.println("there is a error when init");
    }
  }

  private void releaseImages()
  {
    this.logoImage = null;
    this.background = null;
    this.logoFrames = null;
    this.logoPart51 = null;
    this.logoPart52 = null;
    this.music = null;
  }
}
