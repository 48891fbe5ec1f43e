/*
 * Reads and writes a mail folder stored as a Maildir directory: each message is a file in "cur" or
 * "new" whose name holds a delivery time in seconds, a middle info part and, after a configurable
 * separator, a "2," flag list. getEntries parses those names back into entries,
 * add(MailFolderEntry) builds such a name from an entry and saves the message, and add(MailFolder,
 * boolean) creates a child Maildir with cur/new/tmp plus an empty index file. Sub folders are
 * looked up either inside this directory or in a sibling directory whose name comes from filling
 * the sub folder pattern with this folder's name. The random generator and the name sequence are
 * static, so all instances share them.
 */
package net.brirodor.net.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brirodor.util.ASCIITool;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EOL;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.FlagTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;

public final class MailFolderImplMaildir extends MailFolderImplBase {
    private static final Logger LOG = Logger.getLogger(MailFolderImplMaildir.class);
    /**
     * Created on first use by randomInt and reused afterwards.
     */
    private static SecureRandom random = null;
    /**
     * Counter behind the "Q<n>" part added to file names on retries; starts at 1 and grows by one
     * per use.
     */
    private static int sequence = 1;

    private final File folder;
    /**
     * When true, sub folders are children of this directory itself; otherwise they live in a
     * sibling directory named by the filled subFolderPattern.
     */
    private final boolean listInPlace;
    /**
     * Character between the unique part of a message file name and its "2," flag info.
     */
    private final char infoSeparator;
    private final String indexFilePattern;
    private final String subFolderPattern;

    public MailFolderImplMaildir(File pFolder, boolean pListInPlace, char pInfoSeparator,
            String pIndexFilePattern, String pSubFolderLocationPattern, boolean pCheckContents,
            ReadOnlySet<String> pHeaderNamesToStrip, ReadOnlySet<String> pHeaderPrefixesToStrip
    ) {
        super(pFolder.getName(), pCheckContents, pHeaderNamesToStrip, pHeaderPrefixesToStrip);
        // Rejects a non-directory before any field is set; both patterns must also be non-empty
        // after trimming.
        ArgumentTool.assertTrue(pFolder.isDirectory(), pFolder.getAbsolutePath() + " is no directory");
        this.folder = pFolder;
        this.listInPlace = pListInPlace;
        this.infoSeparator = pInfoSeparator;
        this.indexFilePattern = ArgumentTool.nonEmptyWhenTrimmed(pIndexFilePattern, "pIndexFilePattern");
        this.subFolderPattern = ArgumentTool.nonEmptyWhenTrimmed(pSubFolderLocationPattern,
                "pSubFolderLocationPattern");
    }

    @Override
    public final MailFolderFormat getFormat() {
        return MailFolderFormat.MAILDIR;
    }

    @Override
    public Iterator<MailFolder> getSubFolders() {
        List<MailFolder> result = new ArrayList<>();
        ReplacementMapper mapper = new ReplacementMapper();
        mapper.setVariable("name", getName());
        try {
            String subFolderName = mapper.fill(subFolderPattern);
            // The "name" variable is this folder's name, so the filled pattern is resolved next to
            // this folder unless sub folders are listed in place.
            File subFolderSource = listInPlace ? this.folder : new File(this.folder.getParentFile(), subFolderName);
            File[] fileArray = FileTool.listChildrenOf(subFolderSource, true);
            if (fileArray != null) {
                Map<String, File> folderCollection = new HashMap<>();
                for (int i = 0; i < fileArray.length; i++) {
                    File file = fileArray[i];
                    String name = file.getName();
                    // When listing in place, cur, new and tmp hold this folder's own messages and
                    // are not sub folders.
                    if (listInPlace && ("cur".equals(name) || "new".equals(name) || "tmp".equals(name))) {
                        continue;
                    }
                    folderCollection.put(name, file);
                }
                // skip entries that are the sub folder location of another entry
                for (int i = 0; i < fileArray.length; i++) {
                    // The mapper is refilled per entry, so a child whose name equals the pattern
                    // filled with a sibling's name is treated as that sibling's sub folder
                    // location and dropped.
                    mapper.setVariable("name", fileArray[i].getName());
                    String indexFileName = mapper.fill(subFolderPattern);
                    if (folderCollection.containsKey(indexFileName)) {
                        folderCollection.remove(indexFileName);
                    }
                }
                int count = folderCollection.size();
                if (count > 0) {
                    File[] folders = new File[count];
                    folderCollection.values().toArray(folders);
                    // Sorting by the File natural order gives a fixed listing, independent of the
                    // HashMap's iteration order.
                    Arrays.sort(folders);
                    for (int i = 0; i < count; i++) {
                        // Children are built with listInPlace false, so their own sub folders are
                        // sought beside them, not inside.
                        result.add(new MailFolderImplMaildir(folders[i], false, infoSeparator, indexFilePattern,
                                subFolderPattern, checkContentsForDuplicates(), getHeaderNamesToStrip(),
                                getHeaderPrefixesToStrip()));
                    }
                }
            }
        } catch (ReplacementException e) {
            // A pattern failure happens before any folder is added to result, so the returned
            // iterator is then empty.
            LOG.warn("invalid sub folder pattern: '" + subFolderPattern + "'", e);
        }
        return result.iterator();
    }

    @Override
    public Iterator<MailFolderEntry> getEntries() {
        List<MailFolderEntry> result = new ArrayList<>();
        // Files in tmp are never listed; files is null only when neither cur nor new can be
        // listed.
        File[] files = appendFiles(new File(this.folder, "cur"), null);
        files = appendFiles(new File(this.folder, "new"), files);
        if (files != null) {
            // Names are compared as plain strings, so time tokens of different width do not sort
            // numerically, e.g. "999.x" sorts after "1000.x".
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                int fileLength = fileName.length();
                // The file's modification time is the fallback when the leading token is not a
                // positive number.
                long deliveryTime = file.lastModified();
                int dotPos = fileName.indexOf('.');
                // At least two characters must precede the first dot for the token to count as a
                // time.
                if (dotPos > 1) {
                    String text = fileName.substring(0, dotPos);
                    try {
                        long time = Long.parseLong(text);
                        if (time > 0) {
                            // The token is in seconds; "1300000000.abc" gives 1300000000000
                            // milliseconds.
                            deliveryTime = 1000 * time;
                        }
                    } catch (NumberFormatException e) {
                        LOG.warn("not a valid time in first token: '" + text + "'", e);
                    }
                }
                // Every entry read here gets FLAGS_VALID, so its flag bits count as known.
                int flags = MailFolderEntryFlags.FLAGS_VALID;
                int infoPos = fileName.indexOf(infoSeparator);
                // With no separator, or one at position 0, markerOffset becomes the name length
                // and no flags are parsed.
                int markerOffset = infoPos > 0 ? infoPos : fileLength;
                if ((0 < markerOffset) && (markerOffset < fileLength)) {
                    // With separator ':' and name "123.abc.host:2,RS", infoPos is 12, info is
                    // "2,RS" and the loop adds REPLIED and SEEN.
                    String info = fileName.substring(markerOffset + 1);
                    if (info.startsWith("2,")) {
                        // Letters not in the switch are ignored.
                        for (int j = 2; j < info.length(); j++) {
                            switch (info.charAt(j)) {
                            case 'D':
                                flags |= MailFolderEntryFlags.DRAFT;
                                break;

                            case 'F':
                                flags |= MailFolderEntryFlags.FLAGGED;
                                break;

                            case 'P':
                                flags |= MailFolderEntryFlags.PASSED;
                                break;

                            case 'R':
                                flags |= MailFolderEntryFlags.REPLIED;
                                break;

                            case 'S':
                                flags |= MailFolderEntryFlags.SEEN;
                                break;

                            case 'T':
                                flags |= MailFolderEntryFlags.TRASHED;
                                break;
                            }
                        }
                    }
                }
                String moreInfo = "";
                // For "123.abc.host:2,RS", dotPos 3 and markerOffset 12 give "abc.host"; without a
                // separator everything after the first dot is taken.
                if ((dotPos > 0) && (markerOffset > 0) && ((markerOffset - dotPos - 1) > 0)) {
                    moreInfo = fileName.substring(dotPos + 1, markerOffset);
                }
                // The message is backed by the file itself and uses this folder's header stripping
                // settings.
                result.add(new MailFolderEntryImpl("-", new Date(deliveryTime), moreInfo, flags,
                        new RFC822MessageImplFile(file, getHeaderNamesToStrip(), getHeaderPrefixesToStrip())));
            }
        }
        return result.iterator();
    }

    /**
     * Returns pFiles unchanged when pFolder cannot be listed, the new listing when pFiles is null,
     * and otherwise a new array with pFiles first.
     */
    private File[] appendFiles(File pFolder, File[] pFiles) {
        File[] result = pFiles;
        File[] newFiles = pFolder.listFiles();
        if (newFiles != null) {
            if (result != null) {
                File[] allFiles = new File[result.length + newFiles.length];
                System.arraycopy(result, 0, allFiles, 0, result.length);
                System.arraycopy(newFiles, 0, allFiles, result.length, newFiles.length);
                result = allFiles;
            } else {
                result = newFiles;
            }
        }
        return result;
    }

    @Override
    public int add(MailFolderEntry pEntry) {
        Date deliveryDate = pEntry.getDeliveryDate();
        // Milliseconds are truncated to whole seconds, e.g. 1300000000999 becomes "1300000000".
        String timeToken = "" + (deliveryDate.getTime() / 1000);
        String[] moreInfo = splitMoreInfo(pEntry.getMoreInfo());
        String suffix = flagsToSuffix(pEntry.getFlags());
        // unseen new messages go to "new", everything else to "cur"
        boolean storeAsNew = !FlagTool.isSet(pEntry.getFlags(), MailFolderEntryFlags.SEEN)
                && (FlagTool.isSet(pEntry.getFlags(), MailFolderEntryFlags.FLAGS_VALID));
        // An entry without FLAGS_VALID goes to cur even if SEEN is not set.
        File targetFolder = new File(this.folder, storeAsNew ? "new" : "cur");
        File targetFile = null;
        String deduper = null;
        // This local counter counts attempts: the first name has no deduper, each later one adds
        // "Q" plus the next shared sequence value.
        int sequence = -1;
        RFC822Message message = pEntry.getMessage();
        State:
        {
            for (;;) {
                deduper = sequence < 0 ? "" : "Q" + nextSequence();
                // For time "1300000000", info tokens "abc" and "host", flags REPLIED|SEEN and
                // separator ':', this gives "1300000000.abc.host:2,RS"; a retry gives
                // "1300000000.abcQ1.host:2,RS".
                targetFile = new File(targetFolder, timeToken + "." + moreInfo[0] + deduper + "." + moreInfo[1]
                        + suffix);
                sequence++;
                // 1 keeps this name, 2 tries another name, and 3 clears targetFile so nothing is
                // written and 0 is returned.
                int mailState = checkMessageState(targetFile, message);
                if (mailState == 1) {
                    break;
                }
                if (mailState == 2) {
                    continue;
                }
                if (mailState == 3) {
                    targetFile = null;
                    break State;
                }
                LOG.warn("unsupported return value from checkMessageState(): " + mailState);
                break State;
            }
        }
        if (targetFile != null) {
            try {
                File targetFolderForFile = targetFile.getParentFile();
                // The target "new" or "cur" directory is created on demand before saving.
                if (!targetFolderForFile.isDirectory()) {
                    targetFolderForFile.mkdirs();
                }
                message.saveTo(targetFile, deliveryDate, EOL.LF);
                // The result counts added messages: 1 here, 0 when the entry is skipped or saving
                // fails.
                return 1;
            } catch (IOException e) {
                LOG.warn("could not add " + targetFile.getAbsolutePath(), e);
            }
        }
        return 0;
    }

    /**
     * Splits at the first dot and keeps each half only if it is alphanumeric; a missing first half
     * becomes "R" plus a random hex number, a missing second half becomes "localhost". pMoreInfo
     * must not be null; an empty string yields both defaults.
     */
    private String[] splitMoreInfo(String pMoreInfo) {
        String firstToken = null;
        String secondToken = null;
        int dotPos = pMoreInfo.indexOf('.');
        // The dot may not be the first character; the upper bound always holds once a dot is
        // found.
        if ((0 < dotPos) && (dotPos < pMoreInfo.length())) {
            String firstProposedToken = pMoreInfo.substring(0, dotPos);
            String secondProposedToken = pMoreInfo.substring(dotPos + 1);
            if (ASCIITool.isAlphaNumeric(firstProposedToken)) {
                firstToken = firstProposedToken;
            }
            if (ASCIITool.isAlphaNumeric(secondProposedToken)) {
                secondToken = secondProposedToken;
            }
        }
        if (firstToken == null) {
            // Integer.toHexString of a negative value yields eight hex digits, so the token length
            // varies.
            firstToken = "R" + Integer.toHexString(randomInt());
        }
        if (secondToken == null) {
            secondToken = "localhost";
        }
        return new String[] { firstToken, secondToken };
    }

    private synchronized int randomInt() {
        if (random == null) {
            random = new SecureRandom();
        }
        return random.nextInt();
    }

    /**
     * Returns the current value, then advances it: the first call gives 1.
     */
    private synchronized int nextSequence() {
        return sequence++;
    }

    /**
     * Returns an empty string when no bit in FLAG_MASK is set; otherwise letters follow the fixed
     * order D, F, P, R, S, T, which getEntries reads back. SEEN|FLAGGED with separator ':' gives
     * ":2,FS".
     */
    private String flagsToSuffix(int pFlags) {
        StringBuilder sb = new StringBuilder();
        if ((pFlags & MailFolderEntryFlags.FLAG_MASK) != 0) {
            sb.append(infoSeparator);
            sb.append("2,");
            if (FlagTool.isSet(pFlags, MailFolderEntryFlags.DRAFT)) {
                sb.append("D");
            }
            if (FlagTool.isSet(pFlags, MailFolderEntryFlags.FLAGGED)) {
                sb.append("F");
            }
            if (FlagTool.isSet(pFlags, MailFolderEntryFlags.PASSED)) {
                sb.append("P");
            }
            if (FlagTool.isSet(pFlags, MailFolderEntryFlags.REPLIED)) {
                sb.append("R");
            }
            if (FlagTool.isSet(pFlags, MailFolderEntryFlags.SEEN)) {
                sb.append("S");
            }
            if (FlagTool.isSet(pFlags, MailFolderEntryFlags.TRASHED)) {
                sb.append("T");
            }
        }
        return sb.toString();
    }

    @Override
    public int add(MailFolder pFolder, boolean pAddContents) {
        // This local shadows the field and ends up as the new child directory.
        File folder = null;
        File indexFile = null;
        ReplacementMapper mapper = new ReplacementMapper();
        mapper.setVariable("name", getName());
        String proposedReplacementPattern = null;
        try {
            proposedReplacementPattern = subFolderPattern;
            String subFolderName = mapper.fill(subFolderPattern);
            // Same location rule as getSubFolders, so a folder added here is found there.
            File subFolderSource = listInPlace ? this.folder : new File(this.folder.getParentFile(), subFolderName);
            folder = new File(subFolderSource, pFolder.getName());
            // cur, new and tmp are only created when the child directory did not exist yet.
            if (!folder.isDirectory()) {
                folder.mkdirs();
                File curFolder = new File(folder, "cur");
                File newFolder = new File(folder, "new");
                File tmpFolder = new File(folder, "tmp");
                if (!curFolder.isDirectory()) {
                    curFolder.mkdir();
                }
                if (!newFolder.isDirectory()) {
                    newFolder.mkdir();
                }
                if (!tmpFolder.isDirectory()) {
                    tmpFolder.mkdir();
                }
            }
            mapper.setVariable("name", pFolder.getName());
            // proposedReplacementPattern tracks which pattern is being filled, so the warning
            // names the one that failed.
            proposedReplacementPattern = indexFilePattern;
            String indexFileName = mapper.fill(indexFilePattern);
            // The index file name comes from the child's name and sits beside the child in the
            // same parent directory.
            indexFile = new File(subFolderSource, indexFileName);
            if (!indexFile.isFile()) {
                try {
                    // Opening and closing a stream creates an empty index file; a failure is only
                    // logged and the folder is still added.
                    new FileOutputStream(indexFile).close();
                } catch (IOException e) {
                    LOG.warn("could not create index file", e);
                }
            }
        } catch (ReplacementException e) {
            LOG.warn("invalid replacement pattern: '" + proposedReplacementPattern + "'", e);
            return 0;
        }
        if (pAddContents) {
            int result = 0;
            // Contents are copied through a fresh instance over the new directory, and its count
            // is returned.
            result += new MailFolderImplMaildir(folder, false, infoSeparator, indexFilePattern, subFolderPattern,
                    checkContentsForDuplicates(), getHeaderNamesToStrip(), getHeaderPrefixesToStrip()).addContentsOf(
                    pFolder);
            return result;
        } else {
            return 0;
        }
    }

    @Override
    protected boolean isEqual(Object pObj) {
        MailFolderImplMaildir other = (MailFolderImplMaildir) pObj;
        // listInPlace and indexFilePattern are not part of equality.
        return super.isEqual(pObj) && EqualTool.equals(this.folder, other.folder)
                && EqualTool.equals(this.infoSeparator, other.infoSeparator)
                && EqualTool.equals(this.subFolderPattern, other.subFolderPattern);
    }

    @Override
    protected int computeHashCode() {
        // Hashes the same fields that isEqual compares, keeping hash codes consistent with
        // equality.
        return HashTool.combine(new int[] { super.computeHashCode(), HashTool.compute(this.folder),
                HashTool.compute(this.infoSeparator), HashTool.compute(this.subFolderPattern) });
    }

    @Override
    public String toString() {
        // The absolute directory path identifies the folder in logs and listings.
        return folder.getAbsolutePath();
    }
}
