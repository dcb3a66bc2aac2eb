package com.epubreader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads META-INF/encryption.xml of an EPUB (the EPUB OCF file format).
 */
public class EncryptionInfoReader {

    /**
     * The book's encryption info, or null when it has no encryption.xml or can't be read.
     */
    public static EncryptionInfo read(String epubPath) {
        try (ZipFile zip = new ZipFile(epubPath)) {
            ZipEntry entry = zip.getEntry("META-INF/encryption.xml");
            if (entry == null) {
                return null;
            }
            Map<String, String> algorithms = new HashMap<>();
            for (Element data : xml(zip, entry).select("EncryptedData")) {
                Element method = data.selectFirst("EncryptionMethod");
                Element reference = data.selectFirst("CipherReference");
                if (method != null && reference != null) {
                    algorithms.put(URLDecoder.decode(reference.attr("URI"), "UTF-8"), method.attr("Algorithm"));
                }
            }
            String opfPath = xml(zip, zip.getEntry("META-INF/container.xml")).selectFirst("rootfile").attr("full-path");
            Document opf = xml(zip, zip.getEntry(opfPath));
            String uniqueId = opf.selectFirst("package").attr("unique-identifier");
            String identifier = "";
            for (Element element : opf.select("metadata *")) {
                if (element.tagName().endsWith("identifier") && element.id().equals(uniqueId)) {
                    identifier = element.text();
                }
            }
            byte[] key = MessageDigest.getInstance("SHA-1")
                    .digest(identifier.replaceAll("[\\u0020\\u0009\\u000D\\u000A]", "").getBytes(StandardCharsets.UTF_8));
            return new EncryptionInfo(algorithms, key);
        } catch (Exception e) {
            return null;
        }
    }

    private static Document xml(ZipFile zip, ZipEntry entry) throws java.io.IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            return Jsoup.parse(in, "UTF-8", "", Parser.xmlParser());
        }
    }
}
