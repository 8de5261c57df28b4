/*
 * Downloads HTTP resources to files, either over one connection that resumes from a byte offset
 * after failures, or split into byte ranges that RangeWorker threads fetch in parallel and that
 * are then appended into the target file. connect opens the connection, follows up to five
 * redirects, records cookies and sets totalLength from resumeOffset plus the content length.
 * splitRanges, both download methods and the workers depend on that value, so connect runs before
 * them. Request headers, cookies, the static proxy and the speed limit are shared by the main
 * connection and every worker. Status codes and progress go to an optional DownloaderListener,
 * whose shouldContinue answer stops transfers.
 */
package zendenia.download;

import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import zendenia.util.AppUtils;
import zendenia.util.CompatUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * 분할 다운로드 라이브러리.
 */
public final class Downloader {

    /** 최대 재시도 횟수 */
    public static int maxRetries = 10;

    /** 진행률 폴링 주기 (ms). 이 간격으로 listener.onProgress 가 호출된다. */
    public static int progressIntervalMs = 1000;

    /** 다운로드 / merge 의 read/write 버퍼 크기 (bytes) */
    public static int bufferSize = 8192;

    /** 다운로드 속도 제한 (500ms 당 bytes, 0 = 제한 없음). setSpeedLimit() 로 설정. */
    private static int speedLimit = 1310720;

    /** 진행률 통보 / yield 간격 (ms) */
    public static int timeoutMs = 1000;

    /** 파일 병합 중 진행률을 통보한 뒤 쉬는 시간 (ms) */
    public static int pauseMs = 200;
    /** create(int) 에서 사용할 기본 User-Agent 값 */
    public static String defaultUserAgent = null;

    /** HTTP proxy (null 이면 직접 연결). */
    static Proxy proxy = null;

    /** proxy 를 해제한다 (setProxy 으로 지정한 후 제거하고 싶을 때). */
    public static void clearProxy() { proxy = null; }
    /** HTTP proxy 지정 */
    public static void setProxy(String host, int port) {
        // The field is static, so from now on connect and every RangeWorker open their connections
        // through this proxy.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    /** 다운로드 속도 제한을 지정. 지정한 값 × 65536 bytes 를 500ms 당 제한으로 쓴다. */
    public static void setSpeedLimit(int kb) {
        // Worked example: kb 20 gives 20*1024=20480, /8=2560, *1024=2621440, /2=1310720, which is
        // the default value. A value of 0 turns limiting off. downloadInParts divides the limit
        // evenly between the parts.
        speedLimit = kb * 1024 / 8 * 1024 / 2;
    }

    private static String cachedUrl = null;
    private static String cachedBody = null;

    /** 다운로드 진행 상황을 통보받을 listener */
    private DownloaderListener listener;

    /** 실제 HTTP 연결 */
    private URL url;
    /**
     * connect replaces this on each call and on each redirect. openReader, storeCookies and
     * disconnect act on whichever connection was opened last.
     */
    private HttpURLConnection connection;
    /** HTTPS 연결에 쓰는 hostname 검증기 */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /** 직전 연결의 추정 전체 길이 (total length). resume 시 contentLength + resumeOffset. */
    private long totalLength;
    /**
     * This is -1 when the server gave no length or gave a length of 0. In that case totalLength
     * becomes resumeOffset - 1.
     */
    private long contentLength;
    private String contentEncoding;

    /** range 간격 배수 (splitRanges 에서 사용) */
    public int partCount = 1;
    /** range 정보 ([시작, 현재, 끝]) */
    private long[][] ranges;
    /** 요청 header. null 이면 header 를 설정하지 않는다. */
    private Properties requestHeaders;
    /** HTTP 응답 코드 */
    public int responseCode;
    /** resume 시작 offset (없으면 0). contentLength 와 더해 totalLength. */
    private long resumeOffset;
    /** 쿠키 (name → value) */
    HashMap cookies = new HashMap();

    /** 빈 request header 로 생성 */
    public Downloader() { this.requestHeaders = new Properties(); this.listener = null; }
    /** 받은 Properties 로 request header 구성 */
    private Downloader(Properties headers) { this.requestHeaders = headers; this.listener = null; }

    /** 진행 상황 listener 등록 */
    public final void setListener(DownloaderListener listener) {
        this.listener = listener;
    }

    /** range 정보 분할. range 1개마다 기 다운로드 된 크기를 미리 계산해서 넣어 둠. */
    private void splitRanges(File[] files) throws IOException {
        // files must hold at least one entry, because the block size divides by their count.
        int cnt = files.length;
        ranges = new long[cnt][];
        for (int i = 0; i < cnt; i++) {
            ranges[i] = new long[3];
        }

        // Worked example: totalLength 1000 and 3 files give block 333. With partCount 1 the ranges
        // end at 332, 665 and 999, so the last range takes the remainder of the division.
        long block = this.totalLength / cnt;
        long offset = 0;

        final int mergeIndex = cnt - 1;
        for (int i = 0; i < cnt; i++) {
            // A part file's current length counts as bytes already received, and ranges[i][1] is
            // set to the range start plus that length; this is how a split download resumes.
            long lengthDone = files[i].length();
            // The last part may be longer than block, so its length is checked against everything
            // left after offset rather than against block.
            if (i == mergeIndex) {
                if (lengthDone > this.totalLength - offset) {
                    // wrong file (length 초과). 삭제하고 다시 만든다.
                    files[i].delete();
                    zendenia.file.FileUtils.createFile(files[i].getPath());
                    lengthDone = 0;
                }
                ranges[i][2] = this.totalLength - 1;
            }
            else {
                if (lengthDone > block) {
                    // wrong file (length > block). fix length to 0.
                    files[i].delete();
                    files[i].createNewFile();
                    lengthDone = 0;
                }
                ranges[i][2] = offset + block - 1;
            }
            ranges[i][0] = offset;
            ranges[i][1] = offset + lengthDone;
            // offset advances by block * partCount, so with the default partCount of 1 the ranges
            // are contiguous.
            offset += block * partCount;
        }
    }

    private void connect(String link, int redirectCount) throws IOException, HttpException {
        // Each pass opens a fresh connection. A 301, 302 or 303 response with a Location header
        // restarts the loop with that URL while redirectCount is below 5. Any other non-2xx code
        // throws HttpException.
        while (true) {

            HttpURLConnection.setFollowRedirects(true);

            this.url = new URL(link);

            // The scheme check is a case-sensitive prefix test. Both branches use the shared proxy
            // when one is set.
            if (link.startsWith("https")) {
                if (proxy != null) {
                    this.connection = (HttpsURLConnection)url.openConnection(proxy);
                }
                else {
                    this.connection = (HttpsURLConnection)url.openConnection();
                }
                ((HttpsURLConnection)connection).setHostnameVerifier(hostnameVerifier);
            }
            else {
                if (proxy != null) {
                    this.connection = (HttpURLConnection)url.openConnection(proxy);
                }
                else {
                    this.connection = (HttpURLConnection)url.openConnection();
                }
            }
            if (connection == null) {
                throw new ConnectException(link);
            }
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            // Passing -1 means no explicit range, so any Range entry stored by setResumeOffset is
            // sent as it is.
            applyHeaders(connection, -1, -1);
            waitForResponse(connection);
            responseCode = connection.getResponseCode();
            // On success the connection stays open, so openReader or a worker can read its body
            // afterwards.
            if (responseCode >= 200 && responseCode < 300) {
                storeCookies();
                this.contentEncoding = connection.getHeaderField("Content-Encoding");
                this.contentLength = connection.getContentLength();
                // The int getter gives -1 for an absent or unparsable length, so the raw header is
                // parsed as a long as a fallback.
                if (this.contentLength == -1) {
                    String s = connection.getHeaderField("Content-Length");
                    if (s != null) {
                        this.contentLength = Long.parseLong(s);
                    }
                }
                // A zero length is treated as unknown, the same as a missing one.
                if (this.contentLength == 0) {
                    this.contentLength = -1;
                }
                // Worked example: resumeOffset 500 and a content length of 1500 give totalLength
                // 2000, the full file size when the server honoured the stored Range header.
                this.totalLength = resumeOffset + contentLength;
                if (listener != null) listener.onTotalLength(this.totalLength);
                break;
            }
            else if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER) && redirectCount < 5) {
                String targetUrl = connection.getHeaderField("Location");
                if (targetUrl != null) {
                    link = targetUrl;
                }
                else {
                    throw new HttpException(responseCode);
                }
                // Cookies set by the redirecting response are kept, so the next request carries
                // them.
                storeCookies();
                connection.disconnect();
                ++redirectCount;
            }
            else {
                throw new HttpException(responseCode);
            }
        }
    }

    /**
     * getResponseCode returns -1 when the response is not valid HTTP. This method polls it up to
     * four more times at 2.5 s intervals, which adds at most 10 s. The caller reads the final code
     * again itself.
     */
    private static void waitForResponse(HttpURLConnection connection) throws IOException {
        final int attemptWaitTime = 2500;
        final int maxAttempts = 4;
        int ret = connection.getResponseCode();
        if (ret == -1) {
            for (int i = 0; i < maxAttempts; ++i) {
                try { Thread.sleep(attemptWaitTime); } catch (InterruptedException e) {}
                ret = connection.getResponseCode();
                if (ret != -1) break;
            }
        }
    }

    /**
     * 쿠키를 설정한다. ex) 
     * </br>
     * <br> downloader.setCookies(Downloader.fetchWebCookies(url));
     * @param cookies	name=value; name=value .... 형식의 문자열
     */
    public final void setCookies(String cookies) {
		// The call replaces the current cookie set instead of merging into it.
		this.cookies.clear();
        // ';' and space each act as a delimiter on their own, so a value containing a space is
        // split into separate tokens. An empty string yields no cookies.
        StringTokenizer cookie = new StringTokenizer(cookies, "; ");
        while (cookie.hasMoreTokens()) {
            addCookie(cookie.nextToken());
        }
    }
    private void addCookie(String nameValue) {
        // The split is at the first '=', so a value may itself contain '='. A token without '=' is
        // stored with an empty value, and a repeated name overwrites the earlier value.
        int pos = nameValue.indexOf('=');
        if (pos == -1) {
            this.cookies.put(nameValue, "");
        }
        else {
            String name = nameValue.substring(0, pos);
            String value = nameValue.substring(pos + 1, nameValue.length());
            this.cookies.put(name, value);
        }
    }
    /**
     * 쿠키 문자열을 얻는다.
     * @return	name=value; name=value ... 형식의 문자열
     */
    public final String getCookieHeader() {
        // Entries come out in HashMap iteration order and are joined with "; " between them, with
        // no separator after the last. An empty map gives an empty string.
        StringBuffer buf = new StringBuffer();
        int count = this.cookies.size();
        int consider = count - 1;
        String[] keys = new String[count];
        this.cookies.keySet().toArray(keys);
        for (int i = 0; i < count; ++i) {
            String name = keys[i];
            buf.append(name).append('=').append((String)this.cookies.get(name));
            if (i != consider) {
                buf.append("; ");
            }
        }
        return buf.toString();
    }
    private void storeCookies() {
        // The header list is looked up by the lower-case key. A null list means no cookies were
        // found under that key.
        List cookies = (List)connection.getHeaderFields().get("set-cookie");
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); ++i) {
                String nameValue = (String)cookies.get(i);
                // Attributes such as path or expiry after the first ';' are dropped, leaving only
                // name=value for addCookie.
                int pos = nameValue.indexOf(';');
                if (pos != -1) {
                    nameValue = nameValue.substring(0, pos);
                }
                addCookie(nameValue);
            }
        }
        else {
            return;
        }
    }
    /**
     * from and to are -1 for a plain request. Otherwise any stored Range entry is skipped and
     * replaced by bytes=from-to. Entries with an empty key or an empty value are never sent. The
     * Range header is added only inside the requestHeaders check, while cookies are added even
     * when requestHeaders is null.
     */
    private void applyHeaders(HttpURLConnection connection, long from, long to) {
        if (requestHeaders != null) {
            Enumeration keys = requestHeaders.propertyNames();
            String key, value;
            while (keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                value = requestHeaders.getProperty(key);
                if (key != null && key.length() != 0 && value != null && value.length() != 0 && (!"Range".equals(key) || from == -1)) {
                    connection.setRequestProperty(key, value);
                }
            }
            // Set Range header
            if (from != -1) connection.setRequestProperty("Range", "bytes=" + from + "-" + to);
        }
        // Set Cookies
        if (cookies.size() != 0) connection.setRequestProperty("Cookie", getCookieHeader());
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }


    /**
     * 다운로드 받을 URL 을 실행하고 그 페이지에 있는 특정 값들을 높은 효율로 찾아서 배열로 리턴한다.
     * @param url		다운로드 받을 URL
     * @param starts	시작 키워드 배열
     * @param ends		끝 키워드 배열
     * @return	매개변수로 받은 키워드 배열에는 '시작 키워드'와 '끝 키워드'가 있었으므로 리턴 배열에는 그 사이에 있는 값들이 리턴됨
     * @throws IOException
     */
    public final String[] extractValues(String url, String[] starts, String[] ends) throws IOException, HttpException {
        // starts and ends are paired by index, so ends needs at least as many entries as starts.
        // An entry stays null when its start keyword never appears.
        String[] values = new String[starts.length];
        int[] remains = new int[starts.length];
        int length = 0;
        // remains[i] stays 1 until both keywords of pair i have been found on one line. The sum of
        // remains reaching 0 ends the search.
        for (int i = 0; i < remains.length; ++i) remains[i] = 1;
        int sum = 0;
        BufferedReader r = null;
        char[] data = null;
        try {
            connect(url, 0);
            r = openReader();
            do {
                String line = r.readLine();
                if (line == null) break; // end of file

                length += line.length();
                /* Find data by keywords */
                for (int i = 0; i < starts.length; i++) {
                    if (remains[i] == 0) continue;
                    // Only the first occurrence on a line is used.
                    int x1 = line.indexOf(starts[i]);
                    if (x1 != -1) {
                        values[i] = line.substring(x1 + starts[i].length());
                        values[i] = values[i].replace("\\u0026", "&").replace("\\\"", "'");
                        // When the end keyword is not on the same line, values[i] keeps the rest
                        // of that line and the search goes on. A later line containing the start
                        // keyword then overwrites it.
                        int x2 = values[i].indexOf(ends[i]);
                        if (x2 != -1) {
                            values[i] = values[i].substring(0, x2);
                            remains[i] = 0;
                        }
                    }
                }
                sum = 0;
                for (int i = 0; i < remains.length; i++) sum += remains[i];
                if (sum == 0) {
                    /* 모두 찾았으면 나머지는 읽어서 버린다 */
                    data = new char[bufferSize];
                    // The remaining body is read and discarded before the reader is closed.
                    while (r.read(data) != -1) {}
                    break;
                }

                // After every 40000 characters read, a garbage collection is requested and the
                // counter resets.
                if (length > 40000) {
                    System.gc();
                    length = 0;
                }
            }
            while (true);
        }
        finally {
            // The reader and the connection are closed in one step, and any error from closing is
            // swallowed.
            try { if (r != null) r.close(); this.disconnect(); } catch (Exception e) { }
        }
        return values;
    }

    /**
     * 주어진 URL 을 실행한 결과 페이지를 얻는다.
     * @param url URL
     * @return 결과 페이지의 내용
     */
    public final String fetch(String url) throws IOException, HttpException {
        // This delegates to readText, which connects, reads the whole body and disconnects.
        return readText(url);
    }

    private BufferedReader openReader() throws IOException {
        // Only an exact "gzip" Content-Encoding is unwrapped. In both cases the text is decoded as
        // UTF-8.
        if (contentEncoding != null && contentEncoding.equals("gzip")) {
            return new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()), "UTF8"));
        }
        else {
            return new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF8"));
        }
    }

    private String readText(String url) throws IOException, HttpException {
        StringBuilder buf = new StringBuilder();
        BufferedReader r = null;
        try {
            connect(url, 0);
            r = openReader();
            String s;
            do {
                s = r.readLine();
                if (s != null) {
                    // readLine strips line terminators, so in the result every line, including the
                    // last, ends with a single '\n'.
                    buf = buf.append(s).append('\n');
                }
                else break; // for end of data
            }
            while (true);

            /* reading 100% notification */
            if (listener != null) listener.onProgress(buf.length(), null);
        }
        finally {
            try { if (r != null) r.close(); this.disconnect(); } catch (Exception e) {}
        }
        return buf.toString();
    }

    /**
     * 분할 다운로드. parts 가 2 이상이면 여러 개의 파일로 나눠서 다운로드 받고, 모두 받고 난 뒤 그 부분 파일들을 하나로 합친다.
     * @param urlString 다운로드를 받을 URL
     * @param f 다운로드 받을 파일
     * @param parts 나눌 개수 (이미 부분 파일이 있으면 그 개수를 쓴다)
     */
    public final void downloadInParts(String urlString, File f, int parts) throws Exception {
        // Status values sent by this method are 1 before connecting, 2 once the workers start, 10
        // with a "prg" percent while merging, and 4 when merging ends.
        if (this.listener != null) listener.onStatus(1, null);

        try {
            // connect sets totalLength, which splitRanges needs. An HttpException closes the
            // connection before it is rethrown.
            connect(urlString, 0);
        }
        catch (HttpException e) {
            disconnect();
            throw e;
        }

        // Part files live in a .temp directory beside f and are named <name>_<i>.tmp, with i
        // counting from 1.
        String path = f.getParent() + "/.temp";
        String fileName = f.getName();

        int existParts = 1;
        // Only consecutive part files are counted, starting from _1. Example: _1.tmp and _2.tmp
        // present and _3.tmp absent give existParts 3, which then overrides parts so a resumed
        // download keeps its earlier split.
        for (int i = 1; i < 100; ++i) {
            File partFile = new File(path + '/' + fileName + "_" + i + ".tmp");
            if (partFile.exists()) {
                ++existParts;
            }
            else break;
        }
        if (existParts != 1) parts = existParts;

        // create files with suffix.
        File[] files = new File[parts];

        files[0] = f; // 첫번째는 기존 저장을 원하는 파일을 쓴다.
        for (int i = 1; i < parts; i++) {
            files[i] = zendenia.file.FileUtils.createFile(path + '/' + fileName + "_" + i + ".tmp");
        }

        // splitRanges reads each part's length to find what is already downloaded. The arrays it
        // builds are passed to the workers by reference, so ranges holds their live positions when
        // it is reported to the listener.
        splitRanges(files);

        // check all
        if (AppUtils.debugEnabled) {
            for (int i = 0; i < parts; i++) {
                Log.i(AppUtils.logTag, "range[" + i + "]:" + ranges[i][0] + ", " + ranges[i][1] + ", " + ranges[i][2]);
            }
        }
        RangeWorker[] workers = new RangeWorker[parts];
        // sum becomes the number of bytes already present across all parts. When it equals
        // totalLength, no worker is started and the code goes straight to merging.
        long sum = 0;
        for (int i = 0; i < parts; i++) {
            sum += ranges[i][1] - ranges[i][0];
        }

        if (sum != this.totalLength) {
            /* 아직 받을 부분이 남아 있으면 스레드별로 나눠 받는다. */
            int speedLimitPerPart = speedLimit / parts;
            // The open connection can serve part 0 only when its body starts where f already ends,
            // that is when resumeOffset equals ranges[0][1]. Otherwise it is closed and part 0
            // sends its own range request.
            if (this.resumeOffset != ranges[0][1]) {
                if (connection != null) connection.disconnect();
                workers[0] = new RangeWorker(this, 0, ranges[0], urlString, files[0], listener, speedLimitPerPart);
            }
            else {
                // f.length() != 0 decides whether this worker appends to f or writes it from the
                // start.
                workers[0] = new RangeWorker(this, ranges[0], connection, f, f.length() != 0, listener, speedLimitPerPart);
            }
            new Thread(workers[0]).start();
            for (int i = 1; i < parts; i++) {
                workers[i] = new RangeWorker(this, i, ranges[i], urlString, files[i], listener, speedLimitPerPart);
                new Thread(workers[i]).start();
            }
            if (this.listener != null) listener.onStatus(2, null);

            /* progressIntervalMs 마다 전체 진행률을 계산해서 알려준다. */
            while (sum < this.totalLength) {
                Thread.sleep(progressIntervalMs);
                // change completed state.
                sum = 0;
                for (int i = 0; i < parts; i++) {
                    // A failed worker (-1) makes every other worker stop (-2), and its error is
                    // rethrown on this thread.
                    if (workers[i].state == -1) {
                        for (int k = 0; k < parts; k++) {
                            if (k != i) workers[k].state = -2; // request stop.
                        }
                        if (workers[i].error != null) {
                            throw workers[i].error;
                        }
                    }
                    // bytesDone is volatile, so this thread sees each worker's latest count.
                    sum += workers[i].bytesDone;
                }
                // Without a listener, the loop ends only when all bytes have arrived. A listener
                // returning false from shouldContinue ends it early, leaving sum short so that no
                // merge happens.
                if (this.listener != null) {
                    listener.onProgress(sum, ranges);
                    if (this.listener.shouldContinue()) continue;
                    else break;
                }
            }
        }

        // merge
        if (sum == this.totalLength) {
            // wait until all workers finish.
            {
                // This waits at most about 10 s for every started worker to reach state 4. Workers
                // left null because nothing needed downloading are skipped.
                final int num_wait = 10;
                for (int i = 0; i < num_wait; i++) {
                    boolean ready = true;
                    for (int k = 0; k < parts; k++) {
                        if (workers[k] != null && workers[k].state != 4) {
                            ready = false;
                            break;
                        }
                    }
                    if (ready) break;
                    else {
                        try { Thread.sleep(1000); } catch (Exception e) {}
                    }
                }
            }

            Bundle info = new Bundle();
            if (this.listener != null) {
                info.putInt("prg", 0);
                listener.onStatus(10, info);
            }
            BufferedOutputStream o = null;
            try {
                // files[0] is opened in append mode, so parts 1 to n-1 are written after its bytes
                // in index order, which matches the order of the ranges.
                o = new BufferedOutputStream(new FileOutputStream(files[0], true));
                byte[] data;
                BufferedInputStream in;
                // 부분 파일을 files[0] 뒤에 이어 붙인다.
                sum = files[0].length();
                int j, n = files.length;

                // Before each part is merged, sum is the length of files[0] plus the bytes copied
                // so far, and it drives the percentage.
                for (j = 1; j < n; j++) {
                    /* 합치기 전에 남은 용량을 점검한다. */
                    StatFs stat = new StatFs(f.getParent());
                    // Free space is measured again before every part. From API 18 the
                    // long-returning StatFs getters are called reflectively; before that the int
                    // getters are multiplied as doubles.
                    double sdAvailSize;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        long blocks = (Long)CompatUtils.invokeNoArgs(stat, "getAvailableBlocksLong");
                        long blockSize = (Long)CompatUtils.invokeNoArgs(stat, "getBlockSizeLong");
                        sdAvailSize = blockSize * blocks;
                    }
                    else {
                        sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
                    }
                    // 남은 용량이 부분 파일 크기의 두 배보다 작으면 에러.
                    if (sdAvailSize < files[j].length() * 2) {
                        throw new IOException("No space left on device");
                    }

                    if (listener != null) {
                        // Worked example: sum 500 of totalLength 2000 reports "prg" 25.
                        info.putInt("prg", (int)(sum * 100 / this.totalLength));
                        listener.onStatus(10, info);
                    }
                    in = null;
                    try {
                        in = new BufferedInputStream(new FileInputStream(files[j]));
                        data = new byte[bufferSize];
                        int read;
                        // While copying, progress is reported and the thread sleeps pauseMs once
                        // per timeoutMs of elapsed time.
                        long readTime = System.currentTimeMillis() + timeoutMs;
                        do {
                            read = in.read(data);
                            if (read != -1) {
                                o.write(data, 0, read);
                                sum += read;
                                if (readTime < System.currentTimeMillis()) {
                                    if (listener != null) {
                                        info.putInt("prg", (int)(sum * 100 / this.totalLength));
                                        listener.onStatus(10, info);
                                    }
                                    try { Thread.sleep(pauseMs); } catch (Exception e) {}
                                    readTime = System.currentTimeMillis() + timeoutMs;
                                }
                            }
                            else break;
                        }
                        while (true);
                        o.flush();
                        try { in.close(); } catch (Exception e) {}
                        try {
                            // A part is deleted only after its bytes have been flushed into
                            // files[0].
                            files[j].delete(); /* delete temp file. */
                        }
                        catch (Exception e) {}
                    }
                    finally {
                        try { in.close(); } catch (Exception e) {}
                    }
                }
            }
            finally {
                try { if (o != null) o.close(); } catch (Exception e) {}
            }

            if (this.listener != null) {
                // The final report uses the merged file's length as the progress value.
                listener.onProgress(files[0].length(), this.ranges);
                listener.onStatus(4, null);
            }
        }
    }

    /**
     * 하나의 연결로 이어받기를 하며 다운로드한다. 오류가 나면 maxRetries 번까지 다시 시도한다 (HTTP 오류와 중지 요청 뒤의 오류는 곧바로 던진다).
     * @param link			다운로드를 받을 url
     * @param f				다운로드 받은 파일을 저장할 파일
     */
    public final void downloadResumable(String link, File f) throws Exception {
        // This is a single range: index 0 is the start, 1 the current position and 2 the expected
        // end. It is passed to onProgress.
        long[][] ranges = new long[1][3];
        ranges[0][0] = 0;
        // done starts at resumeOffset, so bytes already in f are counted, and the Range header
        // stored by setResumeOffset asks the server for the rest.
        long done = this.resumeOffset;
        Exception err = null;
        BufferedInputStream bf = null;
        BufferedOutputStream rf = null;
        int numRead = 0;
        // Every pass through this loop uses one of the maxRetries attempts, whether it ended with
        // an exception or with a short body.
        for (int i = 0; i < maxRetries; i++) {

            try {
                if (listener != null) listener.onStatus(1, null);
                connect(link, 0);
                // Worked example: 500 bytes already done and a content length of 1500 give an
                // expected end of 2000.
                ranges[0][2] = contentLength + done;
                if (this.listener != null) listener.onTotalLength(ranges[0][2]);

                // prepare buffers
                /* create file.(append) and BufferedOutputStream */
                long progressTime = System.currentTimeMillis();
                bf = new BufferedInputStream(this.connection.getInputStream());
                // f is appended to when it already has bytes; otherwise it is truncated and
                // written from the start.
                rf = new BufferedOutputStream(new FileOutputStream(f, f.length() != 0));
                byte[] data = new byte[bufferSize];

                if (listener != null) listener.onStatus(2, null);
                // With a limit, nInterval marks the start of the current 500 ms window. Without
                // one, it is the next time the thread yields.
                long nInterval = speedLimit != 0 ? System.currentTimeMillis() : System.currentTimeMillis() + timeoutMs;
                do {
                    int read = bf.read(data);
                    if (read != -1) {
                        rf.write(data, 0, read);
                        done += read;
                        ranges[0][1] = done;
                        if (this.listener != null) {
                            long now = System.currentTimeMillis();
                            if (progressTime + progressIntervalMs < now) {
                                listener.onProgress(done, ranges);
                                progressTime = now;
                            }
                            // A stop request ends the read loop at once, and the check after the
                            // loop then leaves without an error.
                            if (!this.listener.shouldContinue()) break;
                        }

                        /* 제한 속도에 따라서 비트율을 유지한다 */
                        numRead += read;
                        if (speedLimit == 0) {
                            if (nInterval < System.currentTimeMillis()) {
                                Thread.yield();
                                nInterval = System.currentTimeMillis() + timeoutMs;
                            }
                            continue;
                        }
                        // Worked example: with the default limit 1310720, if 1310721 bytes arrive
                        // 200 ms into a window, wait is 500 - 200 = 300 ms. When less than 50 ms
                        // remains, the thread only yields. The window and the counter then
                        // restart.
                        if (numRead > speedLimit) {
                            long wait = 1000 / 2 - (System.currentTimeMillis() - nInterval);
                            if (wait < 50) {
                                Thread.yield();
                            }
                            else {
                                try { Thread.sleep(wait); } catch (Exception e) {}
                            }
                            nInterval = System.currentTimeMillis();
                            numRead = 0;
                        }
                    }
                    else break; // for end of data
                }
                while (true);

                /* reading 100% notification */
                if (this.listener != null) listener.onProgress(done, ranges);
                // A body that ended before the expected end is treated as a dropped connection:
                // the resume offset moves to done, and the next pass requests the rest.
                if (ranges[0][2] == done || (this.listener != null && !this.listener.shouldContinue())) {
                    err = null;
                    break;
                }
                /* 다 받지 못했으면 받은 위치부터 곧바로 다시 받는다 */
                this.setResumeOffset(done);
            }
            catch (Exception e) {
                err = e;
                // HTTP errors, and errors after a stop request, are thrown without a retry. Other
                // failures wait 5, 10, 15 or 20 s in turn, cycling on i % 4, before the next
                // attempt resumes from done.
                if (e instanceof HttpException || (this.listener != null && !this.listener.shouldContinue())) throw e;
                /* prepare to retry */
                this.setResumeOffset(done);
                /* 잠시 쉬었다가 다시 시도한다 */
                Thread.sleep(5000 * (i % 4 + 1));
            }
            finally {
                // rf or bf is null when the failure came before it was opened. The resulting
                // exception is swallowed here.
                try { rf.close(); } catch (Exception e) {}
                try { bf.close(); } catch (Exception e) {}
                this.disconnect();
            }
        }
        // Only the last attempt's error is thrown. Status 4 is sent when the last pass ended with
        // err null.
        if (err != null) {
            throw err;
        }
        else {
            if (this.listener != null) listener.onStatus(4, null);
        }
    }
    private void setHeader(String key, String value) {
        requestHeaders.setProperty(key, value);
    }
    /**
     * User-Agent header 설정
     * @param agent
     */
    public final void setUserAgent(String agent) {
        setHeader("User-Agent", agent);
    }

    /**
     * 기본 User-Agent 값으로 객체를 생성한다.
     * @return		Downloader 객체
     */
    public static Downloader create(int mode) {
        return create(mode, defaultUserAgent);
    }

    /**
     * mode 에 따라 브라우저 형태의 request header 를 구성한다. agent 가 null 이면 mode 별 기본 User-Agent 를 쓴다.
     * @return		Downloader 객체
     */
    public static Downloader create(int mode, String agent) {
        // Mode 1 builds desktop-browser style headers and mode 2 mobile-browser style headers;
        // both close the connection after each request and accept gzip, which openReader handles.
        // Any other mode yields an empty header set and ignores agent.
        Properties p = new Properties();
        switch (mode) {
        case 1:
            if (agent != null) {
                p.setProperty("User-Agent", agent);
            }
            else {
                p.setProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/534.10 (KHTML, like Gecko) Chrome/8.0.552.224 Safari/534.10");
            }
            p.setProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            p.setProperty("Accept-Encoding", "gzip,deflate");
            p.setProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
            p.setProperty("Connection", "close");
            break;

        case 2:
            if (agent != null) {
                p.setProperty("User-Agent", agent);
            }
            else {
                p.setProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Droid Build/FRG22D) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0");
            }
            p.setProperty("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
            p.setProperty("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");
            p.setProperty("Accept-Encoding", "gzip");
            p.setProperty("Accept-Language", "en-US");
            p.setProperty("Cache-Control", "no-cache");
            p.setProperty("Connection", "close");
            break;

        }
        return new Downloader(p);
    }
    /**
     * A non-zero offset stores an open-ended Range header, for example bytes=500- for offset 500,
     * which connect sends on the next request. connect also adds the offset to the content length.
     * An offset of 0 removes the header.
     */
    public final void setResumeOffset(long offset) {
        this.resumeOffset = offset;
        if (offset != 0) {
            setHeader("Range", "bytes=" + offset + "-");
        }
        else {
            requestHeaders.remove("Range");
        }
    }

    /**
     * 오래된 Android 버전(Froyo 미만)에서 http keep-alive 를 끈다.
     */
    public static void disableKeepAliveOnOldApi() {
        // This affects only API levels below 8, and it sets the http.keepAlive system property for
        // the whole process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * 웹사이트로부터 접속 후 쿠키를 가져온다. ex) 
     * </br>
     * <br> downloader.setCookies(Downloader.fetchWebCookies(url));
     * @param url		주소
     * @return name=value; name=value .... 형식의 쿠키
     */
    public static String fetchWebCookies(String url) {
        // The WebView cookie store is read for url after a sync. When nothing is found, the code
        // sleeps 500 ms and syncs again, for at most three lookups. Any exception or empty result
        // yields an empty string, so the output can go straight to setCookies.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = null;
        try {
            CookieSyncManager syncManager;
            syncManager = CookieSyncManager.getInstance();
            syncManager.sync();
            int j=0;
            do {
                cookies = cookieManager.getCookie(url);
                if (cookies == null || cookies.length() == 0) {
                    Thread.sleep(500);
                    syncManager.sync();
                }
                else {
                    break;
                }
            }
            while (j++ < 2);
        }
        catch (Exception e) {}
        return cookies != null ? cookies : "";
    }

    /**
     * link 와 content-disposition header 값으로 부터 다운로드 받을 적당한 파일 이름을 선택한다. content-disposition 우선.
     * @param url		현재 페이지의 문자열
     * @param disp		content-disposition 값
     * @return 적당한 파일 이름
     */
    public static String fileNameFrom(String url, String disp) {
        // Only the quoted form filename="..." is recognised. Otherwise the last path segment of
        // url before '?' is used, cut at ';'. Example: /a/b.mp4?x=1 gives b.mp4, and a url ending
        // in '/' gives an empty string.
        String file = null;
        if (disp != null) {
            int pos1 = disp.indexOf("filename=\"");
            if (pos1 != -1) {
                // This skips the 10 characters of filename=" to reach the first character of the
                // name.
                pos1 += 10;
                int pos2 = disp.indexOf("\"", pos1);
                if (pos2 != -1) {
                    file = disp.substring(pos1, pos2);
                }
            }
        }
        if (file == null) {
            String link;
            int pos = url.indexOf('?');
            if (pos != -1) {
                link = url.substring(0, pos);
            }
            else {
                link = url;
            }
            pos = link.lastIndexOf('/');
            file = link.substring(pos + 1);

            // remove tail
            pos = file.indexOf(';');
            if (pos != -1) {
                file = file.substring(0, pos);
            }
        }
        return file;
    }

    /**
     * Fetches one range of a split download into its file; range[1] follows the bytes written.
     * state: 0 running, 4 done, -1 failed (error set), -2 stop requested.
     */
    static final class RangeWorker implements Runnable {
        private final Downloader owner;
        /**
         * This is the same array held in owner's ranges, so the listener's progress reports see
         * every advance of range[1].
         */
        private final long[] range;
        private final String link;
        private final File file;
        private final boolean append;
        private final DownloaderListener listener;
        /** bytes per 500 ms (0 = no limit) */
        private final int speed;
        private HttpURLConnection connection;

        /**
         * state, error and bytesDone are volatile because downloadInParts polls them from another
         * thread and writes state -2 to request a stop.
         */
        volatile int state = 0;
        volatile Exception error = null;
        volatile long bytesDone;

        /** Opens its own connection for bytes range[1]-range[2]. */
        RangeWorker(Downloader owner, int index, long[] range, String link, File file, DownloaderListener listener, int speed) {
            this.owner = owner;
            this.range = range;
            this.link = link;
            this.file = file;
            this.append = true;
            this.listener = listener;
            this.speed = speed;
            this.connection = null;
            // bytesDone counts bytes already in the file, so a resumed part reports its earlier
            // progress at once.
            this.bytesDone = range[1] - range[0];
        }

        /** Reads on from an open connection's stream and stops at range[2]. */
        RangeWorker(Downloader owner, long[] range, HttpURLConnection connection, File file, boolean append, DownloaderListener listener, int speed) {
            this.owner = owner;
            this.range = range;
            this.link = connection.getURL().toString();
            this.file = file;
            this.append = append;
            this.listener = listener;
            this.speed = speed;
            this.connection = connection;
            this.bytesDone = range[1] - range[0];
        }

        private boolean stopped() {
            return state == -2 || (listener != null && !listener.shouldContinue());
        }

        /**
         * A range that is already complete skips the transfer and is marked 4. A transfer ended by
         * a stop request leaves range[1] at or below range[2] and state unchanged, so the worker
         * just returns.
         */
        public void run() {
            boolean appendNow = append;
            for (int i = 0; ; i++) {
                try {
                    if (range[1] <= range[2]) {
                        if (connection == null) {
                            open();
                        }
                        transfer(appendNow);
                    }
                    if (range[1] > range[2]) {
                        state = 4;
                    }
                    return;
                }
                catch (Exception e) {
                    // A failure after a stop request is silent: no error is recorded and state
                    // does not become -1.
                    if (stopped()) {
                        return;
                    }
                    // HTTP status errors fail at once. Other errors are retried until maxRetries
                    // attempts have been made, each retry sending status 1000 with the attempt
                    // number and backing off 5 to 20 s.
                    if (e instanceof HttpException || i + 1 >= maxRetries) {
                        error = e;
                        state = -1;
                        return;
                    }
                    if (listener != null) {
                        Bundle info = new Bundle();
                        info.putInt("prg", i + 1);
                        listener.onStatus(1000, info);
                    }
                    try { Thread.sleep(5000 * (i % 4 + 1)); } catch (InterruptedException ie) {}
                }
                finally {
                    // The connection, including a reused one, is dropped after every attempt, so a
                    // retry opens a fresh request starting at the current range[1].
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                }
                // a retry appends from the bytes already written
                appendNow = true;
            }
        }

        private void open() throws IOException, HttpException {
            URL url = new URL(link);
            HttpURLConnection conn;
            if (proxy != null) {
                conn = (HttpURLConnection)url.openConnection(proxy);
            }
            else {
                conn = (HttpURLConnection)url.openConnection();
            }
            // Because this checks the connection type rather than the URL prefix, the HTTPS
            // verifier is set whatever case the scheme is written in.
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);
            }
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setInstanceFollowRedirects(true);
            owner.applyHeaders(conn, range[1], range[2]);
            // applyHeaders adds this Range only when requestHeaders exists, so it is set here as
            // well to guarantee the range request.
            conn.setRequestProperty("Range", "bytes=" + range[1] + "-" + range[2]);
            if (owner.cookies.size() != 0) conn.setRequestProperty("Cookie", owner.getCookieHeader());
            connection = conn;
            waitForResponse(conn);
            int code = conn.getResponseCode();
            // Any code outside 200-299 throws HttpException, which run does not retry.
            if (code < 200 || code >= 300) {
                throw new HttpException(code);
            }
        }

        private void transfer(boolean appendNow) throws IOException {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(connection.getInputStream());
                out = new BufferedOutputStream(new FileOutputStream(file, appendNow));
                byte[] data = new byte[bufferSize];
                int numRead = 0;
                long nInterval = System.currentTimeMillis() + (speed != 0 ? 0 : timeoutMs);
                while (range[1] <= range[2]) {
                    if (stopped()) break;
                    // Reads are capped at the bytes left in the range. Example: range[1] 990 and
                    // range[2] 999 allow at most 10 bytes, so a connection whose body runs past
                    // range[2], such as a reused one, stops exactly at the range end.
                    int max = (int)Math.min(data.length, range[2] + 1 - range[1]);
                    int read = in.read(data, 0, max);
                    // A stream that ends before range[2] raises an error, so run retries from the
                    // current position.
                    if (read == -1) {
                        throw new IOException("Unexpected end of stream");
                    }
                    out.write(data, 0, read);
                    // range[1] moves only after the bytes are handed to the output stream, so a
                    // retry that appends continues from the file's end.
                    range[1] += read;
                    bytesDone = range[1] - range[0];

                    /* keeps the rate under the speed limit, as downloadResumable does */
                    numRead += read;
                    if (speed == 0) {
                        if (nInterval < System.currentTimeMillis()) {
                            Thread.yield();
                            nInterval = System.currentTimeMillis() + timeoutMs;
                        }
                        continue;
                    }
                    // This is the same window scheme as downloadResumable, but it uses this
                    // worker's share of the limit.
                    if (numRead > speed) {
                        long wait = 1000 / 2 - (System.currentTimeMillis() - nInterval);
                        if (wait < 50) {
                            Thread.yield();
                        }
                        else {
                            try { Thread.sleep(wait); } catch (Exception e) {}
                        }
                        nInterval = System.currentTimeMillis();
                        numRead = 0;
                    }
                }
                out.flush();
            }
            finally {
                try { if (out != null) out.close(); } catch (Exception e) {}
                try { if (in != null) in.close(); } catch (Exception e) {}
            }
        }
    }
}
