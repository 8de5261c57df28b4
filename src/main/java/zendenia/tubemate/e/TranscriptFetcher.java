/*
 * Downloads a video's caption track list and caption text as XML over HTTP, and writes them into
 * one SAMI subtitle file. writeSubtitles first fills the shared tracks list through fetchTrackList
 * and moves the preferred non-ASR track to the front. It then hands the list to writeSamiFile,
 * which fetches each track's text and writes one style class per track and a pair of SYNC lines
 * per caption. Both fetch paths go through fetchXml, which returns null on failure so callers skip
 * that data instead of throwing. Tracks that repeat a language code get numbered indices, so each
 * track keeps a distinct style class.
 */
package zendenia.tubemate.e;

import zendenia.tubemate.AppSettings;
import zendenia.util.AppUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TranscriptFetcher
{
    // region Fields

    public static boolean skipAsr = true;

    /**
     * A null value makes both fetchTrackList and writeSamiFile give up before any request is made.
     */
    private String      videoId;
    protected ArrayList pendingTracks    = new ArrayList();
    /**
     * Filled by fetchTrackList in the order of the list response, then reordered by writeSubtitles
     * before writeSamiFile reads it.
     */
    protected ArrayList<Track> tracks    = new ArrayList<Track>();

    // endregion

    // region Constructor

    public TranscriptFetcher(String videoId)
    {
        this.videoId = videoId;
    }

    // endregion

    // #############################################################################################

    // region Public

    public final boolean writeSubtitles(String lang, String filePath, String listUrl)
    {
        // The return value is ignored; this method relies on fetchTrackList filling the tracks
        // field.
        this.fetchTrackList(listUrl);

        // Only the first two characters are matched, so a code such as "pt-BR" is looked up as
        // "pt".
        if (lang.length() > 2)
            lang = lang.substring(0, 2);

        // There are at most two passes: the requested language, then "en". For example, with "ko"
        // and only non-ASR "en" tracks, the first pass finds nothing and lang becomes "en". The
        // second pass then moves the first English track to the front. If neither pass matches,
        // the list is written in its fetched order.
        for (;;)
        {
            boolean proceed = false;

            for (Track e : tracks)
                if (e.langCode.equals(lang) && !e.asr)
                {
                    // The break right after this move ends the for-each, so the loop never
                    // continues over the list it has just changed.
                    tracks.remove(e);
                    tracks.add(0, e);
                    proceed = true;
                    break;
                }

            if (proceed || "en".equals(lang))
                break;
            else
                lang = "en";
        }

        // Every fetched track is written, not just the chosen one; the chosen one only comes first
        // in both the style and body sections.
        return writeSamiFile(listUrl, tracks, filePath);
    }

    // endregion

    // #############################################################################################

    // region Private

    private boolean writeSamiFile(String listUrl, ArrayList<Track> tracks, String filePath)
    {
        // An empty track list yields false without creating the file.
        if (videoId == null || tracks == null || tracks.size() == 0 || filePath == null)
            return false;

        PrintWriter printer = null;
        boolean written = false;

        try
        {
            // FileWriter truncates any existing file at this path.
            printer = new PrintWriter(new FileWriter(filePath));

            // The title is the text between the last '/' and the last '.', so "/sdcard/clip.smi"
            // gives "clip". A path without a '.' after the last '/' makes substring throw, and the
            // file then holds only the closing tags and false is returned.
            String title = filePath.substring(
                filePath.lastIndexOf('/')+1, filePath.lastIndexOf('.'));

            printer.println(String.format("<sami>\n<head>\n<Title>%s</Title>", title));
            printer.println("<style type='text/css'><!--");

            // A style class name is the language code, followed by the index when the index is
            // non-zero. For example, langCode "en", index 1, langTranslated "English" and name
            // "CC" print ".en1 { Name:English(CC); lang:en; SAMIType:CC; }".
            for (Track track : tracks)
                printer.println(String.format(
                    ".%s { Name:%s%s; lang:%s; SAMIType:CC; }",
                    track.index == 0 ? track.langCode
                        : new StringBuilder(String.valueOf(track.langCode)).append(track.index).toString(),
                    track.langTranslated,
                    track.name == null || track.name.length() == 0
                        ? "" : String.format("(%s)", track.name),
                    track.langCode));

            printer.println("--></style>\n</head>\n<body>");

            for (Track track : tracks)
            {
                // The request URL starts with listUrl itself; videoId is only checked for null. ts
                // carries the current time, so every request URL differs.
                String url = String.format(
                    "%s&format=1&kind=%s&lang=%s&name=%s&ts=%d&type=track",
                    listUrl,
                    track.asr ? "asr" : "",
                    track.langCode,
                    track.name != null ? URLEncoder.encode(track.name, AppSettings.textEncoding) : "",
                    System.currentTimeMillis());

                Document doc = fetchXml(url);

                // A track whose download or parse fails keeps its style class in the head but adds
                // no SYNC lines to the body.
                if (doc == null)
                    continue;

                NodeList transcript_list = doc.getElementsByTagName("transcript");

                if (transcript_list == null)
                    continue;

                // Only the first transcript element is read.
                Element el = (Element)transcript_list.item(0);

                if (el == null)
                    continue;

                NodeList text_list = el.getElementsByTagName("text");

                if (text_list == null)
                    continue;

                for (int i = 0; i < text_list.getLength(); i++)
                {
                    Node node = text_list.item(i);

                    if (node == null)
                        continue;

                    NamedNodeMap attrs = node.getAttributes();

                    if (attrs == null)
                        continue;

                    // Times arrive as seconds in float form: start "1.5" and dur "2.25" give 1500
                    // and 3750 ms. A missing or unparsable attribute counts as -1.
                    long startMill = getTimeAttribute(attrs, "start");
                    long endMill = startMill + getTimeAttribute(attrs, "dur");

                    printer.println(String.format(
                        "<SYNC Start=%d><P class='%s'>%s",
                            startMill,
                            track.index == 0 ? track.langCode
                                : new StringBuilder(String.valueOf(track.langCode)).append(track.index).toString(),
                            node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : ""));

                    // A second SYNC at the end time with &nbsp; clears the caption until the next
                    // start.
                    printer.println(String.format(
                        "<SYNC Start=%d><P class='%s'>&nbsp;",
                            endMill,
                            track.index == 0 ? track.langCode
                                : new StringBuilder(String.valueOf(track.langCode)).append(track.index).toString()));
                }

                System.gc();
            }
            // Set only after every track has been processed. An exception in the loop jumps past
            // this line, and the catch below discards it.
            written = true;
        }
        catch (Exception e) { }
        finally
        {
            // The closing tags are written even after a failure, and checkError folds any write
            // error into the result.
            try { printer.write("</body>\n</sami>"); printer.close(); written &= !printer.checkError(); }
            catch (Exception e) { }
        }

        // Reported as not written when writing stopped part way
        return written;
    }

    /**
     * Converts an attribute holding seconds into whole milliseconds, truncating toward zero.
     * Returns -1 when the attribute is absent or is not a number.
     */
    private static long getTimeAttribute(NamedNodeMap attrs, String name)
    {
        long lTime = -1;
        Node node = attrs.getNamedItem(name);

        if (node != null)
            try { lTime = (long)(Float.parseFloat(node.getNodeValue()) * 1000); }
            catch (Exception e) { }

        return lTime;
    }

    /**
     * Parses the list response into Track objects appended to tracks and returns tracks. Returns
     * null when videoId is null, and leaves tracks unchanged when the response is missing or has
     * no transcript_list element.
     */
    private ArrayList<Track> fetchTrackList(String listUrl)
    {
        final HashMap indices = new HashMap();

        try
        {
            if (videoId == null)
                return null;

            // The ts parameter carries the current time, so each list request URL differs.
            String url = String.format(
                "%s&asrs=1&fmts=1&tlangs=1&ts=%d&type=list",
                listUrl, System.currentTimeMillis());

            Document doc = fetchXml(url);

            if (doc == null)
                return tracks;

            NodeList transcript_list = doc.getElementsByTagName("transcript_list");

            if (transcript_list == null)
                return tracks;

            Element el = (Element)transcript_list.item(0);

            if (el == null)
                return tracks;

            NodeList track_list = el.getElementsByTagName("track");

            if (track_list == null)
                return tracks;

            for (int i = 0, len = track_list.getLength(); i < len; i++)
            {
                Node node = track_list.item(i);

                if (node == null)
                    continue;

                Track track = new Track(this);

                NamedNodeMap attrs = node.getAttributes();

                // A node without attributes is skipped before it is added.
                if (attrs == null)
                    continue;

                Node attr;

                attr = attrs.getNamedItem("id");

                if (attr != null)
                    track.id = attr.getNodeValue();

                attr = attrs.getNamedItem("name");
                // The name is never null after this line. A missing name becomes an empty string,
                // which writeSamiFile turns into no suffix in the style name and an empty name
                // parameter.
                track.name = attr != null ? attr.getNodeValue() : "";

                attr = attrs.getNamedItem("lang_code");

                if (attr != null)
                    track.langCode = attr.getNodeValue();

                attr = attrs.getNamedItem("lang_original");

                if (attr != null)
                    track.langOriginal = attr.getNodeValue();

                attr = attrs.getNamedItem("lang_translated");

                if (attr != null)
                    track.langTranslated = attr.getNodeValue();

                attr = attrs.getNamedItem("kind");

                track.asr = attr != null && "asr".equals(attr.getNodeValue());

                if (skipAsr && track.asr)
                    continue;

                // indices maps each language code to the last index it has given. The first track
                // of a code gets 0 and later ones count up, so three "en" tracks get 0, 1 and 2,
                // which become the classes en, en1 and en2. ASR tracks skipped above are not
                // counted.
                Integer index = (Integer)indices.get(track.langCode);

                if (index != null)
                    indices.put(track.langCode, track.index = index + 1);
                else
                    indices.put(track.langCode, 0);

                tracks.add(track);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            indices.clear();
        }

        return tracks;
    }

    /**
     * Performs one GET with a new client and parses the body as XML only when the status is 200.
     * Any other status, or any exception, returns null; IOExceptions are dropped silently and all
     * other exceptions are logged. The client's connection manager is shut down on every path.
     */
    private static Document fetchXml(String url)
    {
        Document doc = null;

        HttpClient client = new DefaultHttpClient();

        try
        {
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);

            if (response.getStatusLine().getStatusCode() == 200)
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                // Do not resolve external entities and limit entity expansion where the parser lets us
                setParserFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
                setParserFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
                setParserFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
                setParserFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                // Parsers that do not support this setting throw, and that is ignored so parsing
                // still proceeds.
                try { factory.setXIncludeAware(false); }
                catch (Exception e) { }

                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(response.getEntity().getContent());
            }
        }
        catch (IOException e) { }
        catch (Exception e) { AppUtils.logError(e); }
        finally { client.getConnectionManager().shutdown(); }

        return doc;
    }

    /**
     * A parser that does not recognise a feature throws. The exception is ignored so the remaining
     * settings are still applied.
     */
    private static void setParserFeature(DocumentBuilderFactory factory, String feature, boolean value)
    {
        try { factory.setFeature(feature, value); }
        catch (Exception e) { }
    }

    // endregion
}
