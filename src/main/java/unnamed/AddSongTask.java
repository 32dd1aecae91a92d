/*
 * Adds one song path to the playlist store of the library reached through a song list screen. It
 * marks the app busy while the add runs, then refreshes that library's current list and shows a
 * success or failure message.
 */
package unnamed;

final class AddSongTask implements Runnable {

    private final String songName;
    private final SongListScreen owner;

    AddSongTask(SongListScreen owner, String songName) {
        this.owner = owner;
        this.songName = songName;
    }

    @Override
    public void run() {
        try {
            AppState.busyState = 3;
            MusicLibrary.playlistStoreOf(SongListScreen.libraryOf(owner)).addPath(songName);

            AppState.busyState = 0;
            // The list is refreshed only after busyState is back at 0, on either path, so the
            // redraw shows the store as the add attempt left it.
            SongListScreen.libraryOf(owner).refreshList(MusicLibrary.currentListOf(SongListScreen.libraryOf(owner)));
            NetUtil.showMessage("Успешно добавлено!", 40);
        } catch (Exception exception) {
            exception.printStackTrace();
            AppState.busyState = 0;
            SongListScreen.libraryOf(owner).refreshList(MusicLibrary.currentListOf(SongListScreen.libraryOf(owner)));
            NetUtil.showMessage("Не удалось добавить!", 40);
        }
    }
}
