/*
 * Reads note records from a content provider, copies and unpacks each referenced .snb archive into
 * a temporary folder, parses its XML into pages, and turns each page into a MemoItem with title,
 * date, text, tags and media resources. queryMemoItems walks the cursor prepared by setupExporter,
 * builds a SnoteFile per row and hands it to getMemoItem. getMemoItem first loads the relationship
 * file into an id-to-path map, then streams the main XML through one XmlPullParser shared with the
 * parse helpers. Each helper advances that parser to its element's end tag, so the caller resumes
 * after the consumed element. Progress and errors go to an ExportProgress, cancel() stops the row
 * loop between rows, and deleteTempFile removes the folder the extraction fills.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.memo.MemoItem;
import com.cysanix.clink.libraries.memo.MemoItems;
import com.cysanix.clink.libraries.memo.ResourceItem;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import memo.export.snote.progress.notify.adapter.ExportProgress;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SamsungSnote1Exporter extends BaseExporter implements IMemoExporter {

    private static final String TAG = "SamsungSnote1Exporter";

    /**
     * Shared instance created lazily by getInstance; it is public, so code elsewhere can also
     * replace it.
     */
    public static SamsungSnote1Exporter instance;
    /**
     * Every archive copy and extraction lands here, so all files of one export share this folder
     * until deleteTempFile removes it.
     */
    public static final String TEMP_DIR = Environment.getExternalStorageDirectory().getPath() + "/Clink/MemoTemp/";

    /**
     * One parsed page; all strings start as "" so the parser can append with += without a null
     * check or a literal "null" prefix.
     */
    public static class MemoPage {
        public ArrayList<String> images;
        public String text;
        public String audio;
        public String video;
        public String tags;

        public MemoPage() {
            this.images = new ArrayList<String>();
            this.text = "";
            this.audio = "";
            this.video = "";
            this.tags = "";
        }
    }

    /**
     * Result of one sn:SNoteObj element: its text-box text and at most one image path, because a
     * later v:imagedata overwrites an earlier one.
     */
    public static class TextObject {
        public String text;
        public String image;
        public TextObject() {
            this.text = "";
            this.image = "";
        }
    }

    /**
     * Media and tags of one sn:page; a repeated element inside the page overwrites the earlier
     * value, so the last one wins.
     */
    public static class PageMedia {
        public String audio;
        public String video;
        public String tags;

        public PageMedia() {
            this.video = "";
            this.audio = "";
            this.tags = "";
        }
    }

    /**
     * Column names compared against the base class's fields array in queryMemoItems to decide
     * which SnoteFile field a cursor value fills.
     */
    public enum SamsungSnote1Columns {
        PATH("path"),
        NAME("name"),
        MODIFYED_TIME("ModifiedTime"),
        TAG_CONTENT("Tag_Content");

        public String fieldName;

        SamsungSnote1Columns( String name ) {
            this.fieldName = name;
        }
    }

    /**
     * One cursor row; fields default to "" so a column that is absent leaves an empty string, and
     * an empty path later fails the isFile check in getMemoItem.
     */
    public class SnoteFile {
        public String path;
        public String name;
        public String modifiedTime;
        public String tagContent;

        public SnoteFile() {
            path = "";
            name = "";
            modifiedTime = "";
            tagContent = "";
        }
    }

    /**
     * The null check and creation run under the class lock, so two threads calling at once still
     * get one instance; the Context passed on later calls is ignored.
     */
    public static SamsungSnote1Exporter getInstance(Context context) {
        synchronized (SamsungSnote1Exporter.class) {
            if (instance == null) {
                instance = new SamsungSnote1Exporter(context);
            }
        }
        return instance;
    }

    public SamsungSnote1Exporter(Context context) {
        super(context);
        // Only rows whose IsFolder and deleted columns both equal "0" are read, so folders and
        // deleted entries never reach the export.
        selection = "IsFolder == ? AND deleted == ?";
        selectionArgs = new String[] { "0", "0" };
    }

    /**
     * Counts by running the full query with no notifier, so every archive is still copied,
     * unzipped and parsed, empty memos are excluded, and errors are not reported; a failed setup
     * gives 0.
     */
    @Override
    public int getCount() {
        MLog.d(TAG, "getCount start");
        List<MemoItem> items = this.queryMemoItems(null);
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        MLog.d(TAG, "getCount end, size:" + count);

        return count;
    }

    /**
     * Returns null when the query fails or the export was cancelled, otherwise all non-empty memo
     * pages wrapped in a MemoItems.
     */
    @Override
    public ComponentItems exports(ProgressNotifier notifier, int startPos, int backupCount) {
        // This object is the only ExportListener the class casts to, so progress and error calls
        // in queryMemoItems depend on it being an ExportProgress.
        ExportListener notifyProgress = new ExportProgress(this, notifier, startPos, backupCount);

        List<MemoItem> items = this.queryMemoItems(notifyProgress);
        if (items == null) {
            return null;
        }
        // Resets the counter that queryMemoItems incremented for progress, leaving it at zero for
        // the next run.
        currentCount = 0;

        if (isCancel)
            return null;

        MemoItems memoItems = new MemoItems();
        memoItems.setMemoItems(items);

        return memoItems;
    }

    /**
     * Returns null only when setupExporter fails; otherwise a list, possibly empty, of every
     * non-empty page from every readable row, stopping early when cancel() is called.
     */
    public final List<MemoItem> queryMemoItems(final ExportListener notifier) {

        // setup
        Uri uri = Uri.parse("content://com.infraware.provider.SNoteProvider/fileMgr");
        // setupExporter is expected to open the cursor and fill fields and positions used below;
        // on failure resultMsg carries the reason.
        if (!setupExporter(uri)) {
            // do fail
            MLog.e(TAG, "setupExporter fail : " + resultMsg);
            sendErrorMsg(notifier, UDM.RESULT_CODE.ERROR_BACKUP_ETC,
                    "setupExporter fail : " + resultMsg);
            return null;
        }
        currentCount = 0;

        SnoteFile snoteFile;
        List<MemoItem> memoItems = new ArrayList<MemoItem>();

        // isCancel is checked before each row, so a cancel takes effect after the current archive
        // finishes parsing.
        while (isCancel == false && cursor.moveToNext()) {
            snoteFile = new SnoteFile();

            // fields and positions run in parallel: positions[j] is the cursor column index for
            // the name in fields[j].
            for (int j = 0; j < fields.length; j++) {
                String val = null;

                try {
                    String fieldName = this.fields[j];
                    if (SamsungSnote1Columns.PATH.fieldName.equals(fieldName)) {
                        //get path
                        val = StringUtil.replaceNull(cursor.getString(positions[j]));
                        snoteFile.path = val;
                    } else if (SamsungSnote1Columns.NAME.fieldName.equals(fieldName)) {
                        //get name
                        val = StringUtil.replaceNull(cursor.getString(positions[j]));
                        snoteFile.name = val;
                    } else if (SamsungSnote1Columns.MODIFYED_TIME.fieldName.equals(fieldName)) {
                        //get modifiedTime
                        val = StringUtil.replaceNull(cursor.getString(positions[j]));
                        snoteFile.modifiedTime = val;
                    } else if (SamsungSnote1Columns.TAG_CONTENT.fieldName.equals(fieldName)) {
                        //get tagContent
                        val = StringUtil.replaceNull(cursor.getString(positions[j]));
                        // Only a value ending in '|' is converted, and then every '|' becomes a
                        // comma; for "work|home|" this gives "work,home,", which addTags splits
                        // into "work" and "home" because split drops the trailing empty piece.
                        // "work|home" stays one tag.
                        snoteFile.tagContent = val;
                        //turn '|' separators into commas
                        if(snoteFile.tagContent.endsWith("|"))
                            snoteFile.tagContent = snoteFile.tagContent.replace("|", ",");
                    }

                    if (val != null) {
                        MLog.d(TAG, "field: " + this.fields[j] + ", value: " + val);
                    }
                } catch (SecurityException e) {
                    MLog.e(e);
                    closeCursor(cursor);
                    throw e;
                } catch (Exception e) {
                    MLog.e(TAG, e);
                    snoteFile = null;
                    break;
                }
            }

            // One archive can yield several MemoItems, one per page.
            ArrayList<MemoItem> items = getMemoItem(snoteFile, notifier);
            if (items != null) {
                for (MemoItem md : items) {
                    // Empty pages are left out and do not advance currentCount, so progress counts
                    // exported memos, not cursor rows.
                    if (md.isEmptyMemo()) {
                        continue;
                    } else {
                        currentCount++;
                        memoItems.add(md);
                    }
                }
            }

            // Progress is sent once per row, even when the row produced nothing, as offset plus
            // memos collected so far out of total.
            if (notifier != null) {
                ExportProgress p = (ExportProgress) notifier;
                p.notifier.progress(p.offset + currentCount, p.total);
            }
        }

        // Reached both at the end of the cursor and after a cancel, so the cursor is closed in
        // either case.
        closeCursor( cursor );

        return memoItems;
    }

    /**
     * Returns null for a null row or any failure before parsing, with the reason sent to the
     * notifier; XML errors after that only log and yield whatever pages were completed.
     */
    public ArrayList<MemoItem> getMemoItem(SnoteFile snoteFile, ExportListener notifier) {

        if (snoteFile != null) {
            ArrayList<MemoItem> memoItems = new ArrayList<MemoItem>();

            // check valid file
            if (!new File(snoteFile.path).isFile()) {
                MLog.e(TAG, "Snb file not exists : " + snoteFile.path);
                sendErrorMsg(notifier, UDM.RESULT_CODE.ERROR_BACKUP_ETC,
                        "Snb file not exists : " + snoteFile.path);
                return null;
            }

            // copy file
            String zipFilePath = null;
            // The copy into TEMP_DIR must succeed for the row to continue; a failure ends the row
            // with a reported error.
            File srcFile = new File(snoteFile.path);
            File destFile = new File(TEMP_DIR + srcFile.getName());
            try {
                FileUtil.copyFile(srcFile, destFile);
                zipFilePath = destFile.getAbsolutePath();
            } catch (SecurityException e) {
                MLog.e(e);
                throw e;
            } catch (Exception e) {
                MLog.e(TAG, e);
                zipFilePath = null;
            }
            if (zipFilePath == null) {
                MLog.e(TAG, "Fail snb file copy : " + snoteFile.path);
                sendErrorMsg(notifier, UDM.RESULT_CODE.ERROR_BACKUP_ETC,
                        "Fail snb file copy : " + snoteFile.path);
                return null;
            }
            // unzipping file
            String unZipPath = "";
            try {
                // Extracts the archive at snoteFile.path into TEMP_DIR; the returned path is used
                // as a prefix without adding a separator, so paths below expect it to end with
                // one.
                unZipPath = FileUtil.unzipFile(snoteFile.path, TEMP_DIR, true);
                if (unZipPath == null) {
                    MLog.e(TAG, "Fail snb file unzip : " + snoteFile.path);
                    sendErrorMsg(notifier, UDM.RESULT_CODE.ERROR_BACKUP_ETC,
                            "Fail snb file unzip : " + snoteFile.path);
                    return null;
                }
            } catch (SecurityException e) {
                MLog.e(e);
                throw e;
            } catch (Exception e) {
                MLog.e(TAG, e);
                sendErrorMsg(notifier, UDM.RESULT_CODE.ERROR_BACKUP_ETC, e.getMessage());
                return null;
            }

            // read file
            String textContentsPath = unZipPath + "snote/snote.xml";
            // The archive must contain snote/snote.xml; without it the row is rejected with an
            // error.
            if (!new File(textContentsPath).exists()) {
                MLog.e(TAG, "Contents file not exists : " + textContentsPath);
                sendErrorMsg(notifier, UDM.RESULT_CODE.ERROR_BACKUP_ETC,
                        "Contents file not exists : " + textContentsPath);
                return null;
            }

            // readFileText returns null on a read failure; the relationship text is allowed to be
            // missing and is treated as empty below.
            String snoteData = readFileText(textContentsPath);
            String snoteRelsData = readFileText(unZipPath + "snote/_rels/snote.xml.rels");

            // parse rels files
            HashMap<String,String> relsMap = new HashMap<String, String>();
            // The default factory is not namespace-aware, so element and attribute names are
            // compared with their prefixes, such as "sn:page" or "r:id".
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput( new StringReader( snoteRelsData == null ? "" : snoteRelsData ) );
                int eventType = xpp.next();
                String desc = xpp.getName();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        if(desc.equals("Relationship")) {
                            String relId = xpp.getAttributeValue("","Id");
                            String relPath = xpp.getAttributeValue("","Target");
                            // Targets containing ".zdib" are left out, so an object referring to
                            // one gets no image or audio path.
                            if (relPath.contains(".zdib") == false) {
                                relsMap.put(relId, relPath);
                            }
                        }
                    }
                    if(eventType == XmlPullParser.END_TAG) {
                        // Parsing stops at the closing Relationships tag; on a parse error the map
                        // keeps the entries read so far.
                        if(desc.equals("Relationships")) {
                            break;
                        }
                    }
                    eventType = xpp.next();
                    desc = xpp.getName();
                }

            }
            catch (XmlPullParserException e) {
                MLog.e(TAG, e);
            }
            catch (IOException e) {
                MLog.e(TAG, e);
            }

            // parse xml data
            ArrayList<MemoPage> info = new ArrayList<MemoPage>();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();

                // Pages are collected in document order; a page is added to info only when the
                // next sn:page starts or when the closing sn:document tag is reached.
                xpp.setInput( new StringReader( snoteData ) );
                int eventType = xpp.next();
                String desc = xpp.getName();
                MemoPage memoPage = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG) {
                        if (desc.equals("sn:page")) {
                            if (memoPage != null) {
                                info.add(memoPage);
                            }
                            memoPage = new MemoPage();
                            // parsePageMedia consumes events up to this page's end tag, so the
                            // sn:SNoteObj and sn:l branches below only see such elements when they
                            // follow that end tag, and they attach to the most recent page.
                            PageMedia pageMedia = parsePageMedia(xpp, relsMap);
                            memoPage.video = pageMedia.video;
                            memoPage.audio = pageMedia.audio;
                            memoPage.tags = pageMedia.tags;
                        }
                        else if(desc.equals("sn:SNoteObj")) {
                            if (memoPage != null) {
                                TextObject textObject = parseShape(xpp, relsMap);
                                if (textObject.text != null && textObject.text.length() > 0) {
                                    memoPage.text += textObject.text;
                                }
                                if (textObject.image != null && textObject.image.length() > 0) {
                                    memoPage.images.add(textObject.image);
                                }
                            } else {
                                break;
                            }
                        }
                        else if(desc.equals("sn:l")) {
                            if (memoPage != null) {
                                memoPage.text += parseLine(xpp);
                            } else {
                                break;
                            }
                        }
                    }
                    if(eventType == XmlPullParser.END_TAG) {
                        // Without this closing tag, for example on a truncated file, the last
                        // pending page is never added.
                        if (desc.equals("sn:document")) {
                            if (memoPage != null) {
                                info.add(memoPage);
                            }
                            break;
                        }
                    }

                    eventType = xpp.next();
                    desc = xpp.getName();
                }
            }
            catch (XmlPullParserException e) {
                MLog.e(TAG, e);
            }
            catch (IOException e) {
                MLog.e(TAG, e);
            }

            // Each page becomes its own MemoItem sharing the file's title and modified time.
            for (MemoPage item : info) {
                MemoItem md = new MemoItem();
                // Removes the extension for the title, for example "Meeting.snb" becomes
                // "Meeting"; snoteFile.name itself is changed, so later pages see the stripped
                // name.
                if( snoteFile.name != null && snoteFile.name.endsWith(".snb") ){
                    snoteFile.name = snoteFile.name.substring( 0, snoteFile.name.lastIndexOf(".snb"));
                }
                md.title = snoteFile.name;
                md.date = snoteFile.modifiedTime;

                if (item.text != null) {
                    md.textContents = item.text;
                }

                //Tags
                HashMap<String,String> tagsMap = new HashMap<String, String>();
                // File-level and page-level tags are merged as map keys, so "a,b" plus "b,c" gives
                // a, b and c once each, in HashMap order rather than input order.
                this.addTags(tagsMap, snoteFile.tagContent);
                this.addTags(tagsMap, item.tags);

                if (tagsMap.size() > 0) {
                    md.tagList.addAll( new ArrayList<String>(tagsMap.keySet()) );
                }

                // if exist video file
                if (item.video != null && item.video.trim().length() > 0) {
                    // The video value is used as given, while audio and image paths below are
                    // relationship targets resolved inside the extracted snote folder.
                    ResourceItem video = ResourceItem.makeResourceItem(item.video,
                            ResourceItem.ResourceType.VIDEO);
                    if (video != null) {
                        md.resourceItemList.add(video);
                    }
                }
                // if exist audio file
                if (item.audio != null && item.audio.trim().length() > 0) {
                    // A relationship target such as "media/rec.amr" becomes unZipPath +
                    // "snote/media/rec.amr".
                    ResourceItem audio = ResourceItem.makeResourceItem(unZipPath + "snote" + "/" + item.audio,
                            ResourceItem.ResourceType.AUDIO);

                    if (audio != null) {
                        md.resourceItemList.add(audio);
                    }
                }

                // if exist image files
                for (String imagePath : item.images) {
                    // Adds one IMAGE resource per collected image; makeResourceItem returning null
                    // skips that entry.
                    ResourceItem image = ResourceItem.makeResourceItem(unZipPath + "snote/" + imagePath,
                            ResourceItem.ResourceType.IMAGE);
                    if (image != null) {
                        md.resourceItemList.add(image);
                    }
                }

                memoItems.add(md);
            }
            return memoItems;
        }
        return null;
    }

    /**
     * Tags are stored as keys with null values, so duplicates collapse; parts are not trimmed, and
     * an inner empty part such as in "a,,b" is kept as an empty tag.
     */
    public final void addTags(HashMap<String, String> map, String strTag) {
        if (TextUtils.isEmpty(strTag)) {
            return;
        }
        String[] tagsSplit = strTag.split(",");
        for (String tag : tagsSplit) {
            map.put(tag, null);
        }
    }

    /**
     * Called right after the sn:page start tag; reads media and tags from the following events and
     * leaves the parser on that page's end tag.
     */
    public final PageMedia parsePageMedia(XmlPullParser xpp, HashMap<String, String> relsData) {
        PageMedia pageMedia = new PageMedia();
        try {
            int eventType = xpp.next();
            String desc = xpp.getName();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(desc.equals("sn:Video")) {
                        // Attribute lookups use an empty namespace and the prefixed name, matching
                        // the non-namespace-aware parser.
                        pageMedia.video = xpp.getAttributeValue("","sn:val");
                    }
                    else if(desc.equals("sn:sNoteRecord")) {
                        String relId = xpp.getAttributeValue("","r:id");
                        if (relsData != null) {
                            String relPath = relsData.get(relId);
                            if (relPath != null) {
                                pageMedia.audio = relPath;
                            }
                        }
                    }
                    else if(desc.equals("sn:sNoteTag")) {
                        pageMedia.tags = xpp.getAttributeValue("","sn:val");
                    }
                }
                if(eventType == XmlPullParser.END_TAG) {
                    if(desc.equals("sn:page")) {
                        break;
                    }
                }
                eventType = xpp.next();
                desc = xpp.getName();
            }
        }
        catch (XmlPullParserException e){
            MLog.e(TAG, e);
        }
        catch (IOException e){
            MLog.e(TAG, e);
        }

        return pageMedia;
    }

    /**
     * Called on an sn:SNoteObj start tag and leaves the parser on its end tag; on a parse error it
     * returns whatever was found so far.
     */
    public final TextObject parseShape(XmlPullParser xpp, HashMap<String, String> relsData) {
        TextObject textObject = new TextObject();
        try {
            int eventType = xpp.next();
            String desc = xpp.getName();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if (desc.equals("sn:txbxContent")) {
                        textObject.text = readTextBoxText(xpp);
                    }
                    else if( desc.equals("v:imagedata")) {
                        String relId = xpp.getAttributeValue("", "r:id");
                        if (relsData != null) {
                            String relPath = relsData.get(relId);
                            if (relPath != null) {
                                // The image path is set only when its r:id resolves in the
                                // relationship map; an unknown id leaves the image empty.
                                textObject.image = relPath;
                            }
                        }
                    }
                }
                if(eventType == XmlPullParser.END_TAG) {
                    if(desc.equals("sn:SNoteObj")) {
                        break;
                    }
                }
                eventType = xpp.next();
                desc = xpp.getName();
            }
        }
        catch (XmlPullParserException e){
            MLog.e(TAG, e);
        }
        catch (IOException e){
            MLog.e(TAG, e);
        }

        return textObject;
    }

    /**
     * Concatenates the text of every sn:l line up to the closing sn:txbxContent tag; line breaks
     * come only from sn:paraend runs.
     */
    public final String readTextBoxText(XmlPullParser xpp) {
        StringBuilder builder = new StringBuilder();
        try {
            int eventType = xpp.next();
            String desc = xpp.getName();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(desc.equals("sn:l")) {
                        String text = parseLine(xpp);
                        builder.append(text);
                    }
                }
                if(eventType == XmlPullParser.END_TAG) {
                    if(desc.equals("sn:txbxContent")) {
                        break;
                    }
                }

                eventType = xpp.next();
                desc = xpp.getName();
            }
        }
        catch (XmlPullParserException e){
            MLog.e(TAG, e);
        }
        catch (IOException e){
            MLog.e(TAG, e);
        }

        return builder.toString();
    }

    /**
     * Joins the text of all sn:r runs until the closing sn:l tag; runs "Hello" and a paragraph end
     * give "Hello\n".
     */
    public final String parseLine(XmlPullParser xpp) {
        StringBuilder builder = new StringBuilder();
        try {
            int eventType = xpp.next();
            String desc = xpp.getName();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(desc.equals("sn:r")) {
                        String text = parseRunText(xpp);
                        builder.append(text);
                    }
                }
                if(eventType == XmlPullParser.END_TAG) {
                    if(desc.equals("sn:l")) {
                        break;
                    }
                }
                eventType = xpp.next();
                desc = xpp.getName();
            }
        }
        catch (XmlPullParserException e){
            MLog.e(TAG, e);
        }
        catch (IOException e){
            MLog.e(TAG, e);
        }

        return builder.toString();
    }

    /**
     * Returns at the first sn:t or sn:paraend inside the run, leaving the parser inside it;
     * parseLine reacts only to the next sn:r, so a second one in the same run adds nothing. A run
     * with neither gives "".
     */
    public final String parseRunText(XmlPullParser xpp) {
        try {
            int eventType = xpp.next();
            String desc = xpp.getName();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(desc.equals("sn:t")) {
                        // nextText reads the element's text and leaves the parser on the sn:t end
                        // tag.
                        return xpp.nextText();
                    }
                    else if(desc.equals("sn:paraend")) {
                        return "\n";
                    }
                }
                if(eventType == XmlPullParser.END_TAG) {
                    if(desc.equals("sn:r")) {
                        break;
                    }
                }
                eventType = xpp.next();
                desc = xpp.getName();
            }
        }
        catch (XmlPullParserException e){
            MLog.e(TAG, e);
        }
        catch (IOException e){
            MLog.e(TAG, e);
        }

        return "";
    }

    /**
     * Returns null on any failure other than a SecurityException, which is rethrown.
     */
    public final String readFileText(String path) {
        try {
            // Bytes are decoded with the platform default charset.
            return new String(FileUtil.readFile(path));
        }
        catch (SecurityException e) {
            MLog.e(e);
            throw e;
        }
        catch (Exception e) {
            MLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Carries no methods; callers cast it to ExportProgress, so any other implementation would
     * fail at those casts.
     */
    public interface ExportListener {

    }

    /**
     * Reports an error counted as one item.
     */
    public void sendErrorMsg(ExportListener notifier, UDM.RESULT_CODE code, String errorMsg){
        sendErrorMsg( notifier, code, errorMsg, 1 );
    }

    /**
     * Does nothing when notifier is null, which is the case for getCount, so errors during
     * counting are only logged.
     */
    public void sendErrorMsg(ExportListener notifier, UDM.RESULT_CODE code, String errorMsg, int backupCount){
        if( notifier != null ){
            ExportProgress p = (ExportProgress)notifier;
            p.notifier.error( code, errorMsg, backupCount );
        }
    }

    /**
     * Deletes the whole shared TEMP_DIR, including copies and extractions from every file; a
     * failure is only logged.
     */
    @Override
    public void deleteTempFile() {
        if (!FileUtil.removeFolder(TEMP_DIR)) {
            MLog.e(TAG, "removeFolder fail : " + TEMP_DIR);
        }
    }

    /**
     * Only sets the flag; the row loop in queryMemoItems and the check in exports read it, and
     * nothing here resets it.
     */
    @Override
    public void cancel() {
        isCancel = true;
    }


}
