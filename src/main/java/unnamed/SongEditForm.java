/*
 * Builds and reads back a tag editing form for one song, and loadSong must run before saveSong.
 * loadSong clears the form and creates editable title, artist, album and year fields and a genre
 * popup from the info. It then appends read-only rows for audio details, duration, size and path,
 * plus the save and back commands. saveSong copies the edited values into a SongInfo and writes
 * them through the repository. The commands are static so a listener can match a received command
 * against them by identity.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SongEditForm {
    private Form form;
    /**
     * Shared by every form instance; listeners compare the incoming command with == against these.
     */
    public static Command saveCommand;
    public static Command backCommand;
    /**
     * Set by loadSong and read back by saveSong.
     */
    private TextField titleField, artistField, albumField, yearField;
    private ChoiceGroup genreChoice;
    static {
        saveCommand = new Command("Сохранить?", Command.OK, 0);
        backCommand = new Command("Назад", Command.BACK, 0);
    }
    public SongEditForm(String title, CommandListener listener) {
        this.form = new Form(title);
        form.setCommandListener(listener);
    }
    public final void loadSong(SongInfo info) {
        // A null info leaves the form's previous items and commands as they were.
        if (info == null) {
            return;
        }
        // Removes earlier items so loading another song does not append a second set of rows.
        form.deleteAll();
        // Each field is built in its own try so one failing value does not stop the remaining
        // fields from being added. The text fields hold at least 50 characters, or the whole tag.
        try {
            titleField = new TextField("Название:", info.getTitle(), Math.max(info.getTitle().length(), 50), TextField.ANY);
            form.append(titleField);
        } catch (Exception exception) {
        }
        try {
            artistField = new TextField("Исполнитель:", info.getArtist(), Math.max(info.getArtist().length(), 50), TextField.ANY);
            form.append(artistField);
        } catch (Exception exception) {
        }
        try {
            albumField = new TextField("Альбом:", info.getAlbum(), Math.max(info.getAlbum().length(), 50), TextField.ANY);
            form.append(albumField);
        } catch (Exception exception) {
        }
        try {
            // The year field is capped at 15 characters; a longer year makes the TextField
            // constructor throw, and the year row is then skipped.
            yearField = new TextField("Год:", info.getYear(), 15, TextField.ANY);
            form.append(yearField);
        } catch (Exception exception) {
        }
        try {
            genreChoice = new ChoiceGroup("Жанр:", 
                    ChoiceGroup.POPUP, GenreList.names, null);
            // Searches from the last genre name down and selects the first match found. With no
            // match, the popup keeps the ChoiceGroup's default selection.
            int i = GenreList.names.length - 1;
            while (true) {
                if (i < 0) {
                    break;
                }
                if (GenreList.names[i].equals(info.getGenre())) {
                    genreChoice.setSelectedIndex(i, true);
                    break;
                }
                --i;
            }
            form.append(genreChoice);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Bitrate, sample rate and channel rows appear only for mp3, wma and wav. A value of -1 or
        // null marks an unknown value and skips its row; for example, a bitrate of 192 with VBR
        // shows "192kbps(VBR)".
        if (info.getFormat().equals("mp3") || info.getFormat().equals("wma") || 
                info.getFormat().equals("wav")) {
            if (info.getBitrate() != -1) {
                // These rows are read-only, and saveSong never reads them.
                form.append(new TextField("Качество:", 
                        new StringBuffer().append(info.getBitrate()).append("kbps").append(info.isVbr() ? "(VBR)" : 
                                "").toString(), 15, TextField.UNEDITABLE));
            }
            if (info.getSampleRate() != -1) {
                form.append(new TextField("Частота:", 
                        new StringBuffer().append(info.getSampleRate()).append("Hz").toString(), 
                        15, TextField.UNEDITABLE));
            }
            if (info.getChannelMode() != null) {
                form.append(new TextField("Канал:", info.getChannelMode(), 15, TextField.UNEDITABLE));
            }
        }
        if (info.getFormat().equals("mp3")) {
            form.append(new TextField("Издание:", 
                    info.isOriginal() ? "Да" : "Нет", 15, TextField.UNEDITABLE));
            form.append(new TextField("CopyRight:", info.isCopyright() ? 
                    "Да" : "Нет", 15, TextField.UNEDITABLE));
        } else if (info.getFormat().equals("wma")) {
            if (info.getWmVersion() != null) {
                form.append(new TextField("WM версия:", 
                        new StringBuffer().append("").append(info.getWmVersion()).toString(), 15, 
                        TextField.UNEDITABLE));
            }
        }
        // The time and size rows are appended for every format.
        form.append(new TextField("Время:", 
                new StringBuffer().append("").append(NetUtil.formatTime(info.getDuration(), 1)).
                toString(), 15, TextField.UNEDITABLE));
        form.append(new TextField("Размер (bytes):", 
                new StringBuffer().append("").append(info.getFileSize()).toString(), 
                30, TextField.UNEDITABLE));
        if (info.getPath() != null) {
            // The field's maximum size equals the path length, so the whole path fits.
            form.append(new TextField("Путь:", info.getPath(), 
                    info.getPath().length(), TextField.UNEDITABLE));
        }
        form.addCommand(saveCommand);
        form.addCommand(backCommand);
    }
    public final void show(Display display) {
        display.setCurrent(form);
    }
    public final boolean saveSong(SongInfo info) {
        // Reads the fields built by the last loadSong into info. The genre is stored by name,
        // through the selected index into GenreList.names.
        info.setTitle(titleField.getString());
        info.setArtist(artistField.getString());
        info.setAlbum(albumField.getString());
        info.setYear(yearField.getString());
        info.setGenre(GenreList.names[genreChoice.getSelectedIndex()]);
        // Returns the boolean result of saveTags unchanged; the caller uses it to pick its
        // message.
        return SongRepository.saveTags(info, false, true);
    }
}
