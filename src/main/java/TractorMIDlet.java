/*
 * Creates the game canvas and the splash screen, which takes the display, animates, then hands it
 * to the canvas; startApp and pauseApp do nothing, and exitMidlet destroys the MIDlet and clears
 * the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TractorMIDlet extends MIDlet
{
  public static TractorMIDlet instance = null;
  
  private TractorCanvas tractorCanvas = null;
  private SplashScreen splashScreen;
  private Display display = null;
  public static boolean isfirststart = true; 
  public TractorMIDlet() {
    instance = this;
    tractorCanvas = new TractorCanvas();
    
    splashScreen = new SplashScreen(this, tractorCanvas);
	display = Display.getDisplay(this);
    display.setCurrent(splashScreen);
  }
    protected void startApp() {
        
    }
    protected void pauseApp() {
    	
    }
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
	public void exitMidlet() {
		destroyApp(true);
		notifyDestroyed();
		instance = null;
	}
}
