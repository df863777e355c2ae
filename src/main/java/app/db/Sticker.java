package app.db;

import java.io.Serializable;

/**
 * Serializable bean for one sticker of a pack: its file name in the pack's folder and its path on
 * the server, each null until set.
 */
public class Sticker implements Serializable {
    /**
     * Both fields stay null until their setters run; StickerAdapter builds the local path from
     * fileName and the download path from filePath.
     */
    String fileName     = null;
    String filePath     = null;

    public Sticker() { }

    /**
     * setStickerId and setStickerAppId store nothing; no caller reads them back.
     */
    public void setStickerId(Integer stickerId) {

    }

    public void setStickerAppId(Integer stickerAppId) {

    }

    public String getFileName() { return fileName; }

    public String getFilePath() { return filePath; }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
