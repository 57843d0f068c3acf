/*
 * Plays looped MIDI background tracks from bundled resources and short tones for game events.
 * playTrack creates, realizes and starts a player kept in one static field that release closes,
 * while each effect calls playTone directly, ignoring failures.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class MusicPlayer
{
	public MusicPlayer( MIDlet midlet )
	{
	}

	public Player createPlayer( String data, String type ) throws Exception
	{			      
		Player player = null;
		try 
		{
	        player = Manager.createPlayer( getClass().getResourceAsStream(data), type );
			
			player.realize();
			return player; 
		}
        catch (Exception ex) 
		{			
			ex.printStackTrace();		
			// On failure the caller gets null instead of an exception.
			if( player != null ) player.close();
			return null;
        }							 
	}
	
	public void startPlayer( Player p )
	{
		try 
		{
		    p.start();
		} catch (Exception ex) {}
	}
			
    public void playTrack( int index, int count )
	{
		try
		{
			// MIDI tracks are stored as numbered resources with a .png name
			player = createPlayer( "/" + (17 + index) + ".png", "audio/midi" );

			// With index 0 the resource is /17.png; in MMAPI a count of -1 loops without end.
			player.setLoopCount(count);
			
			startPlayer(player);
		}
		catch( Exception e ) {}
	}

    public void release()
	{
		try
		{
			player.close();
		}
		catch( Exception e ) {}
	}

     public void tryInit(){}

    public void playBlockSound(){ playEffect( 67, 120 ); }
	
    public void playMenuSound(){ playEffect( 84, 60 ); }
	
    public void playHitSound(){ playEffect( 52, 120 ); }

    public void playAttackSound(){ playEffect( 72, 80 ); }

    public void playSpecialSound(){ playEffect( 79, 200 ); }

    public void playFallSound(){ playEffect( 40, 160 ); }

	// Each effect is one short tone; with no tone device it plays nothing.
	private void playEffect( int note, int duration )
	{
		try
		{
			// Arguments are MIDI note, milliseconds and volume on a 0 to 100 scale.
			Manager.playTone( note, duration, 80 );
		} catch (Exception ex) {}
	}

    public void onNew(){ }


    public void onPause(){ 
	}

    public void onShutdown(){ }
	
	static Player player;
}
