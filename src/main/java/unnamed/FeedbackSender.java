/*
 * Runs on its own thread once the feedback prompt is confirmed. It opens the owner's prepared
 * feedback request, closes the stream unread, and reports the result in a new dialog at step 2, so
 * the next confirm key closes it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class FeedbackSender
  implements Runnable
{
  private final MusicOrder owner;

  FeedbackSender(MusicOrder owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    HttpFetcher fetcher = new HttpFetcher();
    String message;
    try
    {
      InputStream stream;
      // A null stream and an IOException both count as failure, and no response body is ever read.
      if ((stream = fetcher.openStream(this.owner.response.url, null, AppState.fetchMode)) != null)
      {
        stream.close();
        message = "Сообщение успешно отправлено";
      }
      else
      {
        message = "Сообщение не отправлено";
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      message = "Сообщение не отправлено";
    }
    this.owner.dialogBox = new Dialog("- Совет -", message, "Ок", null, 26);
    this.owner.showDialog = true;
    this.owner.dialogBox.offsetY = (Resources.panel.height() - 20);
    this.owner.dialogBox.focusIndex = 1;
    this.owner.step = 2;
    this.owner.processState = -2;
    AppState.repaintNeeded = true;
  }
}
