/*
 * Tests ZipPackInfoHelper against a real zip in a temporary folder, which the context reports as
 * its package path. Each zip can carry a META-INF/gpms.properties entry, which the gpms Client
 * stub reads, and a zip comment that holds a pack-info block. Channel ids in both are
 * AES-encrypted and Base64-encoded, so the helper has to decrypt them. The tests cover which
 * source wins, the value kept in EjoyPreference, and the header and size checks on the comment.
 */
package com.torbenix.ejoysdk.utils.zipcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.util.Base64;

import com.torbenix.ejoysdk.EjoyPreference;
import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.RecordingLuaReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ZipPackInfoHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File apk;
    private ContextWrapper context;

    @Before
    public void setUp() throws IOException {
        apk = folder.newFile("game.apk");
        // Only the package path is overridden and the rest goes to the Robolectric application, so
        // the helper opens the temporary file and not an installed APK.
        context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };
        EjoySDK.getInstance().init(context, new RecordingLuaReceiver());
    }

    /** Base64 of the channel id under AES-128-CBC with the zero-padded key and IV. */
    private static String encrypt(String channel) throws Exception {
        // PKCS5 padding rounds the ciphertext up to whole 16-byte blocks: "gpms_7" (6 bytes)
        // becomes one block, which is 24 Base64 characters.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(Arrays.copyOf("YOUR_AES_KEY".getBytes(), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf("YOUR_AES_IV".getBytes(), 16)));
        // NO_WRAP leaves out the line break that Base64.DEFAULT would add, which would otherwise
        // land in the properties text next to the value.
        return Base64.encodeToString(cipher.doFinal(channel.getBytes()), Base64.NO_WRAP);
    }

    /** Header 0x4D98, the 2-byte size of the properties, the properties, then the extension. */
    private static byte[] packInfo(int header, int size, String properties, byte... extension) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Both 16-bit values go low byte first, since write keeps only the low 8 bits: 0x4D98 is
        // written as 0x98, 0x4D, and a size of 5 as 5, 0.
        out.write(header & 0xFF);
        out.write(header >> 8);
        out.write(size & 0xFF);
        out.write(size >> 8);
        // ISO-8859-1 gives one byte per char, so properties.length(), as used in the one-argument
        // overload, is also the byte count.
        out.writeBytes(properties.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(extension);
        return out.toByteArray();
    }

    private static byte[] packInfo(String properties) {
        // The size is the real length, so the block is well formed; the two bytes 7 and 9 lie past
        // it as the extension.
        return packInfo(0x4D98, properties.length(), properties, (byte) 7, (byte) 9);
    }

    /** A zip with an optional gpms.properties entry and a comment (none when null). */
    private static void writeZip(File file, String gpmsProperties, byte[] comment) throws IOException {
        // ZipOutputStream ends the file with an end-of-central-directory record whose last two
        // bytes are the comment length, which is zero here because no comment is set.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            if (gpmsProperties != null) {
                zip.putNextEntry(new ZipEntry("META-INF/gpms.properties"));
                zip.write(gpmsProperties.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        if (comment != null) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // Overwrites that zero length little-endian and appends the comment after it,
                // which gives a readable zip comment without rebuilding the archive; a length
                // above 65535 would be cut to 16 bits.
                raf.seek(raf.length() - 2);
                raf.write(new byte[]{(byte) comment.length, (byte) (comment.length >> 8)});
                raf.write(comment);
            }
        }
    }

    @Test
    public void subChannelIdComesFromTheGpmsReaderFirstAndIsStored() throws Exception {
        // Both sources hold a channel, so an answer of gpms_7 shows that the gpms entry is read
        // before the comment.
        writeZip(apk, "c=" + encrypt("gpms_7"), packInfo("c=" + encrypt("comment_8")));
        assertEquals("gpms_7", ZipPackInfoHelper.getSubChannelId(context));
        // The rewritten zip has neither source, so this answer can only come from the value stored
        // by the first call.
        writeZip(apk, null, null);
        assertEquals("answered from the store", "gpms_7", ZipPackInfoHelper.getSubChannelId(context));
    }

    @Test
    public void subChannelIdFallsBackToTheZipCommentThenToEmpty() throws Exception {
        // The gpms entry exists but has no c key, so the helper falls through to the comment.
        writeZip(apk, "other=1", packInfo("c=" + encrypt("comment_8")));
        assertEquals("comment_8", ZipPackInfoHelper.getSubChannelId(context));

        // Clears the value stored by the lookup above; without this, comment_8 would be answered
        // again from the store.
        EjoyPreference.setString("ejoy_sub_channel_id", null);
        writeZip(apk, null, null);
        assertEquals("", ZipPackInfoHelper.getSubChannelId(context));
        // An empty result is stored as the empty string, not left unset.
        assertEquals("", EjoyPreference.getString("ejoy_sub_channel_id"));
    }

    @Test
    public void propertiesAreReadFromTheCommentAsItsHeaderAndSizeAllow() throws Exception {
        String path = apk.getPath();
        // These values are plain text, and readCH and readEncryptType return them as they stand
        // for the c and encryptType keys.
        writeZip(apk, null, packInfo("c=abc\nencryptType=aes\n"));
        assertEquals("abc", ZipPackInfoHelper.readCH(path));
        assertEquals("aes", ZipPackInfoHelper.readEncryptType(path));
        assertNull(ZipPackInfoHelper.readProperty(path, "missing"));

        writeZip(apk, null, null);
        assertNull(ZipPackInfoHelper.readCH(path));

        // The header 0x1234 is wrong but the size of 5 is right, so only the header check can
        // fail.
        writeZip(apk, null, packInfo(0x1234, 5, "c=abc"));
        assertThrows(ProtocolException.class, () -> ZipPackInfoHelper.readCH(path));

        // The header is right, but the size of 50 exceeds the 7 bytes that follow (5 of properties
        // plus 2 of extension). ProtocolException is itself an IOException, so only the message
        // tells this failure apart from the header one.
        writeZip(apk, null, packInfo(0x4D98, 50, "c=abc"));
        IOException e = assertThrows(IOException.class, () -> ZipPackInfoHelper.readCH(path));
        assertTrue(e.getMessage(), e.getMessage().contains("not right"));
    }
}
