/*
 * Robolectric tests of the dictionary's core rules, run against the app that launch() from AppTest
 * starts: word lookup in both dictionaries, the history and favourites store, AES text round
 * trips, zip extraction and purchase signature checks. Each test reads its objects off the
 * launched app, so the expected ids and counts depend on the dictionary data installed at that
 * start.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTest {

    /**
     * Packs lookUpWord's id and its exact flag into one string such as "13 exact", so each
     * assertion checks both; lookUpWord reports the flag through the one-element array.
     */
    static String found(BisObject bis, String word, int dict) {
        boolean[] exact = new boolean[1];
        long id = bis.lookUpWord(word, dict, exact);
        return id + (exact[0] ? " exact" : " near");
    }

    @Test
    public void lookUpTriesExactOrderExtensionPhoneticThenNearest() throws Exception {
        BisObject bis = launch().mBisObject;
        assertEquals("13 exact", found(bis, "go", 0));
        assertEquals("4 exact", found(bis, "cafe", 0));       // WordOrder
        assertEquals("2 exact", found(bis, "bera", 1));
        // "went" is not a headword but gives the same id 13 as "go", still marked exact, so an
        // inflected form maps to its headword.
        assertEquals("13 exact", found(bis, "went", 0));      // extension
        assertEquals("25 exact", found(bis, "yara", 1));
        assertEquals("7 exact", found(bis, "gidaa", 1));      // phonetic
        // "gz" matches no rule, so the entry nearest in word order is returned and flagged near.
        assertEquals("15 near", found(bis, "gz", 0));         // nearest by WordOrder
        // The accented "càf" still lands on 4, the id of "cafe".
        assertEquals("4 near", found(bis, "càf", 0));
        assertEquals("5 near", found(bis, "ɗak", 1));
        assertEquals("11 near", found(bis, "ki", 1));         // nearest by PhoneticOrder
    }

    @Test
    public void historyKeepsOneRowAWordLatestFirstAndFavouritesTakeApostrophes() throws Exception {
        HisHelper his = launch().mBisObject.mHisHelper;
        his.AddHistory("go", 0);
        his.AddHistory("ta'aziyya", 1);
        // The pause gives the re-added "go" a later time than "ta'aziyya", so latest-first order
        // puts it at index 0.
        Thread.sleep(5);
        his.AddHistory("go", 0);
        // Two rows, not three: adding "go" again updates its row instead of adding one.
        assertEquals(2, his.getHisCount());
        assertEquals("go", his.getHistoryFromID(0).sWord);
        assertEquals(1, his.getHistoryFromID(1).iDictType);
        his.Removehistory("ta'aziyya", 1);
        assertEquals(1, his.getHisCount());

        // The apostrophe is part of the case: the word must be stored and found again exactly as
        // typed.
        his.AddFavorite("ta'aziyya", 1);
        assertTrue(his.isFavorite("ta'aziyya", 1));
        // Favourites are keyed by word and dictionary, so the same word under dict 0 is not one.
        assertFalse(his.isFavorite("ta'aziyya", 0));
        his.RemoveFavorite("ta'aziyya", 1);
        assertEquals(0, his.getFavCount());
    }

    @Test
    public void aesRoundTripsHausaLettersAndEmptyText() throws Exception {
        BisObject bis = launch().mBisObject;
        String text = "ɓaƙi ƴaƴa ɗaki";
        String enc = bis.AESEncrypt(text);
        // The output holds none of the Hausa letters, so the text comes back encoded rather than
        // as it went in.
        assertFalse(enc.contains("ɓ"));
        // The encoded string is longer than the text's bytes, so this buffer is big enough; trim()
        // then drops the zero bytes left past the decrypted text.
        byte[] out = new byte[enc.length() + 1];
        bis.AESDecrypt(enc, out);
        assertEquals(text, new String(out, "UTF-8").trim());
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.decode(enc, Base64.DEFAULT))
            hex.append(String.format("%02x", b));
        // The hex form must be the same ciphertext bytes as the Base64 form, which also needs
        // AESEncrypt to give the same output for the same text on each call.
        assertEquals(hex.toString(), bis.AESEncryptHex(text));
        // Empty text encrypts to an empty string and decrypts to nothing.
        assertEquals("", bis.AESEncrypt(""));
        out = new byte[1];
        bis.AESDecrypt("", out);
        assertEquals("", new String(out, "UTF-8").trim());
    }

    @Test
    public void unzipRefusesAnEntryThatLeavesItsFolder() throws Exception {
        File dir = new File(launch().getFilesDir(), "unzip");
        File zip = new File(main.getFilesDir(), "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("ok.db"));
        out.write(1);
        // "../evil.db" would resolve one level above the unzip folder, into the files folder.
        out.putNextEntry(new ZipEntry("../evil.db"));
        out.write(2);
        out.close();
        try {
            // The third argument is passed as null.
            Robolectric.buildActivity(SplashScreen.class).get().unzip(zip.getPath(), dir.getPath() + "/", null);
            fail("the refused entry is reported");
        } catch (IOException refused) {
        }
        // The entry before the refused one is still written, so unzip extracts up to the bad entry
        // and then throws.
        assertTrue(new File(dir, "ok.db").isFile());
        // Nothing was written outside the target folder.
        assertFalse(new File(main.getFilesDir(), "evil.db").exists());
    }

    @Test
    public void purchaseSignaturesAreVerified() throws Exception {
        // A fresh key pair each run, so the check is tested against a key it has never seen.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"close.ad\"}".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(iapManager.verifyPurchase(key, "{\"productId\":\"close.ad\"}", signature));
        // The same signature over changed data must fail.
        assertFalse(iapManager.verifyPurchase(key, "{\"productId\":\"close.ad2\"}", signature));
        // A signature that is not Base64, or is empty, gives false rather than an exception.
        assertFalse(iapManager.verifyPurchase(key, "{\"productId\":\"close.ad\"}", "not*base64"));
        assertFalse(iapManager.verifyPurchase(key, "{\"productId\":\"close.ad\"}", ""));
    }
}
