/*
 * Immutable pair of a file path and the message explaining why its generation failed.
 */
package com.talrifen.build;

public class GenerateFailItem {
    String file;
    String message;

    public GenerateFailItem(String file, String message) {
        this.file = file;
        this.message = message;
    }

    public String getFilePath() {
        return file;
    }

    public String getFailMessage() {
        return message;
    }
}
