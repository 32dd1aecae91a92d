/*
 * Drives the order confirmation flow end to end through the Host helpers: tests request catalog
 * songs, press key -5, and check dialog text, the files written under the card's music folder and
 * what the server recorded. The application starts once for the whole class and shares one
 * MusicOrder with OrderTest. After each test the server URL, the open dialog, the offline flag and
 * the billing state are reset and the order is cancelled, so no test sees another's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;
import static unnamed.OrderTest.request;

import java.io.File;

import javax.microedition.lcdui.TextBox;

import kg.KuGouPlayer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import server.Billing;

public class ConfirmTest {
    static MusicOrder order;
    static final String ADDED = "Орден был добавлен в список загрузки.";

    @BeforeClass
    public static void startApp() throws Exception {
        start();
        // The same order is handed to OrderTest so its request helper acts on this instance.
        order = OrderTest.order = KuGouPlayer.order;
    }

    @After
    public void reset() {
        AppState.serverUrl = server.base();
        AppState.dialogs.current = null;
        AppState.downloads.offline = false;
        Billing.setPaid(false);
        order.cancelRequest();
    }

    /** Orders a catalog song and confirms the order dialog; the final notice. */
    static String confirm(String title) throws Exception {
        // The first key opens the order dialog; the wait ends when the order is ready and a notice
        // is up, either the order's own dialog or a global one, and the second key dismisses it.
        request(title);
        key(-5);
        until(() -> order.isReady() && (order.showDialog || AppState.dialogs.current != null));
        String text = order.showDialog ? order.dialogBox.message : AppState.dialogs.current.message;
        key(-5);
        return text;
    }

    /** Waits for a downloaded file and checks that it holds the served song. */
    static void downloaded(String name) throws Exception {
        File file = new File(card, "music/" + name);
        // The file counts as done at 8 * 417 + 128 = 3464 bytes, the served song's size; deleting
        // it keeps a later wait from passing on an old copy.
        until(() -> file.length() == 8 * 417 + 128);
        assertTrue(file.delete());
    }

    @Test
    public void eachActionTypeDownloadsTheSong() throws Exception {
        assertEquals(ADDED, confirm("Free"));
        downloaded("Free.mp3");
        assertEquals(ADDED, confirm("List"));
        downloaded("list.mp3");
        assertTrue(server.playlistAdds().contains("105"));
        assertEquals("МузыкаDirectДобавлено в список загрузок", confirm("Direct"));
        assertFalse(order.busy);
        downloaded("Direct.mp3");
        // Free.mp3 was deleted after its wait, so finding it again means its download ran a second
        // time.
        assertFalse("a download ran twice", new File(card, "music/Free.mp3").exists());
    }

    @Test
    public void boughtSongIsDownloadedAgainForFree() throws Exception {
        assertEquals(ADDED, confirm("Track"));
        downloaded("track.mp3");
        // A bought song asked for again gets a notice that bought songs are free, no order dialog,
        // and is downloaded again.
        request("Track");
        until(() -> AppState.dialogs.current != null);
        assertTrue(AppState.dialogs.current.message.contains("купленные мелодии бесплатны"));
        assertFalse(order.showDialog);
        downloaded("track.mp3");

        // With downloads off, the repeat request finishes without any dialog.
        AppState.downloads.offline = true;
        AppState.dialogs.current = null;
        request("Track");
        until(() -> !order.busy);
        assertNull(AppState.dialogs.current);
    }

    @Test
    public void paidDownloadNeedsBilling() throws Exception {
        assertEquals("Не удалось!", confirm("Paid"));
        request("Content");
        key(-5);
        TextBox box = shown(TextBox.class);
        assertEquals("Описание песни. ".repeat(7).trim(), box.getString());
        // Saving the content text box goes on to the order, which fails while billing is unpaid.
        command(box, MusicOrder.getSaveCommand());
        until(() -> order.showDialog);
        assertEquals("Не удалось!", order.dialogBox.message);
        key(-5);

        Billing.setPaid(true);
        assertEquals(ADDED, confirm("Paid"));
        downloaded("paid.mp3");
    }

    @Test
    public void offlineShowsTheNotice() throws Exception {
        AppState.downloads.offline = true;
        request("Direct");
        key(-5);
        assertEquals("Загрузки отключены в настройках.", AppState.dialogs.current.message);
    }

    @Test
    public void failedAnswersEndInFailure() throws Exception {
        request("Track");
        // The fetch tasks run on the test thread, so the failure dialog is set when run returns:
        // first for an unknown ID, then for a server that does not answer.
        order.url = server.base() + "track?ID=999&packid=1";
        new TrackFetchTask(order).run();
        assertEquals("Не удалось!", order.dialogBox.message);
        order.url = deadServer() + "track?ID=101&packid=1";
        new PlaylistFetchTask(order).run();
        assertEquals("Не удалось!", order.dialogBox.message);
    }

    @Test
    public void feedbackIsSentOnlyWhenTheServerAnswers() throws Exception {
        // The feedback must carry the selected song's title followed by " - Tester"; step 2 marks
        // that sending finished.
        String song = KuGouPlayer.library.selectedSong().title + " - Tester";
        menu(6);
        key(-5);
        until(() -> order.step == 2);
        assertEquals("Сообщение успешно отправлено", order.dialogBox.message);
        assertTrue(server.feedback().contains(song));
        key(-5);

        // With the server unreachable, the same steps end in the not-sent message.
        AppState.serverUrl = deadServer();
        menu(6);
        key(-5);
        until(() -> order.step == 2);
        assertEquals("Сообщение не отправлено", order.dialogBox.message);
    }
}
