package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import kg.KuGouPlayer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import server.Billing;

public class OrderTest {
    static MusicOrder order;

    @BeforeClass
    public static void startApp() throws Exception {
        start();
        order = KuGouPlayer.order;
    }

    @After
    public void reset() {
        // Some tests point the app at other servers. Without this, the tests after them would
        // order from those servers.
        AppState.serverUrl = server.base();
        AppState.paymentInfo = null;
        AppState.dialogs.current = null;
        Billing.setPaid(false);
        order.cancelRequest();
    }

    /** Orders a typed "artist-song" title in download mode and waits for the reply. */
    static void request(String title) throws Exception {
        menu(2);
        TextBox input = shown(TextBox.class);
        input.setString("Tester-" + title);
        command(input, MusicLibrary.okCommand);
        Form form = shown(Form.class);
        assertEquals(title, order.songField.getString());
        command(form, MusicOrder.getSaveCommand());
        until(() -> order.isReady());
    }

    /** Picks a job on the listed song, then saves its form. */
    static void listedSong(int job) throws Exception {
        menu(job);
        // Key -5 is pressed after the job is picked, and a Form is expected next. Its save command
        // then sends the order.
        key(-5);
        command(shown(Form.class), MusicOrder.getSaveCommand());
    }

    @Test
    public void catalogSongShowsTheOrderDialogAndBackClosesIt() throws Exception {
        request("Track");
        assertTrue(order.showDialog);
        String text = order.dialogBox.message;
        assertTrue(text, text.contains("Track") && text.contains("Tester") && text.contains("0.99"));
        key(-7);
        assertFalse(order.showDialog);
        assertFalse(order.busy);
    }

    @Test
    public void otherReplyCodesShowTheirMessage() throws Exception {
        request("Nothing");
        assertEquals("Песня не найдена: Nothing", order.dialogBox.message);
        key(-7);
        request("Later");
        assertEquals("Зайдите позже", order.dialogBox.message);
    }

    @Test
    public void serverWithNoWholeAnswerBringsThePanelBack() throws Exception {
        // Three servers give no usable answer: a closed port, a 302 redirect with an empty body,
        // and a 200 whose Content-Length of 300 is larger than the body sent. For each, the order
        // must end idle and in download mode, with no dialog.
        String[] servers = {deadServer(),
                rawServer("HTTP/1.0 302 Found\r\nLocation: BASEorder\r\nContent-Length: 0\r\n\r\n"),
                rawServer("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 300\r\n\r\n"
                        + "resultCode=0\nactionType=3\nsongTitle=Track\n")};
        for (String server : servers) {
            AppState.serverUrl = server;
            listedSong(1);
            until(() -> order.isReady());
            assertFalse(server, order.busy);
            assertTrue(order.downloadMode);
            assertFalse(order.showDialog);
            key(-7);
        }
    }

    @Test
    public void replyThatIsNoReplyFails() throws Exception {
        // With this base URL, the test expects status -3 and no parsed order. Once key -7 closes,
        // the status must be -2.
        AppState.serverUrl = server.base() + "info?";
        request("Track");
        assertEquals(-3, order.status);
        assertNull(order.order);
        key(-7);
        assertEquals(-2, order.status);
    }

    @Test
    public void paymentNeedsAKeyAndThePaidAnswer() throws Exception {
        AppState.paymentInfo = new PaymentInfo(" ", "Me");
        listedSong(0);
        assertEquals("Ошибка платежа!", AppState.dialogs.current.message);
        assertNull(AppState.paymentInfo);
        key(-5);

        AppState.paymentInfo = new PaymentInfo("key1", "Me");
        listedSong(0);
        assertEquals("Ошибка платежа!", AppState.dialogs.current.message);
        assertTrue(Billing.lastRequest.contains("key=key1"));
        key(-5);

        Billing.setPaid(true);
        listedSong(0);
        assertEquals("Успешно заказано!", AppState.dialogs.current.message);
        assertFalse(order.busy);
    }
}
