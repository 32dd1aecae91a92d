/*
 * Adds one song path to the library's playlist store on a background runnable, then refreshes the
 * library's current list and shows a success or failure message.
 */
package unnamed;

final class AddSongDirectTask implements Runnable {

    private final String songName;
    private final MusicLibrary owner;

    AddSongDirectTask(MusicLibrary owner, String songName) {
        this.owner = owner;
        this.songName = songName;
    }

    @Override
    public void run() {
        try {
            // busyState 3 is set before the store call and reset to 0 on both the success and the
            // exception path, so a failing add does not leave the app marked busy.
            AppState.busyState = 3;
            MusicLibrary.playlistStoreOf(this.owner).addPath(songName);
            AppState.busyState = 0;
            this.owner.refreshList(MusicLibrary.currentListOf(this.owner));
            NetUtil.showMessage("Успешно добавлено!", 40);
        } catch (Exception exception) {
            exception.printStackTrace();
            AppState.busyState = 0;
            this.owner.refreshList(MusicLibrary.currentListOf(this.owner));
            NetUtil.showMessage("Не удалось добавить!", 40);
        }
    }
}
