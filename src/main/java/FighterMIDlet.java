/*
 * Shows the game canvas on first start and forwards pauses to it; exit() ends the application
 * through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FighterMIDlet extends MIDlet {

    public FighterMIDlet() 
	{
		canvas = new FighterCanvas(this);
        instance = this;
    }


	static FighterMIDlet instance;
    FighterCanvas canvas;


    public void startApp()
	{		
		// The static flag stops a resume from calling setCurrent again.
		if( !started )
		{
            Display.getDisplay(this).setCurrent(canvas);
            
			started = true;
		}
	}


    public void pauseApp() 
	{
		if( started ) canvas.hideNotify();
	}


     public void destroyApp( boolean unconditional )
	{
    }


    public void exit()
	{
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
	
	static boolean started = false;
}
