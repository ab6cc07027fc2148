/*
 * Holds one region of an SVG map: its outline Path, a bounds rectangle used for hit testing,
 * display data such as name, logo bitmap and ids, and view flags for focus, highlight and covered.
 * The outline setters build the Path and the bounds together, and only setRectOutline marks the
 * area as a rectangle, which exactContains depends on. bounds() and textBox() hand out copies,
 * while getBounds(), getCxy() and getPath() return the stored objects themselves, so changing
 * those changes the area.
 */
package com.garvotro.lib.svg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.garvotro.lib.bean.Poi;

/**
 * SVG文件中每个区域相关信息：区域位置或范围等
 */
public class Area {
    private String mName;

    /**
     * Stays null until an outline setter or bounds() fills it, so call an outline setter before
     * boundsContains, which reads it directly.
     */
    private RectF mBounds;// 点击范围
    private RectF mTextBox; // 绘制范围，或者说名称显示框标框

    private Path mPath; // 路径
    private String mLogoFileName;
    private Bitmap mBmpLogo;
    /**
     * Starts at zero; this class only stores the count and never changes it itself.
     */
    private int mLoadLogoFailedTimes = 0;

    private String mId; // 自己的id
    private String mBuildingId; // 界别该区域属于哪个building svg的
    private String mBizId = ""; // 唯一id
    private PointF mCxy = new PointF();
    private Poi.TPoiType mType;
    private int mUniqueColor; // svg文件中为每个区域(SVG path)生成了一个唯一Id，与mId有区别，后者是SVG中标注的

    private boolean mIsCovered = false; // 说明被其他区域表在画面上方
    /**
     * Set true only by setRectOutline; no method here ever resets it to false.
     */
    private boolean mIsRect;
    private boolean mIsFocus = false;
    private boolean mIsHighlight = false;

    public Area() {
    }

    /**
     * @param location - x,y in SVG unit
     * @return true if the Area is a rectangle and the point lies inside it
     */
    public boolean exactContains(PointF location) {
        // Any area not built by setRectOutline returns false here, whatever the point.
        return mIsRect ? mBounds.contains(location.x, location.y) : false;
    }

    /**
     * @param location - x,y in SVG unit
     * @return true if the point is in the bounds of the Area (not matter what shape the Area is)
     */
    public boolean boundsContains(PointF location) {
        // Tests the rectangle only, so for a circle of radius 10 centred at (0,0) the point (9,9)
        // counts as inside although it lies about 12.7 from the centre.
        return mBounds.contains(location.x, location.y);
    }

    /**
     * Exact int comparison including alpha; once SVG.getAreaPicture has run, the stored color
     * carries alpha 0xFF, the same value that picture was painted with.
     */
    public boolean matchColor(int color) {
        return mUniqueColor == color;
    }

    public RectF bounds() {
        // Derived from the path only when no outline setter has stored bounds; the cached result
        // is kept, so a later setPath does not refresh it.
        if (mBounds == null) {
            mBounds = new RectF();
            mPath.computeBounds(mBounds, false);
        }
        return new RectF(mBounds); // Avoid caller messing our bounds
    }

    public PointF getCxy() {
        return mCxy;
    }

    public void setCxy(float cx, float cy) {
        mCxy.set(cx, cy);
    }

    public void setRectOutline(float sX, float sY, float eX, float eY) {
        Path p = new Path();
        p.moveTo(sX, sY);
        p.lineTo(eX, sY);
        p.lineTo(eX, eY);
        p.lineTo(sX, eY);
        p.lineTo(sX, sY);
        p.close();
        mPath = p;
        // Expects sX < eX and sY < eY: RectF.contains returns false for an unsorted rectangle, so
        // reversed corners make every hit test miss.
        mBounds = new RectF(sX, sY, eX, eY);
        mIsRect = true;
    }

    public void setRoundRectOutline(RectF rect, float rx, float ry) {
        Path p = new Path();
        p.addRoundRect(rect, rx, ry, Path.Direction.CW);
        p.close();
        mPath = p;
        mBounds = new RectF(rect);
    }

    public void setOvalOutline(RectF oval) {
        Path p = new Path();
        p.addOval(oval, Path.Direction.CW);
        p.close();
        mPath = p;
        mBounds = new RectF(oval);
    }

    public void setCircleOutline(float cX, float cY, float radius) {
        Path p = new Path();
        p.addCircle(cX, cY, radius, Path.Direction.CW);
        p.close();
        mPath = p;
        // Bounds are the enclosing square: centre (5,5) with radius 3 gives left 2, top 2, right
        // 8, bottom 8.
        mBounds = new RectF(cX-radius, cY-radius, cX+radius, cY+radius);
    }

    public void setPathOutline(Path a_path) {
        mPath = a_path;
        mBounds = new RectF();
        // Bounds are taken once from the path, which is kept by reference; later edits to that
        // Path object do not update them.
        a_path.computeBounds(mBounds, false);
    }

    public String getId() {
        return mId;
    }

    public void setId(String svgId) {
        mId = svgId;
    }

    public String getBuildingId() {
        return mBuildingId;
    }

    public void setBuildingId(String bizId) {
        mBuildingId = bizId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Poi.TPoiType getType() {
        return this.mType;
    }
    public void setType(Poi.TPoiType theType) {
        this.mType = theType;
    }

    public String getLogoFileName() {
        return mLogoFileName;
    }

    public void setLogoFileName(String logoFileName) {
        mLogoFileName = logoFileName;
    }

    public Path getPath() {
        return mPath;
    }

    /**
     * Replaces only the path: bounds and the rectangle flag keep their earlier values, so hit
     * tests still use the earlier outline's rectangle.
     */
    public void setPath(Path mPath) {
        this.mPath = mPath;
    }

    public Bitmap getLogo() {
        return mBmpLogo;
    }

    public void setLogo(Bitmap bmLogo) {
        mBmpLogo = bmLogo;
    }

    public int getLoadLogoFailedTimes() {
        return mLoadLogoFailedTimes;
    }

    public void setLoadLogoFailedTimes(int loadLogoFailedTimes) {
        mLoadLogoFailedTimes = loadLogoFailedTimes;
    }

    public int getUniqueColor() {
        return mUniqueColor;
    }

    public void setUniqueColor(int uniqueColor) {
        mUniqueColor = uniqueColor;
    }

    /**
     * Unlike bounds(), returns the stored object itself, or null if no outline setter has run and
     * bounds() has not been called.
     */
    public RectF getBounds() {
        return mBounds;
    }

    public boolean isFocus() {
        return mIsFocus;
    }

    public void setFocusState(boolean isFocus) {
        mIsFocus = isFocus;
    }

    public boolean isHighlight() {
        return mIsHighlight;
    }

    public void setHighlightState(boolean isHighlight) {
        mIsHighlight = isHighlight;
    }

    public void setCoveredState(boolean isCovered) {
        mIsCovered = isCovered;
    }

    public boolean isCovered() {
        return mIsCovered;
    }

    public RectF textBox() {
        // With no stored text box this falls back to a copy of bounds(); either way the caller
        // gets a fresh rectangle.
        return mTextBox == null ? bounds() : new RectF(mTextBox);
    }

    private Matrix mMatrix = null;
    public void setMatrix(Matrix transform) {
        mMatrix = transform;
    }
    public Matrix getMatrix() {
        return mMatrix;
    }

    public void setBizId(String bizid) {mBizId = bizid;}
    public String getBizId() {return mBizId;}
}
