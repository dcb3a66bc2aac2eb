package com.epubreader;

import org.readium.r2.shared.Link;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes the EPUB font obfuscation (IDPF, http://www.idpf.org/2008/embedding): the first 1040
 * bytes of an obfuscated resource are XOR-ed with the 20-byte key. Other resources pass unchanged.
 */
public class EncryptionUtil {

    public static final String IDPF_OBFUSCATION = "http://www.idpf.org/2008/embedding";
    private static final int OBFUSCATED_LENGTH = 1040;

    public static InputStream decipherResource(EncryptionInfo info, Link link, InputStream inputStream) {
        String path = link.getHref() == null ? "" : link.getHref().replaceFirst("^/", "");
        if (!IDPF_OBFUSCATION.equals(info.algorithms.get(path))) {
            return inputStream;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            byte[] data = out.toByteArray();
            for (int i = 0; i < Math.min(OBFUSCATED_LENGTH, data.length); i++) {
                data[i] ^= info.obfuscationKey[i % info.obfuscationKey.length];
            }
            return new ByteArrayInputStream(data);
        } catch (IOException e) {
            return inputStream;
        }
    }
}
