/*
 * Stand-in for the gpms package-info reader, which no registry serves. It reads the properties
 * entry META-INF/gpms.properties of the package zip.
 */
package com.ejoysdk.gpms.sdk;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Client {
    private static final String ENTRY = "META-INF/gpms.properties";

    /**
     * A null path, a missing file or a package without the entry gives a Result that is not a
     * success.
     */
    public static Result read(String file) {
        if (file == null) {
            return new Result(null);
        }
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(ENTRY);
            if (entry == null) {
                return new Result(null);
            }
            Properties properties = new Properties();
            try (InputStream in = zip.getInputStream(entry)) {
                properties.load(in);
            }
            Map<String, String> val = new HashMap<>();
            for (String name : properties.stringPropertyNames()) {
                val.put(name, properties.getProperty(name));
            }
            return new Result(new Result.PackInfo(val));
        } catch (Exception e) {
            return new Result(null);
        }
    }
}
