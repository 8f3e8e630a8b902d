/*
 * Static helpers for a building-plan editor. They find which wall a point or column lies on, and
 * draw note markers and picture thumbnails on a MemDrawDC. They also copy walls, openings,
 * columns, girders, corner windows, notes, matrices, polylines and furniture to and from
 * IDataContext trees, plus assorted file, string, network and device utilities. Each writeX method
 * has a readX partner that expects the same child names, attribute keys and child order, so a
 * change on one side must be mirrored on the other. Numbers are written with Locale.US so the
 * decimal separator is a '.', and are read back through lenient parse helpers that turn unparsable
 * text into zero. Block records loaded for furniture are cached in a map keyed by block id, and
 * g_lstBlock is a static map of that same shape.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.IDataContext;
import com.renlalio.common.utils.IOstreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlSerializer;

/**
 * Every method is static; apart from the two public static fields, nothing is kept between calls.
 */
public class DrawUtil {

    /**
     * Process-wide map from block id to loaded block record; it has the type of the cache argument
     * that readBlocks fills, and no method here writes to it directly.
     */
    public static HashMap<Integer, GMBlockRecord> g_lstBlock = new HashMap<Integer, GMBlockRecord>();
    public static boolean m_bLoading = false;


    /**
     * Returns the wall nearest to ptTest among walls whose IsPointOn accepts it within half that
     * wall's own width, or null. The test uses a copy of ptTest with z forced to 0, so height
     * never affects the result. ptOn is the output argument handed to IsPointOn for each wall in
     * turn.
     */
    public static GMWall DWinPtFindWall(ArrayList<GMWall> lstWall, Point3d ptTest, Point3d ptOn) {
        // Starting minimum: a hit at distance 1000 or more is never chosen. Because the test is a
        // strict '<', the earlier wall wins when two are equally near.
        double dMinDist = 1000.0;
        int i;
        GMWall pOnWall = null;
        // Copy, so that the caller's point keeps its z value.
        Point3d ptTest1 = new Point3d(ptTest);
        ptTest1.z = 0.0;
        for (i = 0; i < lstWall.size(); i++) {
            GMWall pWall = lstWall.get(i);
            if (pWall.IsPointOn(ptTest1, ptOn, pWall.m_dWidth / 2.0)) {
                double dDist = ptTest1.distanceTo(ptOn);
                if (dDist < dMinDist) {
                    dMinDist = dDist;
                    pOnWall = pWall;
                }
            }
        }
        return pOnWall;
    }


    /**
     * get the wall which the column located on.
     */
    public static GMWall coluPtFindWall(ArrayList<GMWall> lstWall, GMColu pColu) {
        GMWall pOnWall = null;
        Point3d ptOn = new Point3d();
        for (int i = 0; i < lstWall.size(); i++) {
            GMWall pWall = lstWall.get(i);
            Vector3d vDir = pWall.Direct();
            // A wall is a candidate only when its direction is parallel to the column's: the
            // cross-product length must be below 0.1. Opposite directions also give 0, so a column
            // facing either way along the wall matches.
            if (vDir.crossProduct(pColu.m_vecDir).length() < 0.1) {
                // Tolerance is half the wall width plus half the column width plus 5; for example,
                // a 240 wall and a 400 column give 120 + 200 + 5 = 325. The loop stops at the
                // first wall that passes, so with several candidates the one earlier in lstWall
                // wins, not the closest.
                if (pWall.IsPointOn(pColu.m_ptPosition, ptOn, pWall.m_dWidth / 2.0 + pColu.m_dWidth / 2.0 + 5.0)) {
                    pOnWall = pWall;
                    break;
                }
            }
        }
        return pOnWall;
    }


    /**
     * judge the screen point is near the wall.
     *
     * @param lstWall
     * @param ptHit    - the point
     * @param ptResult - the wall point
     * @return the wall
     */
    public static GMWall nearPtFindWall(ArrayList<GMWall> lstWall, Point3d ptHit, Point3d ptResult) {
        GMWall pOnWall = null;
        int i;
        // Large start value, so that the first accepted hit always becomes the best.
        double dMinDist = 10000000000.0;
        Point3d ptOn = new Point3d();
        for (i = 0; i < lstWall.size(); i++) {
            GMWall pWall = lstWall.get(i);
            // The tolerance handed to IsPointOn is the full wall width plus 400, wider than the
            // half width used by DWinPtFindWall; a 240 wall is tested with 640.
            if (pWall.IsPointOn(ptHit, ptOn, pWall.m_dWidth + 400.0)) {
                // Distance is measured from the hit to the point IsPointOn wrote into ptOn.
                // ptResult is copied only on a new best, so it is left untouched when null is
                // returned.
                double dDist = ptOn.distanceTo(ptHit);
                if (dDist < dMinDist) {
                    dMinDist = dDist;
                    pOnWall = pWall;
                    ptResult.set(ptOn);
                }
            }
        }
        return pOnWall;
    }

    /**
     * Returns the parsed value, or 0.0 when the text is not a number, such as "" or "12a". Only
     * NumberFormatException is caught, so a null argument lets Double.parseDouble's
     * NullPointerException reach the caller.
     */
    public static double getDoubleFromString(String s) {
        double dValue = 0.0;
        try {
            dValue = Double.parseDouble(s);
        } catch (NumberFormatException e) {
        }
        return dValue;
    }

    /**
     * Returns the parsed int, or 0 for null, empty text, fractional text such as "3.5", or values
     * beyond int range; Integer.parseInt reports all of these with NumberFormatException.
     */
    public static int getIntFromString(String s) {
        int dValue = 0;
        try {
            dValue = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }
        return dValue;
    }

    /**
     * Boolean.parseBoolean never throws: it yields true only for "true" in any letter case, and
     * false for everything else, null included.
     */
    public static boolean getBoolFromString(String s) {
        boolean dValue = false;
        try {
            dValue = Boolean.parseBoolean(s);
        } catch (NumberFormatException e) {
        }
        return dValue;
    }

    /**
     * Reader for writeWall. The node's own attributes give sure, width, height and handle. Its
     * children give the end points ("spt", "ept"), notes ("Infos"), inner segments ("InnerSegs")
     * and openings ("Openings"). A node with fewer than two children returns null, an absent
     * end-point child leaves that point at the origin, and unknown child names are ignored.
     */
    public static GMWall readWall(IDataContext context) {
        int i, kk;
        int nWallC = context.getChildCount();
        if (nWallC < 2)
            return null;
        Point3d pts, pte;
        boolean sure;
        String name;
        IDataContext child = null;
        pts = new Point3d();
        pte = new Point3d();
        ArrayList<GMDWin> lstDWin;
        lstDWin = new ArrayList<GMDWin>();
        ArrayList<GInfo> lstInfo;
        lstInfo = new ArrayList<GInfo>();
        ArrayList<GMWallInnerSeg> lstSeg;
        lstSeg = new ArrayList<GMWallInnerSeg>();
        sure = getBoolFromString(context.getValue("sure"));

        for (kk = 0; kk < nWallC; kk++) {
            child = context.getChild(kk);
            if (child == null) {
                continue;
            }
            name = child.getName();
            if (name.equals("spt")) {
                pts.x = getDoubleFromString(child.getValue("x"));
                pts.y = getDoubleFromString(child.getValue("y"));
            } else if (name.equals("ept")) {
                pte.x = getDoubleFromString(child.getValue("x"));
                pte.y = getDoubleFromString(child.getValue("y"));
            } else if (name.equals("Infos")) {
                readInfo(child, lstInfo);
            } else if (name.equals("InnerSegs")) {
                readWallSeg(child, lstSeg);
            }  else if (name.equals("Openings")) {
                readDWin(child, lstDWin);
            }
        }
        // The wall is constructed only after the loop, because both end points must be known
        // first; the lists collected during the loop are attached afterwards.
        GMWall pWall = new GMWall(pts, pte);
        pWall.m_bSure = sure;
        pWall.m_dWidth = getDoubleFromString(context.getValue("width"));
        pWall.m_dHeight = getDoubleFromString(context.getValue("height"));
        pWall.m_handle = getIntFromString(context.getValue("handle"));
        pWall.m_lstDWin.addAll(lstDWin);
        // Back-references are set before SortDWin is called, so every opening already points at
        // this wall when the list is reordered.
        for (i = 0; i < lstDWin.size(); i++) {
            lstDWin.get(i).m_pWall = pWall;
        }
        pWall.SortDWin();
        pWall.m_lstInfo.addAll(lstInfo);
        pWall.m_lstInnerSeg.addAll(lstSeg);
        return pWall;
    }


    /**
     * Appends one opening per "EOpening" child and skips children with any other name; this is the
     * reader for writeDWin. Each EOpening must have "inspt" and "vdir" children, which are
     * dereferenced without a null check. "Infos" is read only when present. An empty node returns
     * without touching lstDWin.
     */
    public static void readDWin(IDataContext context, ArrayList<GMDWin> lstDWin) {
        int nChild = context.getChildCount();
        if (nChild <= 0) {
            return;
        }
        for (int i = 0; i < nChild; i++) {
            IDataContext childN = context.getChild(i);
            if (childN.getName().equals("EOpening")) {
                GMDWin pDWin = new GMDWin();
                pDWin.m_DwKind = getIntFromString(childN.getValue("type"));
                IDataContext subnode = childN.getChild("inspt");
                pDWin.m_ptPosition.x = getDoubleFromString(subnode.getValue("x"));
                pDWin.m_ptPosition.y = getDoubleFromString(subnode.getValue("y"));
                subnode = childN.getChild("vdir");
                pDWin.m_Direction.x = getDoubleFromString(subnode.getValue("x"));
                pDWin.m_Direction.y = getDoubleFromString(subnode.getValue("y"));

                pDWin.m_handle = getIntFromString(childN.getValue("handle"));
                pDWin.m_dWidth = getDoubleFromString(childN.getValue("width"));
                pDWin.m_dHeight = getDoubleFromString(childN.getValue("height"));
                pDWin.m_nLeftOrRight = getIntFromString(childN.getValue("leftOrRight"));
                pDWin.m_nHasCover = getIntFromString(childN.getValue("haveCover"));
                pDWin.m_nHasDoorStone = getIntFromString(childN.getValue("doorStone"));
                // Elevation is parsed as an int because writeDWin stores it with no decimals
                // ("%.0f"); text with a fraction would parse to 0.
                pDWin.m_ptPosition.z = getIntFromString(childN.getValue("elev"));
                pDWin.m_dAngle = getDoubleFromString(childN.getValue("angle"));
                pDWin.m_dThick = getDoubleFromString(childN.getValue("depth"));
                pDWin.m_nSurePos = getIntFromString(childN.getValue("surepos"));
                pDWin.m_bSurePar = getBoolFromString(childN.getValue("surepar"));
                subnode = childN.getChild("Infos");
                if (subnode != null) {
                    readInfo(subnode, pDWin.m_lstInfo);
                }

                lstDWin.add(pDWin);
            }
        }
    }

    /**
     * Reader for writeGirder: width, height and surepar come from the node's attributes, the end
     * points from the "startpoint" and "endpoint" children, and notes from "Infos". A node without
     * children returns null; writeGirder always adds two children, so its output passes this
     * check.
     */
    public static GMGirder readGirder(IDataContext context) {

        int nWallC = context.getChildCount();
        if (nWallC <= 0) {
            return null;
        }
        GMGirder pGirder = new GMGirder();
        pGirder.m_dWidth = getDoubleFromString(context.getValue("width"));
        pGirder.m_dHeight = getDoubleFromString(context.getValue("height"));
        pGirder.m_bSurePar = getBoolFromString(context.getValue("surepar"));

        for (int kk = 0; kk < nWallC; kk++) {
            IDataContext child = context.getChild(kk);
            String name = child.getName();
            if (name.equals("startpoint")) {
                pGirder.m_ptStart.x = getDoubleFromString(child.getValue("x"));
                pGirder.m_ptStart.y = getDoubleFromString(child.getValue("y"));
            } else if (name.equals("endpoint")) {
                pGirder.m_ptEnd.x = getDoubleFromString(child.getValue("x"));
                pGirder.m_ptEnd.y = getDoubleFromString(child.getValue("y"));
            } else if (name.equals("Infos")) {
                readInfo(child, pGirder.m_lstInfo);
            }
        }
        return pGirder;
    }


    /**
     * Reader for writeColumn, built the same way: attributes for sizes and flags, children "pos",
     * "vdir" and "Infos". Returns null when the node has no children.
     */
    public static GMColu readColumn(IDataContext context) {

        int nWallC = context.getChildCount();
        if (nWallC <= 0) {
            return null;
        }
        GMColu pColu = new GMColu();
        pColu.m_dLength = getDoubleFromString(context.getValue("length"));
        pColu.m_dWidth = getDoubleFromString(context.getValue("width"));
        pColu.m_dHeight = getDoubleFromString(context.getValue("height"));
        pColu.m_nSurePos = getIntFromString(context.getValue("surepos"));
        pColu.m_bSurePar = getBoolFromString(context.getValue("surepar"));

        for (int kk = 0; kk < nWallC; kk++) {
            IDataContext child = context.getChild(kk);
            String name = child.getName();
            if (name.equals("pos")) {
                pColu.m_ptPosition.x = getDoubleFromString(child.getValue("x"));
                pColu.m_ptPosition.y = getDoubleFromString(child.getValue("y"));
            } else if (name.equals("vdir")) {
                pColu.m_vecDir.x = getDoubleFromString(child.getValue("x"));
                pColu.m_vecDir.y = getDoubleFromString(child.getValue("y"));
            } else if (name.equals("Infos")) {
                readInfo(child, pColu.m_lstInfo);
            }
        }

        // The type is reset to 0 on every load; writeColumn does not store it.
        pColu.m_nType = 0;
        return pColu;
    }

    /**
     * Writes a wall into the given node in the layout readWall expects: end points as "spt" and
     * "ept" children, sizes and flags as attributes, then notes, inner segments and openings.
     * Coordinates, width and height keep one decimal; for example, 1234.56 is stored as "1234.6".
     * Locale.US keeps '.' as the separator, which Double.parseDouble needs when the file is read
     * back.
     */
    public static void writeWall(IDataContext context, GMWall pWall) {
        IDataContext child = context.addChild("spt", false);
        child.setValue("x", String.format(Locale.US, "%.1f", pWall.m_ptStart.x));
        child.setValue("y", String.format(Locale.US, "%.1f", pWall.m_ptStart.y));

        child = context.addChild("ept", false);
        child.setValue("x", String.format(Locale.US, "%.1f", pWall.m_ptEnd.x));
        child.setValue("y", String.format(Locale.US, "%.1f", pWall.m_ptEnd.y));

        context.setValue("sure", Boolean.toString(pWall.m_bSure));
        context.setValue("width", String.format(Locale.US, "%.1f", pWall.m_dWidth));
        context.setValue("height", String.format(Locale.US, "%.1f", pWall.m_dHeight));
        context.setValue("handle", String.format("%d", pWall.m_handle));
        if (pWall.m_lstInfo.size() != 0) {
            writeInfo(context, pWall.m_lstInfo);
        }
        // "InnerSegs" is added even for an empty list, unlike "Infos" and "Openings", which appear
        // only when their lists are not empty.
        writeWallSeg(context, pWall.m_lstInnerSeg);
        if (pWall.m_lstDWin.size() > 0) {
            IDataContext child1 = context.addChild("Openings", true);
            for (int i = 0; i < pWall.m_lstDWin.size(); i++) {
                GMDWin pDWin = pWall.m_lstDWin.get(i);
                // Openings of kind 8 are not written, so they are absent after a save and reload.
                // If every opening is of that kind, an empty "Openings" node is left, which
                // readDWin treats as no openings.
                if (pDWin.m_DwKind == 8) {
                    continue;
                }
                writeDWin(child1, pWall.m_lstDWin.get(i));
            }
        }
    }

    /**
     * Children are named Seg0, Seg1, and so on by index; readWallSeg ignores the names and relies
     * only on their order. Type and sure are written as integers, end points with one decimal.
     */
    private static void writeWallSeg(IDataContext context, ArrayList<GMWallInnerSeg> mLstInnerSeg) {
        int i;
        IDataContext child = context.addChild("InnerSegs", false);
        for (i = 0; i < mLstInnerSeg.size(); i++) {
            GMWallInnerSeg seg = mLstInnerSeg.get(i);
            IDataContext child1 = child.addChild(String.format("Seg%d", i), false);
            child1.setValue("type", String.format("%d", seg.m_nType));
            child1.setValue("sure", String.format("%d", seg.m_nSure));

            child1.setValue("sx", String.format(Locale.US, "%.1f", seg.m_ptStart.x));
            child1.setValue("sy", String.format(Locale.US, "%.1f", seg.m_ptStart.y));
            child1.setValue("ex", String.format(Locale.US, "%.1f", seg.m_ptEnd.x));
            child1.setValue("ey", String.format(Locale.US, "%.1f", seg.m_ptEnd.y));
        }

    }

    /**
     * Reader for writeWallSeg: every child, whatever its name, becomes one segment in document
     * order, with z set to 0 and null as the third constructor argument.
     */
    private static void readWallSeg(IDataContext context, ArrayList<GMWallInnerSeg> mLstInnerSeg) {
        int i, c;
        int nType;
        int sure;
        double sx, sy, ex, ey;
        c = context.getChildCount();
        for (i = 0; i < c; i++) {
            IDataContext child1 = context.getChild(i);
            nType = getIntFromString(child1.getValue("type"));
            sure = getIntFromString(child1.getValue("sure"));
            sx = getDoubleFromString(child1.getValue("sx"));
            sy = getDoubleFromString(child1.getValue("sy"));
            ex = getDoubleFromString(child1.getValue("ex"));
            ey = getDoubleFromString(child1.getValue("ey"));
            GMWallInnerSeg pSeg = new GMWallInnerSeg(new Point3d(sx, sy, 0), new Point3d(ex, ey, 0), null);
            pSeg.m_nSure = sure;
            pSeg.m_nType = nType;
            mLstInnerSeg.add(pSeg);

        }

    }

    /**
     * Writes one opening as an "EOpening" child of context; writeWall passes its "Openings" node
     * here. Position keeps one decimal and direction six ("%f"). Width, height, elevation and
     * depth are rounded to whole units, so a width of 899.6 is stored as "900".
     */
    public static void writeDWin(IDataContext context, GMDWin pDWin) {

        IDataContext childN = context.addChild("EOpening", true);
        childN.setValue("type", String.format("%d", pDWin.m_DwKind));

        childN.setValue("handle", String.format("%d", pDWin.m_handle));
        IDataContext child = childN.addChild("inspt", false);
        child.setValue("x", String.format(Locale.US, "%.1f", pDWin.m_ptPosition.x));
        child.setValue("y", String.format(Locale.US, "%.1f", pDWin.m_ptPosition.y));
        child = childN.addChild("vdir", false);
        child.setValue("x", String.format(Locale.US, "%f", pDWin.m_Direction.x));
        child.setValue("y", String.format(Locale.US, "%f", pDWin.m_Direction.y));

        childN.setValue("width", String.format(Locale.US, "%.0f", pDWin.m_dWidth));
        childN.setValue("height", String.format(Locale.US, "%.0f", pDWin.m_dHeight));
        childN.setValue("leftOrRight", String.format("%d", pDWin.m_nLeftOrRight));
        childN.setValue("haveCover", String.format("%d", pDWin.m_nHasCover));
        childN.setValue("doorStone", String.format("%d", pDWin.m_nHasDoorStone));
        childN.setValue("elev", String.format(Locale.US, "%.0f", pDWin.m_ptPosition.z));
        childN.setValue("angle", String.format(Locale.US, "%f", pDWin.m_dAngle));
        childN.setValue("depth", String.format(Locale.US, "%.0f", pDWin.m_dThick));
        childN.setValue("surepos", Integer.toString(pDWin.m_nSurePos));
        childN.setValue("surepar", Boolean.toString(pDWin.m_bSurePar));

        if (pDWin.m_lstInfo.size() != 0) {
            writeInfo(childN, pDWin.m_lstInfo);
        }
    }

    /**
     * Writes a column in the layout readColumn expects. The direction vector keeps six decimals,
     * while position and sizes keep one.
     */
    public static void writeColumn(IDataContext context, GMColu pColu) {
        IDataContext child = context.addChild("pos", false);
        child.setValue("x", String.format(Locale.US, "%.1f", pColu.m_ptPosition.x));
        child.setValue("y", String.format(Locale.US, "%.1f", pColu.m_ptPosition.y));
        child = context.addChild("vdir", false);
        child.setValue("x", String.format(Locale.US, "%f", pColu.m_vecDir.x));
        child.setValue("y", String.format(Locale.US, "%f", pColu.m_vecDir.y));
        context.setValue("length", String.format(Locale.US, "%.1f", pColu.m_dLength));
        context.setValue("width", String.format(Locale.US, "%.1f", pColu.m_dWidth));
        context.setValue("height", String.format(Locale.US, "%.1f", pColu.m_dHeight));
        context.setValue("surepar", Boolean.toString(pColu.m_bSurePar));
        context.setValue("surepos", Integer.toString(pColu.m_nSurePos));
        if (pColu.m_lstInfo.size() != 0) {
            writeInfo(context, pColu.m_lstInfo);
        }
    }

    /**
     * Writes a girder for readGirder. The start point keeps one decimal and the end point six
     * ("%f"); both are read back as doubles.
     */
    public static void writeGirder(IDataContext context, GMGirder pGirder) {
        IDataContext child = context.addChild("startpoint", false);
        child.setValue("x", String.format(Locale.US, "%.1f", pGirder.m_ptStart.x));
        child.setValue("y", String.format(Locale.US, "%.1f", pGirder.m_ptStart.y));
        child = context.addChild("endpoint", false);
        child.setValue("x", String.format(Locale.US, "%f", pGirder.m_ptEnd.x));
        child.setValue("y", String.format(Locale.US, "%f", pGirder.m_ptEnd.y));
        context.setValue("width", String.format(Locale.US, "%.1f", pGirder.m_dWidth));
        context.setValue("height", String.format(Locale.US, "%.1f", pGirder.m_dHeight));
        context.setValue("surepar", Boolean.toString(pGirder.m_bSurePar));
        if (pGirder.m_lstInfo.size() != 0) {
            writeInfo(context, pGirder.m_lstInfo);
        }
    }

    /**
     * Writes notes under a new "Infos" child, one "Info<i>" child per note with its type, text and
     * one-decimal position. readInfo reads these children by position, not by name, so list order
     * is preserved.
     */
    public static void writeInfo(IDataContext context, ArrayList<GInfo> lstInfo) {

        IDataContext child = context.addChild("Infos", false);
        for (int i = 0; i < lstInfo.size(); i++) {
            GInfo info = lstInfo.get(i);
            IDataContext child1 = child.addChild(String.format("Info%d", i), false);
            child1.setValue("type", String.format("%d", info.m_nType));
            child1.setValue("info", info.m_sInfo);
            child1.setValue("x", String.format(Locale.US, "%.1f", info.m_pt.x));
            child1.setValue("y", String.format(Locale.US, "%.1f", info.m_pt.y));
        }

    }

    /**
     * Reader for writeInfo: each child of the "Infos" node becomes one GInfo at z = 0, in document
     * order. The "info" text is kept exactly as getValue returns it.
     */
    public static void readInfo(IDataContext context, ArrayList<GInfo> lstInfo) {
        int i, c;
        int nType;
        String info;
        double x, y;
        c = context.getChildCount();
        for (i = 0; i < c; i++) {
            IDataContext child1 = context.getChild(i);
            nType = getIntFromString(child1.getValue("type"));
            info = child1.getValue("info");
            x = getDoubleFromString(child1.getValue("x"));
            y = getDoubleFromString(child1.getValue("y"));
            GInfo pInfo = new GInfo(nType, info, new Point3d(x, y, 0));
            lstInfo.add(pInfo);
        }

    }

    /**
     * Adds a "MatchData" child holding the current index and the zip name, then one "Match<i>"
     * child per entry with its fields, and one "RenderPic<j>" child per rendered picture. The
     * picture count is stored as "RenderPicNum", which readMatchData uses to know how many
     * children to read.
     */
    public static void writeMatchData(IDataContext context, String mSMatchZip, ArrayList<GMatchData> lstMatchData, int nCurIndex) {
        int i, j;
        IDataContext child = context.addChild("MatchData", false);
        child.setValue("CurIndex", String.format("%d", nCurIndex));
        child.setValue("MatchZip", mSMatchZip);
        for (i = 0; i < lstMatchData.size(); i++) {
            GMatchData pData = lstMatchData.get(i);
            IDataContext child1 = child.addChild(String.format("Match%d", i), false);
            child1.setValue("mId", String.format("%d", pData.mId));
            child1.setValue("Requested", String.format("%d", pData.m_nRequested));
            child1.setValue("mPicFile", pData.mPicFile);
            child1.setValue("mXmlfile", pData.mXmlfile);
            child1.setValue("RotateAngle", String.format(Locale.US, "%f", pData.m_dRotateAngle));
            child1.setValue("RenderId", String.format("%d", pData.m_RenderId));
            child1.setValue("RenderPicNum", String.format("%d", pData.m_lstRenderPic.size()));
            child1.setValue("CurShowIndex", String.format("%d", pData.m_nCurShowIndex));

            for (j = 0; j < pData.m_lstRenderPic.size(); j++) {
                String sPic = pData.m_lstRenderPic.get(j);
                IDataContext child2 = child1.addChild(String.format("RenderPic%d", j), false);
                child2.setValue("Pic", sPic);
            }

        }

    }

    /**
     * Reader for writeMatchData. context must be the "MatchData" node itself, since CurIndex is
     * read from its attributes. Returns the stored current index, or 0 when the attribute is
     * absent. Each child becomes one entry, and its first RenderPicNum children become picture
     * paths in order. "MatchZip" is not read back here.
     */
    public static int readMatchData(IDataContext context, ArrayList<GMatchData> lstInfo) {
        Integer nIndex;
        String v = context.getValue("CurIndex");
        if (v != null) {
            nIndex = getIntFromString(v);
        } else {
            nIndex = 0;
        }
        int c = context.getChildCount();

        for (int i = 0; i < c; i++) {
            IDataContext child1 = context.getChild(i);
            GMatchData pData = new GMatchData();
            pData.mId = getIntFromString(child1.getValue("mId"));
            pData.m_nRequested = getIntFromString(child1.getValue("Requested"));
            pData.mPicFile = child1.getValue("mPicFile");
            pData.mXmlfile = child1.getValue("mXmlfile");
            pData.m_dRotateAngle = getDoubleFromString(child1.getValue("RotateAngle"));
            pData.m_RenderId = getIntFromString(child1.getValue("RenderId"));
            pData.m_nCurShowIndex = getIntFromString(child1.getValue("CurShowIndex"));
            // writeMatchData stores this count from the same list it writes as RenderPic children,
            // so the two always agree for files it produced.
            int n = getIntFromString(child1.getValue("RenderPicNum"));
            for (int j = 0; j < n; j++) {
                IDataContext child2 = child1.getChild(j);
                // writeMatchData stores the picture under the "Pic" attribute.
                String sPic = child2.getValue("Pic");
                pData.m_lstRenderPic.add(sPic);
            }
            lstInfo.add(pData);
        }
        return nIndex;
    }

    /**
     * Saves the view's pan offset and zoom scale under a "ZoomData" child, together with the size
     * of the view rectangle. Offsets and size are integers; the scale keeps six decimals.
     */
    public static void writeZoomData(IDataContext context, TransformCoord mTrans) {
        IDataContext child = context.addChild("ZoomData", false);
        Point ptO = mTrans.getOffsetPt();
        child.setValue("OffsetPtX", String.format("%d", ptO.x));
        child.setValue("OffsetPtY", String.format("%d", ptO.y));
        child.setValue("Scale", String.format(Locale.US, "%f", mTrans.getScale()));
        child.setValue("RectW", String.format("%d", mTrans.m_rect.width()));
        child.setValue("RectH", String.format("%d", mTrans.m_rect.height()));

    }

    /**
     * context must be the "ZoomData" node. Pan and zoom are restored only when the saved rectangle
     * has the current width and height, because the offset is in screen units of that view. For
     * example, data saved from a 1080×1920 view is ignored in a 1920×1080 view, which keeps its
     * current transform.
     */
    public static void readZoomData(IDataContext context, TransformCoord mTrans) {
        String s = context.getValue("RectW");
        String s1 = context.getValue("RectH");
        int w = getIntFromString(s);
        int h = getIntFromString(s1);
        if (w == mTrans.m_rect.width() && h == mTrans.m_rect.height()) {
            s = context.getValue("OffsetPtX");
            s1 = context.getValue("OffsetPtY");
            Point pt = new Point();
            pt.x = getIntFromString(s);
            pt.y = getIntFromString(s1);
            mTrans.setOffsetPt(pt);
            double dScale = getDoubleFromString(context.getValue("Scale"));
            mTrans.setScale(dScale);
        }
    }

    /**
     * Marks each note at its model position with a point whose color depends on its type. It then
     * labels the note "i1", "i2", and so on in 1-based list order, in green, 10 pixels below the
     * transformed position.
     */
    public static void drawInfo(ArrayList<GInfo> lstInfo, TransformCoord trans, MemDrawDC view) {
        for (int i = 0; i < lstInfo.size(); i++) {
            GInfo info = lstInfo.get(i);
            int nColor = Color.rgb(255, 0, 0);
            // Type 1 is cyan, 2 blue and 3 green; every other type, 0 included, keeps the red
            // default.
            switch (info.m_nType) {
                case 1:
                    nColor = Color.rgb(0, 255, 255);
                    break;
                case 2:
                    nColor = Color.rgb(0, 0, 255);
                    break;
                case 3:
                    nColor = Color.rgb(0, 255, 0);
                    break;
                default:
                    break;
            }
            view.DrawPoint(info.m_pt.x, info.m_pt.y, Preference.g_iTouchTolerence, nColor, 1);

            Point ptPos = new Point();
            trans.TransformPt(info.m_pt.x, info.m_pt.y, ptPos);
            ptPos.y += 10;
            view.mPaintText.setColor(Color.rgb(0, 255, 0));
            view.mCanvas.drawText(String.format("i%d", i + 1), ptPos.x, ptPos.y, view.mPaintText);

        }

    }

    /**
     * Draws each note's picture centered at its position, or the same point and label as drawInfo
     * when no picture can be loaded. The picture path is sPath plus the file name after the last
     * '/': "a/b/p.jpg" with sPath "/x" gives "/x/p.jpg", and text without a '/' is appended whole.
     * The note that is the very object pCurInfo is drawn differently from the rest.
     */
    public static void drawThumInfo(ArrayList<GInfo> lstInfo, TransformCoord mTrans, MemDrawDC view, GInfo pCurInfo, String sPath) {
        for (int i = 0; i < lstInfo.size(); i++) {
            GInfo info = lstInfo.get(i);
            boolean isCur = false;
            if (info == pCurInfo) {
                isCur = true;
            }
            String src = info.m_sInfo;
            int nPos = src.lastIndexOf('/');
            if (nPos > 0) {
                String fileName = src.substring(nPos + 1);
                src = sPath + "/" + fileName;
            } else {
                src = sPath + "/" + src;
            }
            Bitmap thum = DrawUtil.getThumbnail(src, isCur);
            if (thum != null) {
                Point ptN = new Point();
                mTrans.TransformPt(info.m_pt.x, info.m_pt.y, ptN);
                Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
                // Alpha 150 of 255 lets the plan show through the picture.
                mBitmapPaint.setAlpha(150);
                Rect dst = new Rect();
                int width;
                int height;
                // Width and height are half extents, so other notes fill a 160×120 box for
                // landscape pictures or 120×160 for portrait ones. The bitmap is stretched to that
                // box whatever its own proportions.
                if (thum.getWidth() > thum.getHeight()) {
                    width = 80;
                    height = 60;
                } else {
                    width = 60;
                    height = 80;
                }
                if (isCur) {
                    // The current note's picture is drawn at its decoded pixel size, centered on
                    // the point.
                    dst.set(ptN.x - thum.getWidth() / 2, ptN.y - thum.getHeight() / 2, ptN.x + thum.getWidth() / 2, ptN.y + thum.getHeight() / 2);

                } else {
                    dst.set(ptN.x - width, ptN.y - height, ptN.x + width, ptN.y + height);
                }
                Rect rect = new Rect();
                rect.set(0, 0, thum.getWidth(), thum.getHeight());
                view.mCanvas.drawBitmap(thum, rect, dst, mBitmapPaint);
            } else {
                int nColor = Color.rgb(0, 255, 255);
                view.DrawPoint(info.m_pt.x, info.m_pt.y, Preference.g_iTouchTolerence, nColor, 1);
                Point ptPos = new Point();
                mTrans.TransformPt(info.m_pt.x, info.m_pt.y, ptPos);
                ptPos.y += 10;
                view.mPaintText.setColor(Color.rgb(0, 255, 0));
                view.mCanvas.drawText(String.format("i%d", i + 1), ptPos.x, ptPos.y, view.mPaintText);
            }
        }
    }

    /**
     * Returns a bitmap for src, or null. A file whose path is src with "jpg" or "png" replaced by
     * "thumb" is decoded directly when it exists. Otherwise the image is decoded with sample size
     * 2 for the current note (3000×2000 becomes 1500×1000) and 3 for the others. A missing source
     * file returns null even when the thumb file exists, and any exception also gives null.
     */
    private static Bitmap getThumbnail(String src, boolean isCur) {
        try {
            File file = new File(src);
            if (!file.exists()) {
                return null;
            }
            String thumSrc = null;
            if (src.endsWith(".jpg")) {
                thumSrc = src.replace("jpg", "thumb");
            } else if (src.endsWith(".png")) {
                thumSrc = src.replace("png", "thumb");
            }

            File file2 = thumSrc != null ? new File(thumSrc) : null;
            if (file2 != null && file2.exists()) {
                return BitmapFactory.decodeFile(thumSrc);
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(src, options);
                options.inJustDecodeBounds = false;
                if (isCur) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 3;
                }
                return BitmapFactory.decodeFile(src, options);
            } catch (Exception e) {
                System.out.println("墙上画图生成和保存缩略图异常" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * True when f ends with ".xtd", or with ".xtd.jpg" when isXtdJpg is set, ignoring case. f must
     * be at least 4 characters long, or 8 for the jpg form, or substring throws.
     */
    public static boolean isXtdFile(String f, boolean isXtdJpg) {
        String s = f.substring(f.length() - 4, f.length());
        if (isXtdJpg == false)
            return s.compareToIgnoreCase(".xtd") == 0;
        else
            return f.substring(f.length() - 8, f.length()).compareToIgnoreCase(".xtd.jpg") == 0;
    }

    /**
     * Extracts every entry of zipFile under targetDir, keeping the entry paths, and adds each
     * fully written file's path to lstFiles when that list is not null. An entry whose path
     * resolves outside targetDir is skipped. Errors are printed and skip only their own entry, for
     * example an output whose folder was not made by an earlier directory entry. An archive that
     * cannot be opened returns at once.
     */
    public static void Unzip(String zipFile, String targetDir, ArrayList<String> lstFiles) {
        int BUFF_SIZE = 2048;
        int count;
        String outpath;
        ZipFile fppZip;
        try {
            fppZip = new ZipFile(zipFile);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        Enumeration<?> zList = fppZip.entries();
        ZipEntry ze = null;
        byte[] buf = new byte[BUFF_SIZE];

        while (zList.hasMoreElements()) {

            ze = (ZipEntry) zList.nextElement();
            if (!isInsideDir(targetDir, appendFileName(targetDir, ze.getName()))) {
                continue;
            }
            if (ze.isDirectory()) {
                File f = new File(appendFileName(targetDir, ze.getName()));
                f.mkdirs();
                continue;
            }

            BufferedInputStream bis;
            try {
                bis = new BufferedInputStream(fppZip.getInputStream(ze));
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            outpath = appendFileName(targetDir, ze.getName());
            File fO = new File(outpath);
            // An existing file of the same name is deleted first, so the entry replaces it.
            if (fO.exists()) {
                fO.delete();
            }
            BufferedOutputStream bos;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(outpath), buf.length);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            try {
                while (true) {
                    // Copies in 2048-byte chunks until read returns -1 at the end of the entry.
                    count = bis.read(buf, 0/* byteOffset */, buf.length);

                    if (count == -1)
                        break;
                    bos.write(buf, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            try {
                bos.flush();
                bis.close();
                bos.close();
                // Only files reach the list; directory entries are created but never listed.
                if (lstFiles != null) {
                    lstFiles.add(outpath);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments. The separator is added to base before
     * the prefix test, so "/data/out2/x" is not taken to be inside "/data/out". Any IOException
     * answers false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads a whole text file into one string, choosing the charset from its first bytes as the
     * branches below test, and falling back to GBK. Every line in the result, the last included,
     * ends with "\n". A missing or unreadable file gives "" or the text read so far, with the
     * error printed.
     */
    public static String convertCodeAndGetText(String str_filepath) {
        File file = new File(str_filepath);
        String str_content = "";
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream in = new BufferedInputStream(fis);
            // mark(4) followed by reset() rewinds the buffered stream after the peek, so the
            // reader starts from the file's first byte.
            in.mark(4);
            byte[] first3bytes = new byte[3];
            in.read(first3bytes);//找到文档的前三个字节并自动判断文档类型。
            in.reset();
            if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB && first3bytes[2] == (byte) 0xBF) {//utf-8

                reader = new BufferedReader(new InputStreamReader(in, "utf-8"));

            } else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFE) {

                reader = new BufferedReader(
                        new InputStreamReader(in, "unicode"));
            } else if (first3bytes[0] == (byte) 0xFE
                    && first3bytes[1] == (byte) 0xFF) {

                reader = new BufferedReader(new InputStreamReader(in,
                        "utf-16be"));
            } else if (first3bytes[0] == (byte) 0xFF
                    && first3bytes[1] == (byte) 0xFF) {

                reader = new BufferedReader(new InputStreamReader(in,
                        "utf-16le"));
            } else {

                reader = new BufferedReader(new InputStreamReader(in, "GBK"));
            }
            String str = reader.readLine();
            while (str != null) {
                str_content = str_content + str + "\n";
                str = reader.readLine();
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str_content;
    }

    /**
     * Returns 1 when Wi-Fi is connected or connecting, 2 for mobile data, 3 for mobile data while
     * roaming, and 0 otherwise. Wi-Fi is checked first and wins when both are up. Any exception,
     * for example from a null NetworkInfo, leaves 0.
     */
    public static int hasInternet(Context context) {
        // tell whether we have connection;
        int rst = 0;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                boolean wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
                if (wifi) {
                    rst = 1;
                } else {
                    boolean internet = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                    if (internet) {
                        if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isRoaming()) {
                            rst = 3;
                        } else {
                            rst = 2;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return rst;
    }

    /**
     * Reader for writeCorwin. The attributes are read first, but the result is null unless a
     * "baseline" child holds at least two points; each of its children gives one vertex, in order.
     * "angle1" and "angle2" are not read back.
     */
    public static GMCorWin readCorwin(IDataContext context) {
        IDataContext child;
        int nC;

        GMCorWin pCor = new GMCorWin();
        pCor.m_nType = getIntFromString(context.getValue("isBayWin"));
        pCor.m_dHeight = getDoubleFromString(context.getValue("height"));
        pCor.m_dOffset = getDoubleFromString(context.getValue("depth"));
        pCor.m_bLeft = getBoolFromString(context.getValue("isLeftBay"));
        // Parsed as a double, since writeCorwin stores elev with one decimal ("%.1f").
        pCor.m_dElev = getDoubleFromString(context.getValue("elev"));
        pCor.m_nHasCover = getIntFromString(context.getValue("haveCover"));
        pCor.m_bSurePar = getBoolFromString(context.getValue("surepar"));
        pCor.m_nSurePos = getIntFromString(context.getValue("surepos"));

        child = context.getChild("baseline");
        if (child == null) {
            return null;
        }
        nC = child.getChildCount();
        if (nC >= 2) {
            for (int j = 0; j < nC; j++) {
                IDataContext childN = child.getChild(j);
                Point3d pt = new Point3d();
                pt.x = getDoubleFromString(childN.getValue("x"));
                pt.y = getDoubleFromString(childN.getValue("y"));
                pCor.m_Pts.add(pt);
            }
            child = context.getChild("Infos");

            if (child != null) {
                readInfo(child, pCor.m_lstInfo);
            }
            return pCor;
        }
        return null;
    }

    /**
     * Writes a corner window onto childN itself rather than onto a new child. It sets the
     * attributes, adds a "baseline" child with one "point" per vertex in order, and adds notes
     * when present. Both angle attributes are π/2 with six decimals, "1.570796".
     */
    public static void writeCorwin(IDataContext childN, GMCorWin pCor) {
        childN.setValue("isBayWin", String.format("%d", pCor.m_nType));
        childN.setValue("height", String.format(Locale.US, "%.1f", pCor.m_dHeight));
        childN.setValue("depth", String.format(Locale.US, "%.1f", pCor.m_dOffset));
        childN.setValue("isLeftBay", Boolean.toString(pCor.m_bLeft));
        childN.setValue("elev", String.format(Locale.US, "%.1f", pCor.m_dElev));
        childN.setValue("haveCover", String.format("%d", pCor.m_nHasCover));
        childN.setValue("surepar", Boolean.toString(pCor.m_bSurePar));
        childN.setValue("surepos", String.format("%d", pCor.m_nSurePos));
        childN.setValue("angle1", String.format(Locale.US, "%f", Math.PI / 2));
        childN.setValue("angle2", String.format(Locale.US, "%f", Math.PI / 2));

        IDataContext child = childN.addChild("baseline", false);
        for (int i = 0; i < pCor.m_Pts.size(); i++) {
            Point3d pt = pCor.m_Pts.get(i);
            IDataContext con = child.addChild("point", true);
            con.setValue("x", String.format(Locale.US, "%.1f", pt.x));
            con.setValue("y", String.format(Locale.US, "%.1f", pt.y));
        }
        if (pCor.m_lstInfo.size() != 0) {
            writeInfo(childN, pCor.m_lstInfo);
        }
    }

    /**
     * Draws the sure or not-sure bitmap in a square 2×g_iTouchTolerence wide centered on the
     * transformed point: opaque when highlighted, alpha 150 otherwise. The source rectangle comes
     * from the sure bitmap and is used for both, so the two bitmaps are expected to share a size.
     */
    public static void drawState(Point3d pt, boolean bSure, boolean bHighlight, TransformCoord mTrans, MemDrawDC view, IDrawer drawer) {
        Point ptN = new Point();
        mTrans.TransformPt(pt.x, pt.y, ptN);
        Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        if (bHighlight) {
            mBitmapPaint.setAlpha(255);
        } else {
            mBitmapPaint.setAlpha(150);
        }
        Rect dst = new Rect();
        dst.set(ptN.x - Preference.g_iTouchTolerence, ptN.y - Preference.g_iTouchTolerence, ptN.x + Preference.g_iTouchTolerence, ptN.y + Preference.g_iTouchTolerence);
        Rect src = new Rect();
        src.set(0, 0, drawer.getSureBitmap().getWidth(), drawer.getSureBitmap().getHeight());

        if (bSure) {
            view.mCanvas.drawBitmap(drawer.getSureBitmap(), src, dst, mBitmapPaint);
        } else {
            view.mCanvas.drawBitmap(drawer.getNoSureBitmap(), src, dst, mBitmapPaint);
        }
    }

    /**
     * Reads a 4×4 matrix from attributes "m00" to "m33", where the first digit is the row and the
     * second the column.
     */
    public static void readMatrix3d(IDataContext child, Matrix3d mat) {
        mat.entry[0][0] = getDoubleFromString(child.getValue("m00"));
        mat.entry[0][1] = getDoubleFromString(child.getValue("m01"));
        mat.entry[0][2] = getDoubleFromString(child.getValue("m02"));
        mat.entry[0][3] = getDoubleFromString(child.getValue("m03"));
        mat.entry[1][0] = getDoubleFromString(child.getValue("m10"));
        mat.entry[1][1] = getDoubleFromString(child.getValue("m11"));
        mat.entry[1][2] = getDoubleFromString(child.getValue("m12"));
        mat.entry[1][3] = getDoubleFromString(child.getValue("m13"));

        mat.entry[2][0] = getDoubleFromString(child.getValue("m20"));
        mat.entry[2][1] = getDoubleFromString(child.getValue("m21"));
        mat.entry[2][2] = getDoubleFromString(child.getValue("m22"));
        mat.entry[2][3] = getDoubleFromString(child.getValue("m23"));
        mat.entry[3][0] = getDoubleFromString(child.getValue("m30"));
        mat.entry[3][1] = getDoubleFromString(child.getValue("m31"));
        mat.entry[3][2] = getDoubleFromString(child.getValue("m32"));
        mat.entry[3][3] = getDoubleFromString(child.getValue("m33"));
    }

    /**
     * Writes the 16 entries as "m<row><col>" with six decimals, the layout readMatrix3d expects.
     */
    static void writeMatrix(IDataContext child, Matrix3d mat) {

        child.setValue("m00", String.format(Locale.US, "%.6f", mat.entry[0][0]));
        child.setValue("m01", String.format(Locale.US, "%.6f", mat.entry[0][1]));
        child.setValue("m02", String.format(Locale.US, "%.6f", mat.entry[0][2]));
        child.setValue("m03", String.format(Locale.US, "%.6f", mat.entry[0][3]));
        child.setValue("m10", String.format(Locale.US, "%.6f", mat.entry[1][0]));
        child.setValue("m11", String.format(Locale.US, "%.6f", mat.entry[1][1]));
        child.setValue("m12", String.format(Locale.US, "%.6f", mat.entry[1][2]));
        child.setValue("m13", String.format(Locale.US, "%.6f", mat.entry[1][3]));
        child.setValue("m20", String.format(Locale.US, "%.6f", mat.entry[2][0]));
        child.setValue("m21", String.format(Locale.US, "%.6f", mat.entry[2][1]));
        child.setValue("m22", String.format(Locale.US, "%.6f", mat.entry[2][2]));
        child.setValue("m23", String.format(Locale.US, "%.6f", mat.entry[2][3]));
        child.setValue("m30", String.format(Locale.US, "%.6f", mat.entry[3][0]));
        child.setValue("m31", String.format(Locale.US, "%.6f", mat.entry[3][1]));
        child.setValue("m32", String.format(Locale.US, "%.6f", mat.entry[3][2]));
        child.setValue("m33", String.format(Locale.US, "%.6f", mat.entry[3][3]));
    }

    /**
     * Adds one furniture item per "Model" child that GMFurn.readFromXML can build; other child
     * names and null results are skipped.
     */
    public static void readFurns(IDataContext context, ArrayList<GMFurn> lstFurn) {

        int nCount = context.getChildCount();
        for (int i = 0; i < nCount; i++) {
            IDataContext child = context.getChild(i);
            if (child.getName().equals("Model")) {
                GMFurn pFurn = GMFurn.readFromXML(child);
                if (pFurn != null) {
                    lstFurn.add(pFurn);
                }
            }
        }
    }

    /**
     * Links each item to its block record. loadData is tried against lstB first. On a miss, the
     * record is loaded from the asset "<id>.xml", attached, and put into lstB, so later items with
     * the same id are served from the map. Items whose asset is missing are left without data.
     */
    public static void readBlocks(ArrayList<GMFurn> lstFurn, Activity drawer, HashMap<Integer, GMBlockRecord> lstB) {
        for (int j = 0; j < lstFurn.size(); j++) {
            GMFurn pFurn = lstFurn.get(j);
            boolean bFind = pFurn.loadData(lstB);
            if (bFind == false) {
                GMBlockRecord pB = loadBlockRecord(pFurn.m_id, drawer);
                if (pB != null) {
                    pFurn.m_data = pB;
                    lstB.put(new Integer(pFurn.m_id), pB);
                }
            }
        }
    }

    /**
     * Loads block nId from assets and writes it to "<temp root>/<nId>.xml". A missing block does
     * nothing, and write errors are ignored.
     */
    public static void convertBlock(int nId, Activity drawer) {
        GMBlockRecord pRec = DrawUtil.loadBlockRecord(nId, drawer);
        if (pRec == null) {
            return;
        }
        String outFile = String.format("%s/%d.xml", FileUtil.getTempRootPath(), nId);
        FileOutputStream fileOutput;
        try {
            fileOutput = new FileOutputStream(outFile);
            GMBlockRecord.writeToStream(pRec, fileOutput, drawer);
        } catch (IOException e) {
        }
    }

    /**
     * Opens the asset named after the id, so id 12 reads "12.xml". Returns null when the asset
     * cannot be opened, otherwise whatever GMBlockRecord.readFromStream returns.
     */
    public static GMBlockRecord loadBlockRecord(int nId, Activity drawer) {
        GMBlockRecord pRec = null;
        String s = String.format("%d.xml", nId);
        InputStream inStream;
        try {
            inStream = drawer.getApplicationContext().getResources().getAssets().open(s);
        } catch (IOException e) {
            return pRec;
        }
        pRec = GMBlockRecord.readFromStream(inStream);
        try {
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inStream.close();
        } catch (IOException e) {
        }

        return pRec;
    }

    /**
     * Writes items under a new "EFurns" child. Items whose block data never loaded (m_data null)
     * are skipped, so they are absent from the saved file.
     */
    public static void writeFurn(IDataContext context, ArrayList<GMFurn> lstFurn) {
        IDataContext child = context.addChild("EFurns", false);
        int i;

        for (i = 0; i < lstFurn.size(); i++) {
            GMFurn pFurn = lstFurn.get(i);
            if (pFurn.m_data != null) {
                GMFurn.writeToXML(child, pFurn);
            }
        }
    }

    /**
     * Maps the unit X axis through mat and returns its angle from the X axis measured about Z,
     * which is the matrix's rotation in the plan.
     */
    static double getMatrixAngle(Matrix3d mat) {
        Vector3d vecX = new Vector3d(1, 0, 0);
        vecX.transformBy(mat);
        return Vector3d.kXAxis.angleTo(vecX, Vector3d.kZAxis);
    }

    /**
     * Splits a flat list of "point" children into closed polylines. A point with x above 999999999
     * ends the current group, as written by writePlines. For example, A, B, C, sentinel, D,
     * sentinel gives one closed polyline A-B-C, and the lone D is dropped because a group needs at
     * least two points. Points after the last sentinel are discarded, and children with other
     * names are ignored.
     */
    public static void readPlines(IDataContext context, ArrayList<GPolyline> lstPl) {
        int nC = context.getChildCount();
        ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
        for (int j = 0; j < nC; j++) {
            IDataContext childN = context.getChild(j);
            if (childN.getName().equals("point")) {
                Point3d pt = new Point3d();
                pt.x = getDoubleFromString(childN.getValue("x"));
                pt.y = getDoubleFromString(childN.getValue("y"));
                pt.z = getDoubleFromString(childN.getValue("y"));
                if (pt.x > 999999999.0) {
                    if (lstPt.size() > 1) {
                        GPolyline pl = new GPolyline(lstPt);
                        pl.setClosed(true);
                        lstPl.add(pl);
                    }
                    lstPt.clear();
                } else {
                    lstPt.add(pt);
                }
            }
        }
    }

    /**
     * Writes each polyline as the points from getSplitPoints with two decimals, then a sentinel
     * point with x and y 9999999999 that readPlines uses as the separator. Closure is not stored;
     * readPlines closes every group.
     */
    public static void writePlines(IDataContext context, ArrayList<GPolyline> lstPl) {
        for (int i = 0; i < lstPl.size(); i++) {
            GPolyline pl = lstPl.get(i);
            ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
            pl.getSplitPoints(lstPt, 16);
            for (int j = 0; j < lstPt.size(); j++) {
                Point3d pt = lstPt.get(j);
                IDataContext childN = context.addChild("point", true);
                childN.setValue("x", String.format(Locale.US, "%.2f", pt.x));
                childN.setValue("y", String.format(Locale.US, "%.2f", pt.y));
            }
           IDataContext childN = context.addChild("point", true);
            childN.setValue("x", "9999999999");
            childN.setValue("y", "9999999999");
        }
    }
    /**
     * Same layout as the IDataContext version, streamed straight to an XmlSerializer; any
     * serializer error propagates to the caller.
     */
    public static void writePlines(XmlSerializer serial, ArrayList<GPolyline> lstPl) throws Exception {
        for (int i = 0; i < lstPl.size(); i++) {
            GPolyline pl = lstPl.get(i);
            ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
            pl.getSplitPoints(lstPt, 16);
            for (int j = 0; j < lstPt.size(); j++) {
                Point3d pt = lstPt.get(j);
                serial.startTag(null, "point");
                // "%.2f" always yields exactly two decimals, so ".00" can only be a zero fraction:
                // "12.00" is written as "12", while "12.50" is unchanged.
                serial.attribute(null, "x", String.format(Locale.US, "%.2f", pt.x).replace(".00",""));
                serial.attribute(null, "y", String.format(Locale.US, "%.2f", pt.y).replace(".00",""));
                serial.endTag(null, "point");
            }
            serial.startTag(null, "point");
            serial.attribute(null, "x", "9999999999");
            serial.attribute(null, "y", "9999999999");
            serial.endTag(null, "point");
        }
    }

    /**
     * Transforms each note's point by matTrans and copies the result into its reference object's
     * point, so the two stay equal. Every note must have a non-null m_pRef.
     */
    public static void transformInfo(ArrayList<GInfo> lstInfo, Matrix3d matTrans) {
        for (int i = 0; i < lstInfo.size(); i++) {
            GInfo pInfo = lstInfo.get(i);
            pInfo.m_pt.transformBy(matTrans);
            pInfo.m_pRef.m_pt.set(pInfo.m_pt);
        }
    }


    /**
     * Same as the matrix version, for a translation by vecTrans.
     */
    public static void transformInfo(ArrayList<GInfo> lstInfo, Vector3d vecTrans) {
        for (int i = 0; i < lstInfo.size(); i++) {
            GInfo pInfo = lstInfo.get(i);
            pInfo.m_pt.set(pInfo.m_pt.plus(vecTrans));
            pInfo.m_pRef.m_pt.set(pInfo.m_pt);
        }
    }


    /**
     * check if string is empty.
     *
     * @param s - string.
     *
     * @return
     */
    public static final boolean stringIsEmpty(String s) {
        return (s == null) || s.length() == 0;
    }


    /**
     * check if string is iLDM device id.
     *
     * @param s - device id
     *
     * @return
     */
    public static final boolean stringIsiLDM(String s) {
        // A string of exactly seven characters must equal the literal, ignoring case. A longer one
        // must start with it, so "ildm-30 X" passes. Shorter, empty and null strings fail.
        boolean z = true;
        if (s == null || s.length() == 0) {
            z = false;
        } else {
            int len = s.length();
            if (len == 7) {
                if (s.compareToIgnoreCase("iLDM-30") != 0) {
                    z = false;
                }
            } else if (len < 7) {
                z = false;
            } else {
                if (s.substring(0, 7).compareToIgnoreCase("iLDM-30") != 0) {
                    z = false;
                }
            }
        }
        return z;
    }


    /**
     * check if string is D8 id.
     *
     * @param s - device id
     *
     * @return
     */
    public static final boolean stringIsMileseeyD8(String s) {
        boolean z = false;
        if (s != null && s.length() != 0) {
            // Case-sensitive substring test, so the model text may appear anywhere in s.
            z = s.contains("Mileseey D8");
        }
        return z;
    }


    /**
     * check if string is numeric.
     *
     * @param str - long string.
     *
     * @return boolean - status.
     */
    public static final boolean stringIsNumeric(String str) {
        boolean z = false;
        if (str != null) {
            // Accepts an optional minus, digits, and an optional fraction with at least one digit.
            // "-12.5" and "007" pass; "+1", ".5", "1." and "1e3" fail.
            Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                z = true;
            }
        }

        return z;
    }

    /**
     * download file from remote server.
     *
     * @param sUrl           - url
     * @param bDeleteIfExist - delete the local file before download.(if it exists)
     *
     * @return the local file name, null on failure.
     */
    public static String downloadFile(String sUrl, boolean bDeleteIfExist, IApp app) {
        // Passes a null dstPath, so the default Downloads folder is used.
        return downloadFile(sUrl, bDeleteIfExist, app, null);
    }

    /**
     * @param sUrl           - url
     * @param bDeleteIfExist - delete the local file before download.(if it exists)
     * @param dstPath        - the path for saving (if it's empty, the default Downloads path is used)
     *
     * @return the local file name, null on failure.
     */
    public static String downloadFile(String sUrl, boolean bDeleteIfExist, IApp app, String dstPath) {
        // Saves sUrl into dstPath, or into "Downloads" under FileUtil.getRootPath() when dstPath
        // is null or empty. Returns the local path, or null when external storage is not mounted
        // or any step throws. With bDeleteIfExist false, an existing file of that name is returned
        // without contacting the server.
        String fileName = null;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return fileName;
        }
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL sourceUrl = new URL(sUrl);
            // URL.getFile returns the path plus any query; the text after its last '/' becomes the
            // local name, so a path ending in "/files/a.zip" gives "a.zip".
            fileName = sourceUrl.getFile();
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);

            String sDownloadPath = dstPath;
            if (DrawUtil.stringIsEmpty(sDownloadPath) == true) {
                sDownloadPath = DrawUtil.appendFileName(
                        FileUtil.getRootPath(), "Downloads");
            }
            File f = new File(sDownloadPath);
            if (f.exists() == false) {
                f.mkdirs();
            }
            fileName = DrawUtil.appendFileName(sDownloadPath, fileName);

            File file1 = new File(fileName);
            if (file1.exists()) {
                if (bDeleteIfExist) {
                    file1.delete();
                } else {
                    return fileName;
                }
            }
            // The output file is created before the connection is opened, so a failed request
            // removes it again below.
            fos = new FileOutputStream(fileName);
            byte[] buffer = new byte[32];

            HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty(
                    "Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", sUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            is = conn.getInputStream();

            int progress = 0;
            // The loop ends only when read returns -1; a read of 0 bytes simply repeats.
            while (true) {
                int read = is.read(buffer);
                if (read > 0) {
                    fos.write(buffer, 0, read);
                    progress += read;
                }
                if (read == -1) {
                    break;
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            // On any failure, both streams are closed, the partly written file is removed and null
            // is returned. An HTTP error status also lands here, because getInputStream throws for
            // it.
            e.printStackTrace();
            IOstreamUtil.closeInputStream(is);
            IOstreamUtil.closeOutputStream(fos);
            if (fos != null && fileName != null) {
                new File(fileName).delete();
            }
            fileName = null;
        }
        return fileName;
    }

    public static boolean stringIsPureAscii(String v) {
        // v is encoded in the platform default charset, and the strict US-ASCII decoder reports
        // bad input instead of replacing it. Any byte above 127 therefore makes decode throw, and
        // the result is false.
        byte bytearray[] = v.getBytes();
        CharsetDecoder d = Charset.forName("US-ASCII").newDecoder();
        CharBuffer r;
        try {
            r = d.decode(ByteBuffer.wrap(bytearray));
            r.toString();
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    /**
     * trim left side tags of the string.
     *
     * @param str - long string.
     * @param c   - the first tag.
     *
     * @return string - trim after string.
     */
    public static final String stringLtrim(String str, int c) {
        if (str == null) {
            str = "";
        } else {
            if (str.length() < 1) {
                str = "";
            } else {
                // Removes every leading occurrence of c, not just one: "//a/" with '/' gives "a/".
                // null and "" both give "".
                while (str.length() > 0 && str.charAt(0) == c) {
                    str = str.substring(1);
                }
            }
        }
        return str;
    }

    /**
     * trim right side tags of the string.
     *
     * @param str - long string.
     * @param c   - the last tag.
     *
     * @return string - trim after string.
     */
    public static final String stringRtrim(String str, int c) {
        if (str == null) {
            str = "";
        } else {
            int len = str.length();
            if (len < 1) {
                str = "";
            } else {
                // Mirror of stringLtrim for the end: "a//" with '/' gives "a".
                while (len > 0 && str.charAt(len - 1) == c) // trim right ;
                {
                    str = str.substring(0, len - 1);
                    len--;
                }
            }
        }
        return str;
    }

    /**
     * append fields to path, using '/' to splite two fields.
     * <p>
     * if any of the two parameters is empty, path is returned unchanged.
     *
     * @param path - long string path.
     * @param item - next add field.
     *
     * @return string - the-full-path.
     */
    public static final String appendFileName(String path, String item) {
        String res, res2;
        // Joins with exactly one '/', whatever slashes the parts carry: ("dir/", "/x") and ("dir",
        // "x") both give "dir/x", because trailing slashes of path and leading slashes of item are
        // all removed first.
        if (!stringIsEmpty(path) && !stringIsEmpty(item)) {
            res = stringRtrim(path, (int) '/');
            res2 = res + '/';
            res2 += stringLtrim(item, (int) '/');
            path = res2;
        }
        return path;
    }

    /**
     * get the file name from full pathFile-name.
     *
     * @param pathFile - full path file string.
     *
     * @return res - the file name.
     */
    public static final String getFileName(String pathFile) {
        String res;
        if (stringIsEmpty(pathFile)) {
            res = pathFile;
        } else {
            // lastIndexOf gives -1 when there is no '/', so the whole string is returned.
            // "a/b.txt" gives "b.txt", and "a/" gives "".
            res = pathFile.substring(pathFile.lastIndexOf('/') + 1);
        }
        return res;
    }

    /**
     * if the path is has a directory already exists.
     *
     * @param path - long path string.
     *
     * @return boolean - if the directory dose have exists.
     */
    public static final boolean pathExists(String path) {
        boolean res = false;
        try {
            File f = new File(path);
            if (f.isDirectory()) {
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * if the file is has file exists.
     *
     * @param fileName - full path file string.
     * @param minSize  - minimal file length.
     *
     * @return boolean - if the file dose have exists.
     */
    public static final boolean fileExists(String fileName, int minSize) {
        boolean res = false;
        try {
            File f = new File(fileName);
            if (f.isFile()) {
                // The size test is strict, so with minSize 0 an empty file does not count.
                if (f.length() > minSize) {
                    res = true;
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * find a directory name under path that does not exist yet.
     *
     * @param path   - long path string.
     * @param prefix - prefix string.
     *
     * @return string - prefix followed by the first free sequence number.
     */
    public static final String getNewPath(String path, String prefix) {
        int seq = 0;
        String res;
        // Tries prefix0, prefix1, and so on, and returns the first name, without the path, that is
        // not an existing directory under path. With "p0" and "p1" present, prefix "p" returns
        // "p2". A plain file with that name does not block it.
        for (; ; ) {
            String res2 = prefix;
            res2 += Integer.toString(seq);
            String chk = appendFileName(path, res2);
            if (new File(chk).isDirectory() == false) {
                res = res2;
                break;
            }
            seq++;
        }
        return res;
    }

    /**
     * check server data string is complete.
     *
     * @param res - IDATACONTEXT res.
     *
     * @throws Exception
     */
    public static void checkServerResult(IDataContext res) throws Exception {
        String msg = "Error=";
        IDataContext err;
        // A reply counts as failed when it has an "error" child; that child's "msg" attribute is
        // appended to "Error=" in the thrown message.
        err = res.getChild("error");
        if (err != null) {
            msg += err.getValue("msg");
            throw new Exception(msg);
        }
    }

    /**
     * delete every file and sub dir begin with path, and then the path itself.
     *
     * @param dir - the path directory.
     *
     * @return boolean - status.
     */
    public static boolean deleteDir(File dir) {
        // Depth first: children are removed before their directory. The first failure stops the
        // walk and returns false, leaving the remaining entries in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * delete every file and sub dir begin with path, and then the path itself.
     *
     * @param path - the path directory.
     *
     * @return boolean - status.
     */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    /**
     * convert string to date.
     *
     * @param string - string that contains date in format 0000-00-00 00:00:00.
     *
     * @return Date - converted Date.
     */
    public static Date string2Date(String string) {
        Date res;
        try {
            // Any parse failure, null input included, returns the current time instead of an
            // error.
            res = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(string);
        } catch (Exception e) {
            res = new Date();
        }
        return res;
    }

    /**
     * convert date to string.
     *
     * @param date - date to be converted.
     *
     * @return string - string that contains date format 0000-00-00 00:00:00.
     */
    public static String date2String(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * convert date to string with long format.
     *
     * @param context - application Context.
     * @param date    - date to be converted.
     *
     * @return string - medium date followed by time, in the device's format.
     */
    public static String date2StringL(Context context, Date date) {
        String res = "";
        // Date and time formats follow the device settings, so the result differs between locales
        // and 12- or 24-hour clocks.
        res += DateFormat.getMediumDateFormat(context).format(date);
        res += " ";
        res += DateFormat.getTimeFormat(context).format(date);
        return res;
    }

    /**
     * rename a path; the result of the rename is not checked.
     *
     * @param oldPath - current path.
     * @param newPath - new path.
     *
     * @return always true.
     */
    public static boolean renamePath(String oldPath, String newPath)
            throws Exception {
        boolean success = true;
        File fOld = new File(oldPath);
        File fNew = new File(newPath);
        fOld.renameTo(fNew);
        return success;
    }

    /**
     * check the external storage state; the result is not used.
     */
    public static void useExternalStorage() throws Exception {
        String s = Environment.getExternalStorageState();
        if (s.equals(Environment.MEDIA_MOUNTED)) {
            // nothing need to do here.
        }
    }

    /**
     * set the dialog's private mShowing flag through reflection; errors are ignored.
     */
    public static void makeDialogDismissable(DialogInterface dialog, boolean canDismiss) {
        try {
            // The field is looked up on the dialog's direct superclass, so this has an effect only
            // when that class declares "mShowing".
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, canDismiss);
        } catch (Exception e) {
        }

    }

    /**
     * vibrate once with a fixed pattern; level is not used.
     */
    public static void doVibrator(Activity activity, int level) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern of off and on times in milliseconds, starting with a delay: wait 100, vibrate
        // 200, wait 100, vibrate 300. The repeat index -1 plays it once.
        long[] pattern = {100, 200, 100, 300};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * build the application description from the version name and device info.
     */
    public static String buildAppDesc(Context context) {
        // The version comes from this package's PackageInfo and stays null if the package is not
        // found.
        String sVersionName = null;
        String sid = "[not found]";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.renlalio.cloudlib", 0);
            sVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                // The SIM serial is used first, with the device id as the fallback. If the
                // telephony service is absent, "[not found]" is kept. Any exception, such as a
                // missing permission, is printed and leaves sid as it was.
                sid = mTelephonyMgr.getSimSerialNumber();
                if (sid == null) {
                    sid = mTelephonyMgr.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Manufacturer and model are added on a second line after the identity text.
            sid += "\n";
            sid += Build.MANUFACTURER;
            sid += " ";
            sid += Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version and the identity text fill the two placeholders of the app_desc2 string
        // resource, in that order.
        String res = String.format(context.getResources().getString(R.string.app_desc2),
                sVersionName, sid);
        return res;
    }
}
