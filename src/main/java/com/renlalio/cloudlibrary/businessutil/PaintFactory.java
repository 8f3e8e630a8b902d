/*
 * Reads a saved room label from an XML tag file, gives the tag choices for a room type, and lists
 * a room folder's recordings. readRoomLabel walks the XML once and remembers the name of the
 * latest group element, so each item after it lands in the matching label field. loadLabelOptions
 * collects string arrays from resources into a map with short keys. listFiles filters a folder by
 * file extension.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.util.Xml;

import com.renlalio.cloudlibrary.entity.RoomLabel;
import com.renlalio.common.PreferenceManager;
import com.renlalio.res.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 房间标签: reads the tag file that RoomTagActivity writes, and the tag choices of a room type.
 */
public class PaintFactory {

    /**
     * The label saved in the file, null when there is none or it cannot be read. Groups are told
     * apart by their name: base (space tags), price, style and material.
     */
    public static RoomLabel readRoomLabel(Context context, String xmlPath) {
        File file = new File(xmlPath);
        // A missing or zero-length file gives null without parsing, so an empty file is not
        // treated as an error.
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            RoomLabel label = new RoomLabel();
            String group = null;
            // Only start tags matter. The group name stays set until the next group element, and
            // an item before any group matches no branch, so it is ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("comment".equals(parser.getName())) {
                    // nextText returns the element's text and moves the parser to its end tag.
                    label.setTag_comment(parser.nextText());
                } else if ("group".equals(parser.getName())) {
                    group = parser.getAttributeValue(null, "name");
                } else if ("item".equals(parser.getName())) {
                    String item = parser.nextText();
                    // Group names are compared with string resources of the current locale, so the
                    // file's group names must match those strings exactly.
                    if (context.getString(R.string.common_base).equals(group)) {
                        // Space tags add up in a list, while price, style and material hold one
                        // value each. For example, price items "A" then "B" leave tag_p as "B".
                        label.getTag_r().add(item);
                    } else if (context.getString(R.string.common_price).equals(group)) {
                        label.setTag_p(item);
                    } else if (context.getString(R.string.common_style).equals(group)) {
                        label.setTag_s(item);
                    } else if (context.getString(R.string.common_material).equals(group)) {
                        label.setTag_m(item);
                    }
                }
            }
            return label;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // A failure while closing is ignored, so it does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static RoomLabel loadRoomLabel(Context context, String xmlPath) {
        return readRoomLabel(context, xmlPath);
    }

    /**
     * The tag choices of a room type: "r" space tags (none for types without them), "p"/"p_id"
     * price, "s"/"s_id" style, "m"/"m_id" material of the user's brand.
     */
    public static HashMap<String, String[]> loadLabelOptions(Context context, int roomType) {
        HashMap<String, String[]> options = new HashMap<String, String[]>();
        // getIdentifier looks up an array named after the type, for example "tag_3" for type 3. It
        // returns 0 when no such array exists, and that case stores null under "r".
        int id = context.getResources().getIdentifier("tag_" + roomType, "array", context.getPackageName());
        options.put("r", id == 0 ? null : context.getResources().getStringArray(id));
        options.put("p", context.getResources().getStringArray(R.array.price));
        options.put("p_id", context.getResources().getStringArray(R.array.price_id));
        options.put("s", context.getResources().getStringArray(R.array.style));
        options.put("s_id", context.getResources().getStringArray(R.array.style_id));
        // The brand defaults to "sp" and is compared ignoring case, so an unset value or "SP"
        // picks the sp arrays; any other value picks the wy arrays.
        boolean sp = PreferenceManager.getInstance().getString("userBrand", "sp").equalsIgnoreCase("sp");
        options.put("m", context.getResources().getStringArray(sp ? R.array.material_sp : R.array.material_wy));
        options.put("m_id", context.getResources().getStringArray(sp ? R.array.material_sp_id : R.array.material_wy_id));
        return options;
    }

    /**
     * The sound recordings in a room's folder (they are kept as plain files, not in the room
     * list).
     */
    public static File[] listFiles(String dir) {
        // File.listFiles returns null when the path is not a readable folder. The extension test
        // is case-sensitive, so a name ending in ".MP3" is left out.
        return new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && (file.getName().endsWith(".amr") || file.getName().endsWith(".mp3"));
            }
        });
    }
}
