/*
 * Plays looping MIDI resources through MMAPI players, closing the player that currentState names
 * before it opens another. After stop, every play method still closes the current player but then
 * returns. reset clears that flag and sets state -2, and resume clears it and restarts playback
 * according to the last state. Errors from the media API are swallowed, which leaves playback
 * silent.
 */
package Galtenix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer
{
  public final boolean stopped() { return isStopped; }
  private boolean isStopped;

  /**
   * -2 after reset means nothing to close, 1 means currentPlayer and 2 means moviePlayer; the
   * initial 0 makes ClosePlayer do nothing.
   */
  private int currentState;
  private Player moviePlayer;
  private Player currentPlayer;

  /**
   * Stops, closes and nulls only the named player without changing currentState, so a repeated
   * close finds null and returns.
   */
  private void ClosePlayer()
  {
    try
    {
      if (currentState == -2 )
        return;

      if (currentState == 1)
      {
        if (currentPlayer == null) return;
        currentPlayer.stop();
        currentPlayer.close();
        currentPlayer = null;
      }
      else
      {
        if (currentState != 2)
          return;
        if (moviePlayer != null)
        {
          moviePlayer.stop();
          moviePlayer.close();
          moviePlayer = null;
        }
      }
    }
    catch (MediaException e)
    {
    }
  }

  public final void stop()
  {
    isStopped = true;

    ClosePlayer();
  }

  public final void playFirstTheme()
  {
    ClosePlayer();

    if (stopped())
      return;
    try
    {
      InputStream stream = this.getClass().getResourceAsStream("/odd.mid");
      try
      {
        currentPlayer = Manager.createPlayer(stream, "audio/midi");
      }
      catch (MediaException e)
      {
        stream.close();
        return;
      }
      // Loop count -1 repeats the theme until it is closed. currentState becomes 1 only after
      // start succeeds.
      currentPlayer.prefetch();
      currentPlayer.setLoopCount(-1);
      currentPlayer.start();
      currentState = 1;
      stream.close();
    }
    catch (MediaException media)
    {
    }
    catch (IOException io)
    {
    }

  }

  public final void playSecondTheme()
  {
    ClosePlayer();

    if (stopped())
      return;

    try
    {
      InputStream stream = this.getClass().getResourceAsStream("/even.mid");
      try
      {
        currentPlayer = Manager.createPlayer(stream, "audio/midi");
      }
      catch (MediaException e)
      {
        stream.close();
        return;
      }
      currentPlayer.prefetch();
      currentPlayer.setLoopCount(-1);
      currentPlayer.start();
      currentState = 1;
      stream.close();
    }
    catch (MediaException media)
    {

    }
    catch (IOException io)
    {
    }
  }

  public final void playHeadTheme()
  {
    ClosePlayer();

    if (stopped())
      return;
    try
    {
      InputStream stream = this.getClass().getResourceAsStream("/head.mid");
      try
      {
        currentPlayer = Manager.createPlayer(stream, "audio/midi");
      }
      catch (MediaException e)
      {
        stream.close();
        return;
      }
      currentPlayer.prefetch();
      currentPlayer.setLoopCount(-1);
      currentPlayer.start();
      currentState = 1;
      stream.close();
    }
    catch (MediaException media)
    {

    }
    catch (IOException io)
    {
    }
  }

  public final boolean reset()
  {
    isStopped = false;
    currentState = -2;
    return true;
  }

  public final void resume()
  {
    // State 1 restarts the head theme whichever theme was playing last. State 2 reopens the movie
    // resource, and states -2 and 0 play nothing.
    isStopped = false;
    if (currentState == -2)
      return;
    if (currentState == 1)
    {
      playHeadTheme();
      return;
    }
    if (currentState == 2)
    {
      ClosePlayer();

      if ( !stopped() )
      {
        try
        {
          InputStream stream = this.getClass().getResourceAsStream("/movie.mid");
          try
          {
            moviePlayer = Manager.createPlayer(stream, "audio/midi");
          }
          catch (MediaException media)
          {
            return;
          }
          catch (IOException io)
          {
          }
          moviePlayer.setLoopCount(-1);
          moviePlayer.prefetch();
          moviePlayer.start();
          currentState = 2;
        }
        catch (MediaException media)
        {

        }
      }
    }
  }
}
