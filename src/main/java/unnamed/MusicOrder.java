/*
 * Holds the state of one music order or download and drives it from song entry through a server
 * request, a confirm dialog and background tasks. setTrack or parseTitle fills in song and artist,
 * showForm edits them, and startRequest launches an OrderFetchTask with a 30-second timeout; that
 * task calls handleOrderReply, which opens a dialog at step 0. handleKey reads keys by step and
 * starts the worker chosen by the reply's action type. paint draws the edit panel, the dialog or
 * the progress animation from status and processState, fields that worker threads also write
 * directly.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import kg.KuGouPlayer;

public final class MusicOrder
{
  public String songName;
  public String artist;
  /**
   * Read from the playlist only when the track is its current song, and zero otherwise;
   * startRequest passes both to buildUrl.
   */
  private int startTime;
  private int endTime;
  private int fontIndex;
  public boolean downloadMode;
  public boolean orderMode;
  /**
   * True while a payment or order request runs; it hides the edit panel in paint and is cleared by
   * cancelRequest or by the step 2 confirm.
   */
  public boolean busy;
  public boolean showDialog;
  TextField songField;
  TextField artistField;
  /**
   * Static and replaced by showContentBox, so after that call showForm on any instance adds the
   * replaced commands.
   */
  static Command saveCommand = new Command("Сохранить", Command.OK, 0);
  static Command backCommand = new Command("Назад", Command.BACK, 0);
  /**
   * Set to -1 while a worker started from a confirmed dialog runs, so paint shows the processing
   * animation; otherwise -2.
   */
  int processState;
  // -2 idle, -1 fetching order info, -3 fetch failed
  int status;
  /**
   * Selects the handleKey branch: 0 for an order reply dialog, 1 for the feedback prompt, 2 for a
   * closing notice.
   */
  int step;
  /**
   * Copied from a reply with result code "0"; chooses which task the confirm key starts.
   */
  private int actionType;
  Dialog dialogBox;
  private TextBox textBox;
  /**
   * True only after a reply with code "0"; without it the confirm key closes the dialog instead of
   * acting.
   */
  private boolean confirmPending;
  /**
   * Kept in 0..17 by paint; the value divided by two picks one of nine masks.
   */
  private int animFrame;
  ResultBuffer resultBuffer = new ResultBuffer();
  OrderReply order;
  HttpFetcher connector;
  /**
   * Replaced by buildUrl in startRequest and by the reply's URL in handleOrderReply; action 3
   * takes its last four characters as the file extension.
   */
  String url = "http://";
  ResultParser resultParser;
  FetchHandler response;
  /**
   * OrderFetchTask compares its own thread with this field to learn whether it was cancelled or
   * replaced.
   */
  Thread workerThread;
  Timer timeoutTimer;
  private PathBuilder pathBuilder = new PathBuilder();

  public MusicOrder()
  {
    this.fontIndex = 26;
  }

  /**
   * Copies song and artist from a playlist entry and resets timing and dialog state. Exactly one
   * of orderMode or downloadMode ends up true, chosen by ordering. A null song leaves everything
   * unchanged.
   */
  public final void setTrack(SongInfo song, PlaylistStore playlist, boolean ordering)
  {
    if (song == null)
      return;
    String[] parts = SongRepository.splitSong(song, true);
    this.songName = parts[0];
    this.artist = parts[1];
    this.startTime = 0;
    this.endTime = 0;
    if (song.equals(playlist.getCurrentSong()))
    {
      this.startTime = ((int)NetUtil.parseTime(playlist.getStartText()));
      this.endTime = ((int)NetUtil.parseTime(playlist.getEndText()));
    }
    this.status = -2;
    this.showDialog = false;
    if (ordering)
    {
      this.orderMode = true;
      this.downloadMode = false;
    }
    else
    {
      this.orderMode = false;
      this.downloadMode = true;
    }
  }

  /**
   * Splits on the first '-', else the first full-width hyphen, else the first space, so "Artist -
   * Song" gives artist "Artist" and song "Song". A title with none of these becomes the whole
   * song, with an empty artist. Both modes are cleared, so paint shows no edit panel.
   */
  public final void parseTitle(String title)
  {
    if (title == null)
      return;
    int separator = title.indexOf('-');
    if (separator == -1)
      separator = title.indexOf('－');
    if (separator == -1)
      separator = title.indexOf(' ');
    if (separator != -1)
    {
      this.songName = title.substring(separator + 1).trim();
      this.artist = title.substring(0, separator).trim();
    }
    else
    {
      this.songName = title;
      this.artist = "";
    }
    if (this.songName == null)
      this.songName = "";
    if (this.artist == null)
      this.artist = "";
    this.startTime = 0;
    this.endTime = 0;
    this.status = -2;
    this.showDialog = false;
    this.downloadMode = false;
    this.orderMode = false;
  }

  public final void clearState()
  {
    this.orderMode = false;
    this.downloadMode = false;
    AppState.repaintNeeded = true;
  }

  /**
   * When status is -2, draws either the dialog or, for an idle order or download, the song field
   * with a cursor after the text. Then, only while status or processState is -1, draws a panel
   * with a label and eight animated images. When neither is -1, status -3 draws a failure panel
   * instead.
   */
  public final void paint(Graphics graphics, int left, int top, int width, int height)
  {
    if (this.status == -2)
    {
      if (this.showDialog)
      {
        this.dialogBox.draw(graphics, Resources.layout[3], Resources.layout[4], Resources.panel.width(), Resources.panel.height());
      }
      else if ((!this.busy) && ((this.orderMode) || (this.downloadMode)))
      {
        graphics.setColor(16777215);
        graphics.fillRect(0, top, width, 60);
        graphics.setColor(13421772);
        graphics.drawRect(0, top, width, 60);
        // The field is 20 pixels narrower than the panel and centred, so left becomes 10; for
        // width 240 the field is 220 wide.
        int fieldWidth = width - 20;
        top += 5;
        graphics.setFont(Resources.fonts[this.fontIndex]);
        graphics.setColor(0);
        graphics.drawString("Название песни:", 10, top, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(13421772);
        left = (width - fieldWidth) / 2;
        top += 20;
        graphics.fillRect(left, top, fieldWidth, 20);
        graphics.setClip(left, top, fieldWidth, 20);
        left += 2;
        graphics.setColor(0);
        graphics.drawString(this.songName, left, top + 20, Graphics.BOTTOM | Graphics.LEFT);
        int textWidth = Resources.fonts[this.fontIndex].stringWidth(this.songName);
        graphics.drawLine(left + textWidth, top + 3, left + textWidth, top + 20 - 3);
      }
    }
    int panelX = Resources.coords[3];
    int panelY = Resources.coords[4];
    graphics.setFont(Resources.fonts[Resources.layout[0]]);
    int titleOffset;
    // Baseline that centres the font in a 24-pixel bar on narrow screens and a 30-pixel bar
    // otherwise; for font height 16 on a wide screen it is (30 - 16) / 2 + 16 = 23.
    if (AppState.screenWidth < 200)
      titleOffset = (24 - Resources.fontHeights[Resources.layout[0]]) / 2 + Resources.fontHeights[Resources.layout[0]];
    else
      titleOffset = (30 - Resources.fontHeights[Resources.layout[0]]) / 2 + Resources.fontHeights[Resources.layout[0]];
    // Outside a fetch or processing step nothing more is drawn except the failure panel, and the
    // animation restarts from frame 0 next time.
    if ((this.processState != -1) && (this.status != -1))
    {
      if (this.status == -3)
      {
        this.animFrame = 0;
        graphics.setClip(panelX, panelY, Resources.panel.width(), Resources.panel.height());
        NetUtil.drawFrame(Resources.panel, panelX, panelY, graphics);
        graphics.setColor(16777215);
        graphics.drawString("Помощь", AppState.screenWidth / 2, panelY + titleOffset, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("Не удалось получить данные!", AppState.screenWidth / 2, AppState.screenHeight / 2 + Resources.fontHeights[Resources.layout[0]], Graphics.BOTTOM | Graphics.HCENTER);
        return;
      }
      this.animFrame = 0;
      return;
    }
    String str = "";
    if (this.status == -1)
      str = "Получение информации";
    else if (this.processState == -1)
      str = "Обработка";
    graphics.setClip(panelX, panelY, Resources.panel.width(), Resources.panel.height());
    NetUtil.drawFrame(Resources.panel, panelX, panelY, graphics);
    graphics.setColor(16777215);
    graphics.drawString("Помощь", Resources.coords[5], Resources.coords[6], Graphics.BOTTOM | Graphics.HCENTER);
    graphics.drawString(str, AppState.screenWidth / 2, panelY + 60, Graphics.BOTTOM | Graphics.HCENTER);
    int x = 45;
    int offsetY = 90;
    // In screen mode 2 the eight images start at 32 and step 16, ending at 144; otherwise they
    // start at 45 and step 22, ending at 199.
    if (AppState.screenMode == 2)
    {
      x = 32;
      offsetY = 65;
    }
    if (this.animFrame > 17)
      this.animFrame = 0;
    // progress animation: eight digit images picked from the current mask
    for (int k = 0; k < 8; k++)
    {
      // Character k of the current mask, parsed as one digit, indexes digitImages; halving
      // animFrame keeps each mask for two paints.
      graphics.drawImage(AppState.digitImages[Integer.parseInt(AppState.bitMasks[(this.animFrame / 2)].substring(k, k + 1))], x, panelY + offsetY, Graphics.TOP | Graphics.HCENTER);
      if (AppState.screenMode == 2)
        x += 16;
      else
        x += 22;
    }
    this.animFrame += 1;
  }

  /**
   * Each field holds at least 15 characters or the current text length, whichever is larger, so
   * the prefilled text always fits. FormListener handles the save and back commands.
   */
  public final void showForm(Display display, Navigator navigator)
  {
    Form form = null;
    if (this.orderMode)
      form = new Form("Порядок");
    else
      form = new Form("Загрузка мелодии");
    this.songField = new TextField("Песня", this.songName, Math.max(this.songName.length(), 15), TextField.ANY);
    this.artistField = new TextField("Исполнитель", this.artist, Math.max(this.artist.length(), 15), TextField.ANY);
    form.append(this.songField);
    form.append(this.artistField);
    form.addCommand(saveCommand);
    form.addCommand(backCommand);
    form.setCommandListener(new FormListener(this, display, navigator));
    display.setCurrent(form);
  }

  /**
   * Runs on the calling thread and sends the stored key with name, song and artist joined by
   * spaces. A null or blank key skips sending and resets the session. Every path ends in
   * cancelRequest.
   */
  public final void payOrder()
  {
    this.busy = true;
    this.showDialog = false;
    AppState.repaintNeeded = true;
    AuthRequest request = new AuthRequest();
    if ((AppState.paymentInfo != null) && (AppState.paymentInfo.getKey() != null) && (!AppState.paymentInfo.getKey().trim().equals("")))
    {
      request.send(AppState.paymentInfo.getKey(), new StringBuffer().append(AppState.paymentInfo.getName()).append(" ").append(this.songName).append(" ").append(this.artist).toString());
      if (request.isSuccess())
        AppState.dialogs.show(new Dialog("Помощь", "Успешно заказано!", "Ок", null, 26));
      else
        AppState.dialogs.show(new Dialog("Помощь", "Ошибка платежа!", "Ок", null, 26));
    }
    else
    {
      AppState.dialogs.show(new Dialog("Помощь", "Ошибка платежа!", "Ок", null, 26));
      NetUtil.resetSession();
    }
    cancelRequest();
  }

  /**
   * Closes the previous connection or creates the connector, schedules a TimeoutTask for 30
   * seconds, and runs OrderFetchTask on a maximum-priority thread.
   */
  public final void startRequest()
  {
    this.busy = true;
    this.showDialog = false;
    this.url = NetUtil.buildUrl(this.songName, this.startTime, this.endTime);
    AppState.repaintNeeded = true;
    this.status = -1;
    this.order = null;
    if (this.connector != null)
      this.connector.closeConnection();
    else
      this.connector = new HttpFetcher();
    OrderFetchTask fetchTask = new OrderFetchTask(this, this.url);
    this.timeoutTimer = new Timer();
    this.timeoutTimer.schedule(new TimeoutTask(this), 30000L);
    // workerThread must be set before start, because the task's first check compares its own
    // thread with this field and would otherwise drop the request.
    this.workerThread = new Thread(fetchTask);
    this.workerThread.setPriority(Thread.MAX_PRIORITY);
    this.workerThread.start();
  }

  /**
   * Clearing workerThread makes a running OrderFetchTask discard its result at its next check.
   */
  public final void cancelRequest()
  {
    this.orderMode = false;
    this.downloadMode = false;
    this.status = -2;
    this.processState = -2;
    this.showDialog = false;
    this.busy = false;
    if (this.timeoutTimer != null)
    {
      this.timeoutTimer.cancel();
      this.timeoutTimer = null;
    }
    if (this.connector != null)
      this.connector.closeConnection();
    this.workerThread = null;
    this.status = -2;
    this.processState = -2;
  }

  /**
   * Acts only while a dialog is shown. Keys -6 and -5 confirm and -7 goes back, with the meaning
   * set by step; keys -1 and -2 then scroll the dialog in every step.
   */
  public final void handleKey(int key)
  {
    if (this.showDialog)
    {
      switch (this.step)
      {
      case 0:
        if (key == -7)
        {
          cancelRequest();
          this.showDialog = false;
          this.orderMode = false;
          this.downloadMode = false;
          AppState.repaintNeeded = true;
        }
        else if ((key == -6) || (key == -5))
        {
          if (this.confirmPending)
          {
            this.confirmPending = false;
            // confirmPending is already cleared, so after the offline notice the next confirm
            // closes the dialog.
            if (AppState.downloads.isOffline())
            {
              AppState.dialogs.show(Dialogs.DOWNLOADS_OFF);
            }
            else
            {
              switch (this.actionType)
              {
              // Actions 0 to 2 set processState to -1 and force an immediate repaint, so the
              // processing animation shows before the worker thread starts.
              case 0:
                this.showDialog = false;
                this.processState = -1;
                AppState.repaintNeeded = true;
                KuGouPlayer.mainCanvas.repaint();
                KuGouPlayer.mainCanvas.serviceRepaints();
                new Thread(new TrackFetchTask(this)).start();
                break;
              case 1:
                this.showDialog = false;
                this.processState = -1;
                AppState.repaintNeeded = true;
                KuGouPlayer.mainCanvas.repaint();
                KuGouPlayer.mainCanvas.serviceRepaints();
                String filePath = new StringBuffer().append(AppState.baseDir).append(AppState.musicDir).append(fileName(this.order.songTitle)).append(".mp3").toString();
                new Thread(new DownloadJob(this, filePath)).start();
                break;
              case 2:
                this.showDialog = false;
                this.processState = -1;
                AppState.repaintNeeded = true;
                KuGouPlayer.mainCanvas.repaint();
                KuGouPlayer.mainCanvas.serviceRepaints();
                new Thread(new PlaylistFetchTask(this)).start();
                break;
              case 3:
                this.showDialog = false;
                // The extension is the URL's last four characters, for example ".mp3" from a URL
                // ending in "song.mp3"; it is passed to buildPath and also appended after its
                // result.
                String extension = this.url.substring(this.url.length() - 4);
                String title = this.order.songTitle;
                String target = new StringBuffer().append(AppState.baseDir).append(AppState.musicDir).append(PathBuilder.buildPath(new StringBuffer().append("file:///").append(AppState.baseDir).append(AppState.musicDir).toString(), fileName(title), extension)).append(extension).toString();
                DownloadTask downloadTask = new DownloadTask(this.url, target, true);
                // The added-to-downloads notice appears only if the task was queued.
                if (NetUtil.enqueueDownload(AppState.downloads, downloadTask))
                  AppState.dialogs.show(new Dialog("Помощь", new StringBuffer().append("Музыка").append(title).append("Добавлено в список загрузок").toString(), "Ок", null, 26));
                this.step = 2;
                // The notice is the global dialog, so the order ends here and the list takes keys
                // again.
                cancelRequest();
              }
            }
          }
          else
          {
            cancelRequest();
            this.showDialog = false;
            this.orderMode = false;
            this.downloadMode = false;
            AppState.repaintNeeded = true;
          }
        }
        break;
      case 1:
        // Shows the processing animation and sends the feedback on a FeedbackSender thread, which
        // later sets step 2.
        if ((key == -6) || (key == -5))
        {
          this.processState = -1;
          this.showDialog = false;
          AppState.repaintNeeded = true;
          KuGouPlayer.mainCanvas.repaint();
          KuGouPlayer.mainCanvas.serviceRepaints();
          new Thread(new FeedbackSender(this)).start();
        }
        else if (key == -7)
        {
          this.showDialog = false;
          this.orderMode = false;
          this.downloadMode = false;
          AppState.repaintNeeded = true;
        }
        break;
      case 2:
        if ((key == -6) || (key == -5))
        {
          this.showDialog = false;
          this.busy = false;
          this.orderMode = false;
          this.downloadMode = false;
          AppState.repaintNeeded = true;
        }
        break;
      }
      if (key == -1)
        this.dialogBox.scrollUp();
      else if (key == -2)
        this.dialogBox.scrollDown();
    }
  }

  /**
   * Replaces both kinds of slash with '_', so "a/b" becomes "a_b" and adds no directory level;
   * null is returned as is.
   */
  private static String fileName(String name)
  {
    if (name == null)
      return name;
    return name.replace('/', '_').replace('\\', '_');
  }

  public final boolean isReady()
  {
    return (this.status != -1) && (this.processState != -1);
  }

  /**
   * Shows the reply content read-only and replaces both static commands. order must already be
   * set, and CommandHandler receives the request.
   */
  public final void showContentBox(AuthRequest request)
  {
    backCommand = new Command("Отмена", Command.BACK, 0);
    saveCommand = new Command("Порядок", Command.OK, 0);
    // The content is shown read-only, in a box of at least 100 characters that holds all of it.
    this.textBox = new TextBox("Содержание:", this.order.content, Math.max(this.order.content.length(), 100), TextField.UNEDITABLE);
    this.textBox.addCommand(backCommand);
    this.textBox.addCommand(saveCommand);
    this.textBox.setCommandListener(new CommandHandler(this, request));
    KuGouPlayer.display.setCurrent(this.textBox);
  }

  /**
   * A null reply changes nothing. Code "0" lists song, artist and price, stores the action type
   * and URL, and enables confirm. "999999" opens the payload URL through the platform or shows the
   * error, and an unavailable connection leaves the message empty. "900001", "900002" and "102"
   * show the server's message, and any other code shows a come-back-later text. Every dialog opens
   * at step 0 with a back button.
   */
  static void handleOrderReply(MusicOrder owner, OrderReply reply)
  {
    owner.confirmPending = false;
    if (reply != null)
    {
      String title = "";
      StringBuffer message = new StringBuffer();
      String button = "Ок";
      if (reply.resultCode.equals("0"))
      {
        title = "- Заказ мелодии -";
        owner.actionType = reply.actionType;
        owner.url = reply.url;
        if (reply.prefix != null)
          message.append(new StringBuffer().append(reply.prefix).append("\n").toString());
        message.append("Песня:\n");
        message.append(reply.songTitle);
        message.append("\nИсполнитель:\n");
        message.append(reply.artistName);
        message.append("\nЦена($):\n");
        message.append(reply.price);
        button = "Порядок";
        owner.confirmPending = true;
      }
      else if (reply.resultCode.equals("999999"))
      {
        try
        {
          if (reply.payload != null)
            NetUtil.openUrl(reply.payload, KuGouPlayer.midlet);
          else if (reply.errorMessage != null)
            message.append(reply.errorMessage);
        }
        catch (ConnectionNotFoundException e)
        {
        }
        button = "Ок";
      }
      else if (reply.resultCode.equals("900001"))
      {
        message.append(reply.errorMessage);
        button = "Ок";
      }
      else if (reply.resultCode.equals("900002"))
      {
        message.append(reply.errorMessage);
        button = "Ок";
      }
      else if (reply.resultCode.equals("102"))
      {
        message.append(reply.errorMessage);
        button = "Ок";
      }
      else
      {
        message.append("Зайдите позже");
        button = "Ок";
      }
      owner.dialogBox = new Dialog(title, message.toString(), button, "Назад", 26);
      owner.showDialog = true;
      owner.step = 0;
    }
  }

  /**
   * Opens the feedback prompt (step 1) for a text; confirming sends it to the order server.
   */
  public final void askFeedback(String text)
  {
    // The text is URL-encoded into a feedback query on the server address, and nothing is sent
    // until the prompt is confirmed. Status -2 makes paint draw this dialog.
    this.response = new FetchHandler(null, AppState.serverUrl + "feedback?text=" + NetUtil.encode(text));
    this.dialogBox = new Dialog("- Совет -", "Отправить отзыв?\n" + text, "Ок", "Назад", 26);
    this.status = -2;
    this.step = 1;
    this.showDialog = true;
    AppState.repaintNeeded = true;
  }

  // Static accessors let the worker tasks reach the private state.
  static OrderReply getOrder(MusicOrder m)
  {
    return m.order;
  }

  static void setOrder(MusicOrder m, OrderReply order)
  {
    m.order = order;
  }

  static FetchHandler getResponse(MusicOrder m)
  {
    return m.response;
  }

  static void setResponse(MusicOrder m, FetchHandler response)
  {
    m.response = response;
  }

  static ResultParser getResultParser(MusicOrder m)
  {
    return m.resultParser;
  }

  static void setResultParser(MusicOrder m, ResultParser parser)
  {
    m.resultParser = parser;
  }

  static String getUrl(MusicOrder m)
  {
    return m.url;
  }

  static void setStep(MusicOrder m, int step)
  {
    m.step = step;
  }

  static void resetProcessState(MusicOrder m, int state)
  {
    m.processState = state;
  }

  static void setDialogBox(MusicOrder m, Dialog dialog)
  {
    m.dialogBox = dialog;
  }

  static Command getBackCommand()
  {
    return backCommand;
  }

  static Command getSaveCommand()
  {
    return saveCommand;
  }
}
