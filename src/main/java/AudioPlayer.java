import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A class used to wrap an audio player. The main difference with this class is
 * that it only allocates/deallocates audio resources when required.
 */
public final class AudioPlayer implements Runnable
    {
    public String       lastError                     = "";

    /**
     * Path the current player was created from. It is compared with resourcePath to decide whether
     * the player can be reused or must be rebuilt.
     */
    private String      loadedSource                  = "";
    private String      resourcePath                  = "";
    private String      mimeType                      = "audio/x-wav";

    /**
     * Set by prefetch and cleared by run, so it affects only the next worker thread: that thread
     * prepares the player without starting playback.
     */
    private boolean     needsPrefetch                 = false;
    private boolean     gcOnRelease                   = true;

    private Player      player                        = null;
    private Thread      thread                        = null;

    /**
    * Audio Player constructor.
    */
    public AudioPlayer()
        {
        }

    /**
    * Method used to play an audio file asynchronously.
    *
    * @param resource the full path and name of the file to play.
    * @param mimeType the mime type of the file to play.
    *
    * @return true if the file can be played, false if it cannot be played
    */
    public final synchronized boolean playResource(String resource,String mimeType)
        {
        String supportedMimeType=null;

        // A null result means neither the type nor a known variant is listed by the device, so no
        // thread is started.
        if ((supportedMimeType=this.resolveMimeType(mimeType))!=null)
            {
            this.resourcePath=resource;
            this.mimeType=supportedMimeType;
            // This keeps the player when the new path equals loadedSource, so a repeated request
            // reuses the realized player instead of loading it again.
            releasePlayer();
            // A new thread is started for every request. run is synchronized on this object, so
            // its body waits until this method returns, and queued requests run one at a time.
            thread=new Thread(this);
            thread.start();
            return true;
            }
        else
            System.out.println("Unsupported mime-type: "+mimeType);

        return false;
        }

    /**
    * Method called to prefetch an audio file ready for playing later.
    * @param resource the audio resource name to prefetch.
    * @param mimeType the mime type to use.
    */
    public final synchronized boolean prefetch(String resource,String mimeType)
        {
        // The flag is set before playResource so the thread started there sees it.
        this.needsPrefetch=true;
        return(playResource(resource,mimeType));
        }

    /**
    * Thread run method. This is used to actually play the audio.
    */
    public final synchronized void run()
        {
        try
            {
            if (needsPrefetch)
                {
                needsPrefetch=false;
                // Prefetching a path that is already loaded leaves the player untouched.
                if (!resourcePath.equals(loadedSource))
                    {
                    // createPlayer catches its own errors and leaves player null. The next call
                    // then throws and ends up in the catch below.
                    createPlayer();
                    player.realize();
                    player.prefetch();
                    }
                }
            else
                {
                if (resourcePath.equals(loadedSource))
                    player.start(); // Play loaded audio file
                else
                    {
                    // Load new audio file and play it
                    createPlayer();
                    player.realize();
                    player.start();
                    }
                }
            }
        catch (Exception ex)
            {
            loadedSource=""; // Load the resource again on the next request
            // Any failure tears the player down completely. Errors from stop are ignored because
            // the player may never have started.
            if (player!=null)
                {
                try
                    {
                    player.stop();
                    }
                catch (MediaException mex)
                    {}

                player.deallocate();
                player.close();
                player=null;
                if (gcOnRelease) System.gc();
                }
            }
        } // run()

    /**
    * Creates the Player object used to play the audio. This should be
    * called whenever the resource for the player need to be reallocated.
    */
    private void createPlayer()
        {
        try
            {
            player=Manager.createPlayer(getClass().getResourceAsStream(resourcePath),mimeType);
            player.setLoopCount(1);
            // This is recorded only after creation succeeds.
            loadedSource=resourcePath;
            }
        catch (Exception ex)
            {
            if (player!=null)
                {
                try
                    {
                    player.stop();
                    }
                catch (MediaException mex)
                    {}

                player.deallocate();
                player.close();
                player=null;
                if (gcOnRelease) System.gc();
                }
            }
        }

    /**
    * Releases the player used to play audio so that system resources can be
    * freed up. This should only be called if the player is not currently
    * playing anything.
    */
    private void releasePlayer()
        {
        try
            {
            // The player is released only when a different path is requested.
            if (player!=null && !resourcePath.equals(loadedSource))
                {
                try
                    {
                    player.stop();
                    }
                catch (MediaException mex)
                    {}

                player.deallocate();
                player.close();
                player=null;
                if (gcOnRelease) System.gc();
                }
            }
        catch (Exception ex)
            {}
        }

    /**
    * Determines if the specified mime type is supported.
    *
    * @param mimeType the mime type to test.
    * @return the supported/nearest mime type or <b>null</b> if the specified mime type is not supported.
    */
    private String resolveMimeType(String mimeType)
        {
        // The type is normalized so the match ignores case and surrounding spaces. A null type
        // throws NullPointerException here.
        mimeType=mimeType.toLowerCase().trim();

        // Passing null asks for the content types of all protocols.
        String[] types=Manager.getSupportedContentTypes(null);

        // A host that lists no types (MicroEmulator) is handed the type as it is
        if (types.length==0)
            return(mimeType);

        // Try an exact match
        for (int loop=0; loop<types.length; loop++)
            {
            // The device's own spelling is returned, because that is what createPlayer is given.
            if (mimeType.equals(types[loop]))
                return(types[loop]);
            }

        // Try a variant of the mime type
        for (int loop=0; loop<types.length; loop++)
            {
            // This runs only when there is no exact match. The first variant in the device's list
            // wins. For example, " Audio/MPEG" on a device listing audio/mp3 resolves to
            // "audio/mp3".
            if (mimeType.equals("audio/mpeg"))
                {
                if (types[loop].equals("audio/mp3") ||
                    types[loop].equals("audio/mpeg3") ||
                    types[loop].equals("audio/x-mpeg"))
                    return(types[loop]);
                }
            else if (mimeType.equals("audio/x-wav"))
                {
                if (types[loop].equals("audio/wav"))
                    return(types[loop]);
                }
            else if (mimeType.equals("audio/midi"))
                {
                if (types[loop].equals("audio/mid") ||
                    types[loop].equals("audio/x-midi"))
                    return(types[loop]);
                }
            else if (mimeType.equals("audio/amr"))
                {
                if (types[loop].equals("audio/amr-wb"))
                    return(types[loop]);
                }
            else if (mimeType.equals("audio/x-smaf"))
                {
                if (types[loop].equals("audio/mmf") || types[loop].equals("audio/x-mmf"))
                    return(types[loop]);
                }
            }

        return(null);
        }
    }
