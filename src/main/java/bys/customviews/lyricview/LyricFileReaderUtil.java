/*
 * Loads a lyric file and answers lookups against the list of timed lyric items it holds. The first
 * 150 bytes deserialize to a header with a signature and the byte length of a serialized item
 * list, and that list follows the header. readLyricFile must run first; while no list is loaded,
 * lookups return -1, 0 or null. Item durations run end to end, so each lyric's end time is the
 * running sum of the durations up to and including it.
 */
package bys.customviews.lyricview;

import android.util.Log;

import bys.apps.tools.lyricserializer.SerializerClass;
import bys.apps.tools.lyricserializer.SerializerClass.FileHeader;
import bys.apps.tools.lyricserializer.SerializerClass.PartOneItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class LyricFileReaderUtil {

    private String mstrLyricFileName = null;

    /**
     * Null until a file has been read, and set back to null whenever a header fails to parse.
     */
    ArrayList<SerializerClass.PartOneItem> mPartOneItemList = null;

    /**
     * Walks the running duration sums and returns the first index whose end reaches the position.
     * With durations 2000, 3000, 1500 and position 4000 the sums are 2000 then 5000, so it returns
     * 1; a position past 6500 returns 3, the list size; with no list it returns -1.
     */
    public int getLyricIndexAtAudioPostion(int iAudioPosition) {
        int intLyricIndex = 0, intAudioPosition = 0;

        if (mPartOneItemList != null) {
            for (int i = 0; i < mPartOneItemList.size(); i++) {
                PartOneItem poi = mPartOneItemList.get(i);
                intAudioPosition += poi.intDuration;
                if (intAudioPosition >= iAudioPosition) {

                    return i;
                }
            }
            // past the last lyric
            intLyricIndex = mPartOneItemList.size();
        } else {
            intLyricIndex = -1;
        }

        return intLyricIndex;
    }

    /**
     * Sums the durations of items 0 through the index and ignores indices past the end: with 2000,
     * 3000, 1500, index 1 gives 5000 and index 9 gives 6500, while a negative index gives 0.
     */
    public int getLyricEndTime(int intLyricIndex) {
        int intLyricEndTime = 0;

        if (mPartOneItemList != null) {
            for (int i = 0; i <= intLyricIndex; i++) {

                if (mPartOneItemList.size() > i) {
                    PartOneItem poi = mPartOneItemList.get(i);
                    intLyricEndTime += poi.intDuration;
                }
            }

            Log.v("Lyric[" + intLyricIndex + "]", " Lyric End Time = " + intLyricEndTime);

            return intLyricEndTime;
        }
        return 0;

    }

    public int getLyricDuration(int intLyricIndex) {

        int intDuration = 0;

        // An index at or past the end yields 0 here, and the text getters yield null the same way.
        if (mPartOneItemList != null && intLyricIndex < mPartOneItemList.size()) {

            PartOneItem poi = mPartOneItemList.get(intLyricIndex);

            intDuration = poi.intDuration;

        }

        return intDuration;
    }


    public String getLyricEnglishText(int intLyricIndex) {

        String strTextEnglish = null;

        if (mPartOneItemList != null && intLyricIndex < mPartOneItemList.size()) {

            PartOneItem poi = mPartOneItemList.get(intLyricIndex);

            strTextEnglish = poi.strTextEnglish;

        }

        return strTextEnglish;
    }

    public String getLyricLocalText(int intLyricIndex) {

        String strTextLocal = null;

        if (mPartOneItemList != null && intLyricIndex < mPartOneItemList.size()) {

            PartOneItem poi = mPartOneItemList.get(intLyricIndex);

            strTextLocal = poi.strTextLocal;

        }

        return strTextLocal;
    }


    /**
     * Returns null when the signature isn't bys.lyr or when either deserialization throws,
     * including a cast to the wrong type; an IOException from the first read passes to the caller.
     */
    private ArrayList<PartOneItem> readHeader(FileInputStream in) throws IOException {

        byte[] bytSignature = new byte[150];
        int byteRead = in.read(bytSignature, 0, 150);

        Log.v("readHeader", "byteRead = " + byteRead);

        ArrayList<PartOneItem> aPartOneItemsListAfterDesialize = null;

        try {
            FileHeader aHeaderAfterDeserialize = (FileHeader) SerializerClass.deserializeObject(bytSignature);

            if (aHeaderAfterDeserialize.strSignature.compareTo("bys.lyr") != 0) {
                Log.v("LyricFileReader", "Invalid Lyric File");
                return null;
            }

            Log.v("readHeader", "aHeaderAfterDeserialize.intPartOneLength = " + aHeaderAfterDeserialize.intPartOneLength);

            // The list takes exactly intPartOneLength bytes right after the fixed 150-byte header.
            byte[] bytInfoList = new byte[aHeaderAfterDeserialize.intPartOneLength];
            byteRead = in.read(bytInfoList);
            Log.v("readHeader", "byteRead = " + byteRead);
            Log.v("readHeader", "bytSignature = " + bytSignature.length);
            Log.v("readHeader", "bytInfoList = " + bytInfoList.length);

            aPartOneItemsListAfterDesialize = (ArrayList<PartOneItem>) SerializerClass.deserializeObject(bytInfoList);
            Log.v("readHeader", "partOne List Size = " + aPartOneItemsListAfterDesialize.size());

        } catch (Exception e) {
            e.printStackTrace();
            aPartOneItemsListAfterDesialize = null;
        }

        return aPartOneItemsListAfterDesialize;
    }

    /**
     * Returns the number of lyric items, or 0 when the file can't be opened or is invalid. A file
     * whose header fails to parse is deleted. If opening fails or the first read throws, the list
     * from the previous call stays in place.
     */
    public int readLyricFile(String strLyricFile) {

        int intLyricCount = 0;
        FileInputStream in = null;

        mstrLyricFileName = strLyricFile;

        try {
            in = new FileInputStream(mstrLyricFileName);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        if (in == null) {
            intLyricCount = 0;
        } else {
            try {
                mPartOneItemList = this.readHeader(in);

                if (mPartOneItemList != null) {
                    intLyricCount = mPartOneItemList.size();
                } else {
                    File f = new File(strLyricFile);
                    if (f.exists()) {
                        f.delete();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return intLyricCount;
    }
}
