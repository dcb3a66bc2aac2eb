/*
 * Builds small EPUB archives in the files directory and checks two reader helpers: the free-port
 * search and the local server that feeds book resources to the reader's WebView. book() supplies a
 * minimal set of entries in insertion order, and epub() zips any such map to a file, so a test can
 * add entries before writing. The font test opens the book through the app's normal open path,
 * takes the server address from the WebView's base URL and then fetches resources over HTTP.
 */
package com.velrarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.epubreader.EncryptionInfoReader;
import com.gallelio.ui.activity.FolioActivity;
import com.gallelio.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EpubFilesTest extends AppTest {

    /**
     * The container points at OPS/book.opf, so every book entry path sits under OPS/.
     */
    private static final String CONTAINER = "<container><rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>";
    /**
     * The identifier is padded with spaces while the test hashes the trimmed text, so the reader
     * must trim it to derive the same key. The spine lists b before a, and the manifest names
     * font.otf although book() leaves the font out for the font test to add.
     */
    private static final String OPF = "<package unique-identifier=\"id\"><metadata><dc:identifier id=\"id\"> urn:x:1 </dc:identifier>"
            + "<dc:title>T</dc:title></metadata><manifest><item id=\"a\" href=\"text/a.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"b\" href=\"text/b.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"f\" href=\"font.otf\" media-type=\"font/otf\"/></manifest><spine toc=\"ncx\"><itemref idref=\"b\"/><itemref idref=\"a\"/></spine></package>";
    private static final String NCX = "<ncx><navMap><navPoint><navLabel><text>Second</text></navLabel><content src=\"text/b.xhtml\"/></navPoint></navMap></ncx>";
    private static final String PAGE = "<html><head><title>p</title></head><body><p>Page</p></body></html>";

    private File epub(String name, Map<String, byte[]> entries) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        return file;
    }

    private Map<String, byte[]> book() {
        // LinkedHashMap keeps insertion order, so container.xml is written as the first zip entry.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("META-INF/container.xml", CONTAINER.getBytes(StandardCharsets.UTF_8));
        entries.put("OPS/book.opf", OPF.getBytes(StandardCharsets.UTF_8));
        entries.put("OPS/toc.ncx", NCX.getBytes(StandardCharsets.UTF_8));
        entries.put("OPS/text/a.xhtml", PAGE.getBytes(StandardCharsets.UTF_8));
        entries.put("OPS/text/b.xhtml", PAGE.getBytes(StandardCharsets.UTF_8));
        return entries;
    }

    @Test
    public void theFreePortAfterATakenOneIsFound() throws Exception {
        // Binding the port found from 18500 takes it, so a search starting at that port must move
        // on by one. This relies on the next port being free.
        int free = AppUtil.getAvailablePortNumber(18500);
        try (ServerSocket taken = new ServerSocket(free, 1, InetAddress.getByName("127.0.0.1"))) {
            assertEquals(free + 1, AppUtil.getAvailablePortNumber(free));
        }
    }

    @Test
    public void anObfuscatedFontIsServedDeobfuscatedAndOtherResourcesUnchanged() throws Exception {
        // The 2000 bytes follow the pattern i * 7 cast to byte and run past the 1040 masked bytes,
        // so the tail checks that unmasking stops at byte 1040.
        byte[] font = new byte[2000];
        for (int i = 0; i < font.length; i++) {
            font[i] = (byte) (i * 7);
        }
        // The key is the 20-byte SHA-1 of the trimmed identifier, repeated across the first 1040
        // bytes; for example, byte 25 is XORed with key[5].
        byte[] key = MessageDigest.getInstance("SHA-1").digest("urn:x:1".getBytes(StandardCharsets.UTF_8));
        byte[] obfuscated = font.clone();
        for (int i = 0; i < 1040; i++) {
            obfuscated[i] ^= key[i % key.length];
        }
        Map<String, byte[]> entries = book();
        entries.put("OPS/font.otf", obfuscated);
        // encryption.xml lists the font under the embedding algorithm. A book without this entry
        // yields null from EncryptionInfoReader, as the plain book shows.
        entries.put("META-INF/encryption.xml", ("<encryption><EncryptedData><EncryptionMethod Algorithm=\"http://www.idpf.org/2008/embedding\"/>"
                + "<CipherData><CipherReference URI=\"OPS/font.otf\"/></CipherData></EncryptedData></encryption>").getBytes(StandardCharsets.UTF_8));
        File file = epub("full_9.epub", entries);
        assertNull(EncryptionInfoReader.read(epub("plain.epub", book()).getPath()));

        // Opening through Utils starts the reader activity, and building the reader from that
        // intent loads a page whose base URL points at the local server.
        Utils.openBook(new OpenBookData("9", "", "", "", file.getPath(), false));
        Intent intent = nextStartedActivity();
        FolioActivity reader = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
        WebView webView = find(reader.getWindow().getDecorView(), WebView.class);
        String base = shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl;
        // Everything before /OPS/ in the base URL is the server's scheme, host and port.
        String server = base.substring(0, base.indexOf("/OPS/"));
        try (InputStream in = new URL(server + "/OPS/font.otf").openStream()) {
            // The served font must equal the original. Byte 0 comes back as 0 after the XOR with
            // key[0], and byte 1500, which was never masked, passes through unchanged.
            assertArrayEquals(font, in.readAllBytes());
        }
        // A resource that encryption.xml does not list is served byte for byte.
        try (InputStream in = new URL(server + "/OPS/text/a.xhtml").openStream()) {
            assertArrayEquals(PAGE.getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
    }
}
