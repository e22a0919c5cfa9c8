/*
 * Replacement for the de.vdheide.mp3 tag library, which no registry serves:
 * only what zmp calls, handing the work on to mp3agic.
 */
package de.vdheide.mp3;

/** The text of one tag field. */
public class TagContent {

    private final String textContent;

    TagContent(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }
}
