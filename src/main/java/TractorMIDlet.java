import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TractorMIDlet extends MIDlet
{
  public static TractorMIDlet instance = null;
  
  private TractorCanvas state = null;
  private SplashScreen gameScreen;
  private Display display = null;
  public static boolean isfirststart = true; 
  public TractorMIDlet() {
    instance = this;
    state = new TractorCanvas();
    
    gameScreen = new SplashScreen(this, state);
	display = Display.getDisplay(this);
    display.setCurrent(gameScreen);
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
