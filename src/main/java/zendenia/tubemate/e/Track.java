/*
 * Holds one caption track's attributes as parsed by TranscriptFetcher, plus an index that tells
 * apart tracks sharing a language code.
 */
package zendenia.tubemate.e;

public final class Track
{
    public String id;
    public String name;
    public String langCode;
    public String langOriginal;
    public String langTranslated;
    public boolean asr;
    public int index = 0;

    final TranscriptFetcher owner;

    public Track(TranscriptFetcher owner)
    {
        super();
        this.owner = owner;
    }
}
