/*
 * Writes a two-byte file and compares the hex MD5 string that GFFileUtils returns with a known
 * digest.
 */
package com.ralrotro.two.box;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class GFFileUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void md5KeepsItsLeadingZero() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "27".getBytes("UTF-8"));
        // The expected digest begins with a zero digit, so a result that dropped it would be one
        // character short and fail.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", GFFileUtils.getFileMD5(file));
    }
}
