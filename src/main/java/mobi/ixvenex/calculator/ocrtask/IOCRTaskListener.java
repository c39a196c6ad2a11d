/*
 * Callback through which OCRTask delivers its one recognised string.
 */
package mobi.ixvenex.calculator.ocrtask;

public interface IOCRTaskListener
{
    /** The recognised text, or "" when nothing could be read. Called on the main thread. */
    void onResult(String result);
}
