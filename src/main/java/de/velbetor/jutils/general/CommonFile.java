/*
 * Deletes, copies and archives local files, reporting every failed check as an exception:
 * IllegalArgumentException when deleting, IOException when copying. archiveFile builds on the
 * other two methods: it copies the file into an Archive folder beside it and deletes the original
 * only after copyFile has returned, so a failed copy leaves the source in place.
 */
package de.velbetor.jutils.general;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonFile {

    /**
     * The checks run in the order existence, writability, file type, and the first that fails
     * throws; a false result from File.delete also throws.
     */
    public static final void deleteFile(String fileName) {
        File f = new File(fileName);

        if (!f.exists()) {
            throw new IllegalArgumentException(
                "Delete: no such file or directory: " + fileName);
        }

        if (!f.canWrite()) {
            throw new IllegalArgumentException("Delete: write protected: "
                + fileName);
        }

        if (!f.isFile()) {
            throw new IllegalArgumentException("Delete: Not a file !" + fileName);
        }

        if (!f.delete()) {
            throw new IllegalArgumentException("Delete: deletion failed");
        }

    }

    public static final void archiveFile(String fileName) throws IOException {
        File fromFile = new File(fileName);
        // The timestamp follows the file name directly, with no separator, so an archived "a.txt"
        // keeps its extension only in the middle of the new name. The Archive folder must already
        // exist, otherwise copyFile throws and the original is not deleted.
        String arcfileName = new StringBuffer(String.valueOf(fromFile.getAbsoluteFile().getParent()))
            .append("/Archive/").append(fromFile.getName())
            .append(new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss_SSSSS", Locale.GERMAN)
                .format(new Date()))
            .toString();
        copyFile(fileName, arcfileName);
        deleteFile(fileName);
    }

    public static final void copyFile(String inf, String outf)
        throws IOException {
        File fromFile = new File(inf);
        File toFile = new File(outf);

        if (!fromFile.exists()) {
            throw new IOException("FileCopy: " + "no such source file: " + inf);
        }

        if (!fromFile.isFile()) {
            throw new IOException("FileCopy: " + "can't copy directory: " + inf);
        }

        if (!fromFile.canRead()) {
            throw new IOException("FileCopy: " + "source file is unreadable: "
                + inf);
        }

        // A directory as destination receives a file with the source's name inside it.
        if (toFile.isDirectory()) {
            toFile = new File(toFile, fromFile.getName());
        }

        if (toFile.exists()) {
            if (!toFile.canWrite()) {
                throw new IOException("FileCopy: "
                    + "destination file is unwriteable: " + outf);
            }
        } else {
            // A bare file name has no parent, so the working directory is checked, which is also
            // where FileOutputStream resolves that name.
            String parent = toFile.getParent();

            if (parent == null) {
                parent = System.getProperty("user.dir");
            }

            File dir = new File(parent);

            if (!dir.exists()) {
                throw new IOException("FileCopy: "
                    + "destination directory doesn't exist: " + parent);
            }

            if (!dir.isDirectory()) {
                throw new IOException("FileCopy: "
                    + "destination is not a directory: " + parent);
            }

            if (!dir.canWrite()) {
                throw new IOException("FileCopy: "
                    + "destination directory is unwriteable: " + parent);
            }
        }

        FileInputStream from = null;
        FileOutputStream to = null;

        try {
            from = new FileInputStream(fromFile);
            // An existing destination file is overwritten.
            to = new FileOutputStream(toFile);

            byte[] buffer = new byte[4096];
            int bytesRead;

            // Copies in 4096-byte chunks until read returns -1 at end of stream; only bytesRead
            // bytes of each chunk are written.
            while ((bytesRead = from.read(buffer)) != -1)
                to.write(buffer, 0, bytesRead);
        } finally {
            // Close errors are swallowed so that the second stream is still closed and an
            // exception from the copy loop reaches the caller unchanged.
            if (from != null) {
                try {
                    from.close();
                } catch (IOException e) {
                    ;
                }
            }

            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
    }
}
