/*
 * Runs one order request on a worker thread for a MusicOrder. Before and after the blocking fetch
 * it compares the owner's workerThread with its own thread, so a cancelled or replaced request is
 * dropped. A parsed reply that matches a stored purchase is queued straight to downloads; other
 * replies go to handleOrderReply, and one that cannot be parsed sets status -3.
 */
package unnamed;

import java.io.ByteArrayInputStream;

final class OrderFetchTask
  implements Runnable
{
  private final String url;
  private final MusicOrder owner;

  OrderFetchTask(MusicOrder owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }

  public final void run()
  {
    // Captures this worker's own thread. The checks below abandon the result if cancelRequest or a
    // newer request replaced it, even before this worker started.
    Thread thread = Thread.currentThread();
    try
    {
      // a newer request replaced this one
      if (this.owner.workerThread != thread)
        return;
      this.owner.connector.fetchToBuffer(this.url, AppState.fetchMode);
      // The timeout is cancelled once the fetch returns, whatever the outcome.
      this.owner.timeoutTimer.cancel();
      if (this.owner.workerThread != thread)
        return;
      if (this.owner.connector.isReady())
      {
        ByteArrayInputStream stream = new ByteArrayInputStream(this.owner.connector.getData());
        this.owner.connector.clear();
        this.owner.resultBuffer.read(stream);
        this.owner.order = this.owner.resultBuffer.parse();
        stream.close();
        if (this.owner.order == null)
        {
          this.owner.status = -3;
          return;
        }
        try
        {
          DownloadRecord record = new DownloadRecord();
          // The purchase key is the text between "ID=" and "&pack" in the reply URL, such as "123"
          // from "...ID=123&pack=2". If either marker is missing the substring throws, the catch
          // prints it, and the reply goes on to handleOrderReply.
          if (record.load(this.owner.order.url.substring(this.owner.order.url.indexOf("ID=") + 3, this.owner.order.url.indexOf("&pack")), this.owner.order.actionType + ""))
          {
            // A known purchase is queued to downloads instead of showing the order dialog, and the
            // order ends with cancelRequest.
            this.owner.status = -2;
            AppState.repaintNeeded = true;
            DownloadRecord resolved = record.resolved;
            DownloadTask downloadTask = new DownloadTask(resolved.url, resolved.path, true);
            if (NetUtil.enqueueDownload(AppState.downloads, downloadTask))
            {
              this.owner.order = null;
              AppState.dialogs.show(new Dialog("Помощь", new StringBuffer().append("「").append(resolved.name).append("Добавлено в загрузки (купленные мелодии бесплатны для повторного скачивания)").toString(), "Ок", null, 26));
            }
            this.owner.cancelRequest();
            return;
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        MusicOrder.handleOrderReply(this.owner, this.owner.order);
      }
      else
      {
        // Without data only busy is cleared, and no dialog opens.
        this.owner.busy = false;
      }
      this.owner.status = -2;
      AppState.repaintNeeded = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (this.owner.timeoutTimer != null)
        this.owner.timeoutTimer.cancel();
    }
  }
}
