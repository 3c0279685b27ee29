package com.synora.security.so;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The project's file cipher in plain Java (the name is historical). An encrypted file: marker,
 * original name, thumbnail length and bytes, SHA-256 of the AES key (key check), IV, AES/CBC
 * ciphertext; the AES key is SHA-256 of the key string. Results match data_enc_error_N: 0 done,
 * 1 already encrypted, 2 cannot read, 3 cannot write, 4 wrong key, 5 not encrypted, 6 damaged header.
 */
public class NativeFunction {

    private static final byte[] MARKER = "SYNORA-ENC1".getBytes(StandardCharsets.US_ASCII);

    /** Encrypts the file in place, keeping its name and the thumbnail (may be null) in the header. */
    public static int encrypt(String path, String key, byte[] thumbnail) {
        if (!"".equals(getSourceName(path))) {
            return 1;
        }
        InputStream in;
        try {
            in = new FileInputStream(path);
        } catch (IOException e) {
            return 2;
        }
        byte[] thumb = thumbnail == null ? new byte[0] : thumbnail;
        byte[] k = digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        File tmp = new File(path + ".tmp");
        try (InputStream src = in;
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.write(MARKER);
            out.writeUTF(new File(path).getName());
            out.writeInt(thumb.length);
            out.write(thumb);
            out.write(digest(k));
            out.write(iv);
            copy(src, new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, k, iv)));
        } catch (IOException e) {
            tmp.delete();
            return 3;
        }
        return tmp.renameTo(new File(path)) ? 0 : 3;
    }

    /** Decrypts the file in place, back to its original bytes. */
    public static int decrypt(String path, String key) {
        byte[] check = new byte[32];
        byte[] iv = new byte[16];
        File tmp = new File(path + ".tmp");
        try (DataInputStream in = open(path)) {
            if (in == null) {
                return 5;
            }
            try {
                in.readUTF();
                in.skipBytes(in.readInt());
                in.readFully(check);
                in.readFully(iv);
            } catch (IOException e) {
                return 6;
            }
            byte[] k = digest(key.getBytes(StandardCharsets.UTF_8));
            if (!Arrays.equals(check, digest(k))) {
                return 4;
            }
            try {
                copy(new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, k, iv)), new FileOutputStream(tmp));
            } catch (IOException e) {
                tmp.delete();
                return 3;
            }
        } catch (IOException e) {
            return 2;
        }
        return tmp.renameTo(new File(path)) ? 0 : 3;
    }

    /** The original name kept in an encrypted file; "" when the file is not encrypted. */
    public static String getSourceName(String path) {
        try (DataInputStream in = open(path)) {
            return in == null ? "" : in.readUTF();
        } catch (IOException e) {
            return "";
        }
    }

    /** The thumbnail kept in an encrypted file; empty when there is none. */
    public static byte[] getThumbnail(String path) {
        try (DataInputStream in = open(path)) {
            if (in == null) {
                return new byte[0];
            }
            in.readUTF();
            byte[] thumb = new byte[in.readInt()];
            in.readFully(thumb);
            return thumb;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** The file positioned after the marker, or null when it does not start with the marker. */
    private static DataInputStream open(String path) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        byte[] marker = new byte[MARKER.length];
        try {
            in.readFully(marker);
        } catch (EOFException e) {
            marker = null;
        }
        if (!Arrays.equals(marker, MARKER)) {
            in.close();
            return null;
        }
        return in;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (OutputStream o = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                o.write(buffer, 0, n);
            }
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
