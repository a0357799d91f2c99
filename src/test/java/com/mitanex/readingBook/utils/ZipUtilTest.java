/*
 * Checks that ZipUtil.zipMutilFile, given a folder holding a file and a subfolder, throws
 * IOException rather than writing the archive.
 */
package com.mitanex.readingBook.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertThrows;

/** Zipping a folder's files. */
public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderThatCannotBeZippedFailsRatherThanGivingABrokenArchive() throws Exception {
        File logs = tmp.newFolder("log");
        new File(logs, "a.log").createNewFile();
        new File(logs, "old").mkdir(); // a subfolder: not a file to read
        // The archive path lies in the temporary root, outside the folder being zipped, so the zip
        // being written is not among its inputs.
        assertThrows(IOException.class,
                () -> ZipUtil.zipMutilFile(logs.getPath(), new File(tmp.getRoot(), "log.zip").getPath()));
    }
}
