/*
 * Draws map markers onto a canvas and, for a selected marker, an info bubble with a tail, built
 * from Android views that are laid out by hand. attach must run first: it stores the map view,
 * measures the screen, loads the tail and bubble images from assets and builds the bubble views,
 * and draw and drawInfoBox rely on them. draw places each priority-2 marker at its anchor and
 * records its icon bounds, which onTap and getMarkersAt later hit-test; with clustering enabled it
 * hands off to drawClusters, which also refills clusterMarkers. onTap sets selected, selectedId,
 * ready and needsReposition, which decide whether draw calls drawInfoBox and whether drawInfoBox
 * pans the map. Access to both marker maps locks on the map objects themselves.
 */
package com.dalrania.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MarkerInfoLayer implements MapOverlay {

    /**
     * Insertion order is drawing order, so later entries paint over earlier ones; hit tests walk
     * the keys backwards so the top-most icon wins.
     */
    public Map<String, Marker> markers = new LinkedHashMap<String, Marker>();
    /**
     * Rebuilt on every drawClusters pass and keyed by marker title; holds the markers that were
     * drawn with the clustering icon, which getMarkersAt hit-tests.
     */
    public Map<String, Marker> clusterMarkers = new LinkedHashMap<String, Marker>();
    private MapView mapView = null;
    /**
     * Filled by attach, or lazily by dpToPx if it runs first; screenWidth is set at the same time.
     */
    private DisplayMetrics metrics = null;
    private int screenWidth = 0;
    /**
     * True selects the rotated drawing path that uses the Swapped (latitude-first) projection;
     * false draws unrotated with the longitude-first projection and never shows info boxes.
     */
    private boolean useSimpleDraw = true;
    private ArrayList<Marker> selectedMarkers = new ArrayList<Marker>();

    private Drawable tailDrawable = null;
    private LinearLayout bubbleLayout = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private ImageView secondaryIconView = null;

    /**
     * Set by onTap; draw matches selectedId against marker titles. selectedId becomes null after a
     * deselecting tap.
     */
    public boolean selected = false;
    public String selectedId = "";

    /**
     * Screen position of the last bubble's top-left corner, taken from the canvas translations
     * without the rotation; used for the off-screen check and the tap bounds.
     */
    private int bubbleX = 0;
    private int bubbleY = 0;
    private int bubbleWidth = 0;
    private int bubbleHeight = 0;
    private int tailWidth = 0;
    private int tailHeight = 0;
    private int titleHeight = 0;
    private int subtitleHeight = 0;

    private Context context = null;

    /**
     * Stays 0 until attach sets it; draw compares it only with zero and skips all info boxes while
     * it is 0.
     */
    private int infoBoxAlpha = 0;
    /**
     * Armed by a tap on a marker icon and consumed by the next drawInfoBox, so the map pans at
     * most once per tap.
     */
    private boolean needsReposition = false;
    /**
     * Set by attach and cleared at the start of every onTap; while it is true and nothing is
     * selected, draw gives every clickable marker an info box.
     */
    private boolean ready = false;

    public MarkerInfoLayer(Context ctx) {
        context = ctx;
    }

    /**
     * Converts dp to whole pixels with the density floored: anything below 1.5 counts as 1.0. So
     * 10dp is 10 px at density 1.33 and 20 px at density 2.0, and 7dp at 2.625 gives 18.375,
     * truncated to 18. If attach has not filled metrics yet, this fills them, which needs mapView
     * to be set.
     */
    public int dpToPx(float dp) {
        if (metrics == null) {
            metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int sw = 0;
            // Display.getSize exists from API 13; older systems use the deprecated getWidth.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);
                sw = point.x;
            } else {
                sw = wm.getDefaultDisplay().getWidth();
            }
            screenWidth = sw;
        }
        float density = metrics.density < 1.5 ? 1.0f : metrics.density;
        return (int) (dp * density);
    }

    /**
     * Opens "<nativePath>.png" from the app's assets. Read and decode errors are swallowed, so
     * without resize the result is null on failure. With resize each side goes through dpToPx,
     * e.g. a 20x10 image at density 2 becomes 40x20.
     */
    public Bitmap loadBitmap(String nativePath, boolean resize) {
        AssetManager assMgr = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = assMgr.open(nativePath + ".png",AssetManager.ACCESS_BUFFER);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {}
        if (resize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, dpToPx(bitmap.getWidth()), dpToPx(bitmap.getHeight()), true);
        }
        return bitmap;
    }

    /**
     * Returns the shared selectedMarkers list, which is cleared on every call, so an earlier
     * result held by a caller is overwritten. Without clustering it holds at most one marker: the
     * top-most whose icon bounds contain the touch. With clustering it holds every marker of a
     * different title lying near the tapped cluster marker.
     */
    public ArrayList<Marker> getMarkersAt(PointF touchPoint) {

        selectedMarkers.clear();

        // The size is read before the lock is taken; the keys are then copied so index access
        // works over a fixed snapshot.
        if (markers.size() > 0) {
            int touchX = (int)touchPoint.x;
            int touchY = (int)touchPoint.y;
            synchronized (markers) {
                ArrayList<String> keys = new ArrayList<String>(markers.keySet());
                if (!mapView.getEnableClustering()) {
                    for(int i = keys.size()-1; i > -1; i--) {
                        if ((markers.get(keys.get(i)).getIconBounds() != null) && (markers.get(keys.get(i)).getIconBounds().contains(touchX, touchY))) {
                            selectedMarkers.add(markers.get(keys.get(i)));
                            break;
                        }
                    }
                } else {
                    synchronized (clusterMarkers) {
                        ArrayList<String> cluster = new ArrayList<String>(clusterMarkers.keySet());
                        int listMarker = -1;
                        // There is no break, so when several cluster icons contain the touch the
                        // last one in map order is taken.
                        for(int i = 0; i < cluster.size(); i++) {
                            if ((clusterMarkers.get(cluster.get(i)).getIconBounds() != null) && (clusterMarkers.get(cluster.get(i)).getIconBounds().contains(touchX, touchY))) {
                                listMarker = i;
                            }
                        }
                        if (listMarker != -1) {
                            String type = clusterMarkers.get(cluster.get(listMarker)).getTitle();
                            int screenX = 0;
                            int screenY = 0;
                            // The hit cluster marker always matches its own title, so the point is
                            // always set; if several share the title, the last one's position is
                            // used.
                            for(int i = 0; i < cluster.size(); i++) {
                                if (clusterMarkers.get(cluster.get(i)).getTitle().equals(type)) {
                                    screenX = mapView.latLonToScreenXSwapped(clusterMarkers.get(cluster.get(i)).latitude, clusterMarkers.get(cluster.get(i)).longitude);
                                    screenY = mapView.latLonToScreenYSwapped(clusterMarkers.get(cluster.get(i)).latitude, clusterMarkers.get(cluster.get(i)).longitude);
                                }
                            }
                            for(int i = 0; i < keys.size(); i++) {
                                if (!markers.get(keys.get(i)).getTitle().equals(type)) {
                                    int aroundX = mapView.latLonToScreenXSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                                    int aroundY = mapView.latLonToScreenYSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                                    // The box reaches 15 px either way on each axis: a cluster at
                                    // (100,200) takes a marker at (112,188) but not one at
                                    // (116,200).
                                    if ((screenX >= aroundX - 15) && (screenX <= aroundX + 15) && (screenY >= aroundY - 15) && (screenY <= aroundY + 15)) {
                                        selectedMarkers.add(markers.get(keys.get(i)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return selectedMarkers;

    }

    /**
     * Without clustering, only markers with priority 2 are drawn. The anchor offset is icon size
     * times the anchor fraction, truncated; a zero result falls back to the centre. A 32x48 icon
     * with anchor (0.5,1.0) gives ax 16 and ay 48, so its bottom centre sits on the point; anchor
     * (0,0) gives 16 and 24, centred.
     */
    @Override
    public void draw(Canvas canvas, RectF bounds, boolean force) {

        if (!mapView.getEnableClustering()) {
            try {
                synchronized (markers) {
                    ArrayList<String> keys = new ArrayList<String>(markers.keySet());
                    for (int i = 0; i < keys.size(); i++) {
                        // Runtime exceptions propagate; any other exception skips only the current
                        // marker and the loop goes on.
                        try {
                            if (markers.get(keys.get(i)) == null)
                                continue;
                            if (markers.get(keys.get(i)).getPriority() == 2) {
                                Bitmap icon = markers.get(keys.get(i)).getIcon();
                                if (icon == null) {
                                    icon = mapView.getDefaultIcon();
                                }
                                if (useSimpleDraw) {
                                    int screenX = mapView.latLonToScreenXSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                                    int screenY = mapView.latLonToScreenYSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                                    float anchorX = markers.get(keys.get(i)).getAnchorX();
                                    float anchorY = markers.get(keys.get(i)).getAnchorY();
                                    int iconWidth = icon.getWidth();
                                    int iconHeight = icon.getHeight();
                                    int ax = (int) (iconWidth * anchorX);
                                    int ay = (int) (iconHeight * anchorY);
                                    if (ax == 0) {
                                        ax = iconWidth / 2;
                                    }
                                    if (ay == 0) {
                                        ay = iconHeight / 2;
                                    }
                                    canvas.save();
                                    // Rotating by the negated map rotation around the map centre
                                    // keeps the icon in step with the rotated map; save and
                                    // restore limit this to one marker.
                                    canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
                                    int left = screenX - ax;
                                    int top = screenY - ay;
                                    canvas.translate(left, top);
                                    // A recycled bitmap is not drawn, but its bounds are still
                                    // recorded for hit tests.
                                    if (!icon.isRecycled()) {
                                        canvas.drawBitmap(icon, 0, 0, null);
                                    }
                                    // These bounds use the computed left and top, before the
                                    // rotation is applied; onTap and getMarkersAt test taps
                                    // against them.
                                    Rect rect = new Rect();
                                    rect.left = left;
                                    rect.top = top;
                                    rect.right = rect.left + iconWidth;
                                    rect.bottom = rect.top + iconHeight;
                                    markers.get(keys.get(i)).setIconBounds(rect);
                                    canvas.restore();
                                    if (infoBoxAlpha == 0)
                                        continue;
                                    // With a selection, only the visible marker whose title equals
                                    // selectedId gets a box, whether clickable or not. With no
                                    // selection, clickable markers get one only while ready, and
                                    // non-clickable markers never do.
                                    Marker marker = null;
                                    if (markers.get(keys.get(i)).isClickable()) {
                                        if (selected) {
                                            if (markers.get(keys.get(i)).getTitle().equals(selectedId) && markers.get(keys.get(i)).isVisible()) {
                                                marker = markers.get(keys.get(i));
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            if (ready) {
                                                marker = markers.get(keys.get(i));
                                            } else {
                                                continue;
                                            }
                                        }
                                    } else {
                                        if (selected) {
                                            if (markers.get(keys.get(i)).getTitle().equals(selectedId) && markers.get(keys.get(i)).isVisible()) {
                                                marker = markers.get(keys.get(i));
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                    // the info box is centered on the marker's x and sits above the icon's top edge
                                    drawInfoBox(canvas, marker, screenX, top);
                                } else {
                                    // This path has no canvas rotation and no info box, and it
                                    // projects with the longitude-first methods.
                                    int screenX = mapView.latLonToScreenX(markers.get(keys.get(i)).longitude, markers.get(keys.get(i)).latitude);
                                    int screenY = mapView.latLonToScreenY(markers.get(keys.get(i)).longitude, markers.get(keys.get(i)).latitude);
                                    float anchorX = markers.get(keys.get(i)).getAnchorX();
                                    float anchorY = markers.get(keys.get(i)).getAnchorY();
                                    int iconWidth = icon.getWidth();
                                    int iconHeight = icon.getHeight();
                                    int ax = (int) (iconWidth * anchorX);
                                    int ay = (int) (iconHeight * anchorY);
                                    if (ax == 0) {
                                        ax = iconWidth / 2;
                                    }
                                    if (ay == 0) {
                                        ay = iconHeight / 2;
                                    }
                                    canvas.drawBitmap(icon, screenX - ax, screenY - ay, null);
                                    Rect rect = new Rect();
                                    rect.left = screenX - ax;
                                    rect.top = screenY - ay;
                                    rect.right = rect.left + iconWidth;
                                    rect.bottom = rect.top + iconHeight;
                                    markers.get(keys.get(i)).setIconBounds(rect);
                                }
                            }
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {}
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {}
        } else {
            drawClusters(canvas);
        }

    }

    /**
     * Clears clusterMarkers, then goes through the priority-2 markers in map order. A marker whose
     * isSelected is true is skipped when a later marker lies within areaCheck of it on screen;
     * that later marker's position is kept in index, and if it is not covered in turn it is drawn
     * with the clustering icon and recorded in clusterMarkers. A run of overlapping markers
     * therefore collapses onto its last member.
     */
    public void drawClusters(Canvas canvas) {
        try {
            synchronized (markers) {
                ArrayList<String> keys = new ArrayList<String>(markers.keySet());
                int index = 0;
                synchronized (clusterMarkers) {
                    clusterMarkers.clear();
                    // Reset under the lock so that an index from the previous pass cannot point at
                    // a marker in this pass.
                    index = -1;
                }
                for(int i = 0; i < keys.size(); i++) {
                    if (markers.get(keys.get(i)).getPriority() == 2) {
                        int latX = mapView.latLonToScreenXSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                        int latY = mapView.latLonToScreenYSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                        Bitmap icon = markers.get(keys.get(i)).getIcon();
                        if (icon == null) {
                            icon = mapView.getDefaultIcon();
                        }
                        if (markers.get(keys.get(i)).isSelected()) {
                            boolean isOnTop = false;
                            for(int s = i + 1; s < keys.size(); s++){
                                int markerX = mapView.latLonToScreenXSwapped(markers.get(keys.get(s)).latitude, markers.get(keys.get(s)).longitude);
                                int markerY = mapView.latLonToScreenYSwapped(markers.get(keys.get(s)).latitude, markers.get(keys.get(s)).longitude);
                                // The overlap radius grows with density: (2+1)*10 gives 30 px at
                                // density 2, and 1.5 gives 25.
                                int areaCheck = (int) ((mapView.density + 1) * 10);
                                // Only a later marker at non-negative screen coordinates counts as
                                // covering this one.
                                if ((markerX >= 0) && (markerY >= 0) && (latX >= markerX - areaCheck) && (latX <= markerX + areaCheck) && (latY >= markerY - areaCheck) && (latY <= markerY + areaCheck)) {
                                    isOnTop = true;
                                    index = s;
                                    break;
                                }
                            }
                            if (!isOnTop) {
                                latX = mapView.latLonToScreenXSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                                latY = mapView.latLonToScreenYSwapped(markers.get(keys.get(i)).latitude, markers.get(keys.get(i)).longitude);
                                float anchorX = markers.get(keys.get(i)).getAnchorX();
                                float anchorY = markers.get(keys.get(i)).getAnchorY();
                                int iconWidth = icon.getWidth();
                                int iconHeight = icon.getHeight();
                                int ax = (int) (iconWidth * anchorX);
                                int ay = (int) (iconHeight * anchorY);
                                if (ax == 0) {
                                    ax = iconWidth / 2;
                                }
                                if (ay == 0) {
                                    ay = iconHeight / 2;
                                }
                                canvas.save();
                                canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
                                latX -= ax;
                                latY -= ay;
                                canvas.translate(latX, latY);
                                // The clustering icon is drawn in place of the marker's own icon,
                                // but the bounds below still use the marker icon's size.
                                if (index == i) {
                                    canvas.drawBitmap(mapView.getClusteringIcon(), 0, 0, null);
                                    synchronized (clusterMarkers) {
                                        clusterMarkers.put(markers.get(keys.get(i)).getTitle(), markers.get(keys.get(i)));
                                    }
                                } else {
                                    canvas.drawBitmap(icon, 0, 0, null);
                                }
                                canvas.restore();
                                Rect rect = new Rect();
                                rect.left = latX;
                                rect.top = latY;
                                rect.right = rect.left + iconWidth;
                                rect.bottom = rect.top + iconHeight;
                                markers.get(keys.get(i)).setIconBounds(rect);
                            }
                            // Markers with isSelected true never reach the branch below.
                            continue;
                        }
                        // Markers with isSelected false are drawn only when useSimpleDraw is off,
                        // unrotated and projected longitude-first; in simple mode they are not
                        // drawn at all.
                        if (!useSimpleDraw) {
                            int screenX = mapView.latLonToScreenX(markers.get(keys.get(i)).longitude, markers.get(keys.get(i)).latitude);
                            int screenY = mapView.latLonToScreenY(markers.get(keys.get(i)).longitude, markers.get(keys.get(i)).latitude);
                            float anchorX = markers.get(keys.get(i)).getAnchorX();
                            float anchorY = markers.get(keys.get(i)).getAnchorY();
                            int iconWidth = icon.getWidth();
                            int iconHeight = icon.getHeight();
                            int ax = (int) (iconWidth * anchorX);
                            int ay = (int) (iconHeight * anchorY);
                            if (ax == 0) {
                                ax = iconWidth / 2;
                            }
                            if (ay == 0) {
                                ay = iconHeight / 2;
                            }
                            canvas.drawBitmap(icon, screenX - ax, screenY - ay, null);
                            Rect rect = new Rect();
                            rect.left = screenX - ax;
                            rect.top = screenY - ay;
                            rect.right = rect.left + iconWidth;
                            rect.bottom = rect.top + iconHeight;
                            markers.get(keys.get(i)).setIconBounds(rect);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {}
    }

    /**
     * Draws the tail with its centre at posX and its bottom 2dp above posY, then draws the bubble
     * above it. The bubble width is the wider text plus the icon widths and the padding, capped at
     * half the screen width. At density 2, a 120 px title with no icons gives 120+14+20=154. A 40
     * px leading icon shrinks the left padding to 3dp and widens the right to 14dp:
     * 120+40+6+28=194. A secondary icon adds its own width plus 3dp.
     */
    public void drawInfoBox(Canvas canvas, Marker marker, int posX, int posY) {
        canvas.save();
        canvas.rotate(-mapView.getRotateData(), mapView.getCenterPointX(), mapView.getCenterPointY());
        int screenX = posX - tailWidth / 2;
        int screenY = posY - tailHeight - dpToPx(2);
        canvas.translate(screenX, screenY);
        tailDrawable.draw(canvas);
        Bitmap icon = marker.getSelectedIcon();
        Bitmap secondaryIcon = marker.getPressedIcon();
        String title = marker.getLabel();
        String subtitle = marker.getInfoText();
        titleView.setText(title);
        float tw = titleView.getPaint().measureText(title);
        float sw = 0;
        if (subtitle != null) {
            subtitleView.setText(subtitle);
            sw = subtitleView.getPaint().measureText(subtitle);
        }
        float mw = (tw > sw) ? tw : sw;
        int iw = 0;
        int ih = 0;
        int simw = 0;
        int simh = 0;
        int abisw = dpToPx(7);
        int abise = dpToPx(10);
        if (icon != null) {
            iconView.setImageBitmap(icon);
            iw = icon.getWidth();
            ih = icon.getHeight();
            abisw = dpToPx(3);
            abise = dpToPx(14);
        }
        int infow = 0;
        if (secondaryIcon != null) {
            secondaryIconView.setImageBitmap(secondaryIcon);
            simw = secondaryIcon.getWidth();
            simh = secondaryIcon.getHeight();
            infow = dpToPx(3);
        }
        bubbleWidth = (int)mw + iw + simw + abisw + infow + abise;
        if (bubbleWidth > screenWidth / 2) {
            bubbleWidth = screenWidth / 2;
        }
        // Centres the bubble over the tail horizontally and lifts it by its height less 4dp, so
        // the two overlap by 4dp.
        int translx = -(bubbleWidth / 2) + (tailDrawable.getMinimumWidth() / 2);
        int transly = -bubbleHeight + dpToPx(4);
        bubbleX = screenX + translx;
        bubbleY = screenY + transly;
        canvas.translate(translx, transly);
        // The bubble views have no parent in this class, so they are laid out by hand here and
        // then drawn straight onto the canvas.
        bubbleLayout.layout(0, 0, bubbleWidth, bubbleHeight);
        if (icon != null) {
            // The leading icon sits 7dp from the left edge and is centred vertically in the
            // bubble.
            iconView.layout(dpToPx(7), bubbleHeight / 2 - ih / 2, dpToPx(7) + iw, (bubbleHeight / 2 - ih / 2) + ih);
        }
        if (secondaryIcon != null) {
            secondaryIconView.layout(bubbleWidth - simw - dpToPx(7), bubbleHeight / 2 - simh / 2, bubbleWidth - dpToPx(7), (bubbleHeight / 2 - simh / 2) + simh);
        }
        // The text runs up to the secondary icon's column, or up to 7dp from the right edge when
        // there is none.
        int tr = bubbleWidth - simw - infow - dpToPx(7);
        // A missing subtitle measures 0, so the title is centred alone; otherwise the title and
        // subtitle are centred as one block, with the subtitle 2dp below the title.
        if (sw < 1) {
            titleView.layout(iw + abisw, bubbleHeight / 2 - titleHeight / 2, tr, bubbleHeight);
        } else {
            titleView.layout(iw + abisw, bubbleHeight / 2 - (titleHeight+subtitleHeight) / 2, tr, bubbleHeight);
            subtitleView.layout(iw + dpToPx(7), titleHeight + dpToPx(2), tr, bubbleHeight);
        }
        bubbleLayout.draw(canvas);
        canvas.restore();
        int deltax = 0;
        int deltay = 0;
        // Works out how far to pan so the bubble plus a 10dp margin comes on screen; only the
        // left, right and top edges are checked. For the right edge at density 2, screenWidth
        // 1080, bubbleX 900 and width 300 give rightX 1200 and deltax 300-180+20=140.
        if (needsReposition) {
            needsReposition = false;
            int rightX = bubbleX + bubbleWidth;
            if (bubbleX < 0) {
                deltax = bubbleX - dpToPx(10);
            } else if (rightX > screenWidth) {
                deltax = (bubbleWidth - (screenWidth - bubbleX)) + dpToPx(10);
            }
            if (bubbleY < 0) {
                deltay = bubbleY - dpToPx(10);
            }
            if ((deltax != 0) || (deltay != 0)) {
                mapView.panMap(deltax, deltay);
            }
        }
        // The label bounds, used by onTap for taps inside the box, are offset by the same deltas
        // passed to panMap.
        Rect rect = new Rect();
        rect.left = bubbleX + deltax;
        rect.top = bubbleY + deltay;
        rect.right = rect.left + bubbleWidth;
        rect.bottom = rect.top + bubbleHeight;
        marker.setLabelBounds(rect);
        if (secondaryIcon != null) {
            Rect rect2 = new Rect();
            // The info strip is the bubble's right end, the secondary icon's width plus 14dp
            // across and the full bubble height; onTap fires the callout click only inside it.
            rect2.left = bubbleX + bubbleWidth - simw - dpToPx(14) + deltax;
            rect2.top = bubbleY + deltay;
            rect2.right = rect2.left + simw + dpToPx(14);
            rect2.bottom = rect2.top + bubbleHeight;
            marker.setInfoBounds(rect2);
        }
    }

    /**
     * Must be called before the first draw. It measures the screen as dpToPx does, loads the tail
     * image scaled by density and the bubble background unscaled, and builds a horizontal layout
     * of icon, title, subtitle and secondary icon. bubbleHeight is fixed at the title height plus
     * the subtitle height plus 10dp, whether or not a subtitle is later shown.
     */
    @Override
    public void attach(MapView v) {
        mapView = v;
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mapView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int sw = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            sw = point.x;
        } else {
            sw = wm.getDefaultDisplay().getWidth();
        }
        screenWidth = sw;
        Bitmap tail = loadBitmap("info_box_tail_bottom", true);
        // Info Box
        tailDrawable = new BitmapDrawable(context.getResources(), tail);
        // Bounds at the tail's intrinsic size let drawInfoBox draw it at the origin after
        // translating the canvas.
        tailDrawable.setBounds(0, 0, tailDrawable.getMinimumWidth(), tailDrawable.getMinimumHeight());
        tailWidth = tailDrawable.getMinimumWidth() ;
        tailHeight = tailDrawable.getMinimumHeight();
        bubbleLayout = new LinearLayout(context);
        infoBoxAlpha = 100;
        Bitmap bubble = loadBitmap("info_box", false);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleLayout.setLayoutParams(layoutParams);
        bubbleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // View.setBackground exists from API 16; older systems use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bubbleLayout.setBackground(new BitmapDrawable(context.getResources(), bubble));
        } else {
            bubbleLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bubble));
        }
        iconView = new ImageView(context);
        ViewGroup.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconView.setLayoutParams(layoutParamsIcon);
        bubbleLayout.addView(iconView);
        titleView = new TextView(mapView.getContext());
        ViewGroup.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(layoutParamsTextView);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(14.0F);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        Paint.FontMetrics fmTitle = titleView.getPaint().getFontMetrics();
        // The line height is the span between the font's top and bottom, rounded up: top -15.2 and
        // bottom 4.1 give ceil(19.3) = 20.
        titleHeight = (int) Math.ceil(Math.abs(fmTitle.bottom) + Math.abs(fmTitle.top));
        subtitleView = new TextView(mapView.getContext());
        ViewGroup.LayoutParams layoutParamsTextViewSubtitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleView.setLayoutParams(layoutParamsTextViewSubtitle);
        subtitleView.setTextColor(0xffffffff);
        subtitleView.setTextSize(12.0F);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        Paint.FontMetrics fmTitleSub = subtitleView.getPaint().getFontMetrics();
        subtitleHeight = (int) Math.ceil(Math.abs(fmTitleSub.bottom) + Math.abs(fmTitleSub.top));
        bubbleLayout.addView(titleView);
        bubbleLayout.addView(subtitleView);
        secondaryIconView = new ImageView(context);
        ViewGroup.LayoutParams layoutParamsInfo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        secondaryIconView.setLayoutParams(layoutParamsInfo);
        bubbleLayout.addView(secondaryIconView);
        bubbleHeight = titleHeight+subtitleHeight + dpToPx(10);
        ready = true;
    }

    public void setUseSimpleDraw(boolean simple) {
        useSimpleDraw = simple;
    }

    @Override
    public boolean isUnrotated() {
        return false;
    }

    /**
     * Clears needsReposition and ready first, so after any tap, boxes for unselected clickable
     * markers stay hidden until attach runs again. A tap inside the open box is consumed.
     * Otherwise the top-most icon under the touch becomes the selection, and a tap that hits
     * nothing clears any selection. Returns true only when the box or an icon took the tap.
     */
    public boolean onTap(PointF touchPoint) {
        needsReposition = false;
        ready = false;
        if (markers.size() > 0) {
            int touchX = (int)touchPoint.x;
            int touchY = (int)touchPoint.y;
            synchronized (markers) {
                ArrayList<String> keys = new ArrayList<String>(markers.keySet());
                if (selected) {
                    if (selectedId != null) {
                        // Marker titles serve as ids here: selectedId is a title and is looked up
                        // through getMarkerItem.
                        Marker sMarker = mapView.getMarkerItem(selectedId);
                        // Taps inside the open box are consumed even outside the info strip. Only
                        // the strip fires onCalloutRightClick, and only when a callout listener is set.
                        if ((sMarker.getLabelBounds() != null) && (sMarker.getLabelBounds().contains(touchX, touchY))) {
                            if ((sMarker.getInfoBounds() != null) && (mapView.calloutListener != null)) {
                                if (sMarker.getInfoBounds().contains(touchX, touchY)) {
                                    mapView.calloutListener.onCalloutRightClick(sMarker);
                                }
                            }
                            return true;
                        }
                    }
                }
                String clickedId = null;
                for(int i = keys.size()-1; i > -1; i--) {
                    if ((markers.get(keys.get(i)).getIconBounds() != null) && (markers.get(keys.get(i)).getIconBounds().contains(touchX, touchY))) {
                        clickedId = markers.get(keys.get(i)).getTitle();
                        break;
                    }
                }
                if (clickedId != null) {
                    selected = true;
                    needsReposition = true;
                    // Tapping the marker that is already selected keeps its id and only re-arms
                    // the pan check; a newly tapped marker is fetched and passed to
                    // mapView.addMarker.
                    if ((selectedId == null) || (!selectedId.equals(clickedId))) {
                        selectedId = clickedId;
                        Marker marker = mapView.getMarkerItem(clickedId);
                        mapView.addMarker(marker);
                    }
                    return true;
                }
                if (selected) {
                    selected = false;
                    selectedId = null;
                    mapView.postInvalidate();
                }
            }
        } else {
            // With no markers, a tap still clears the selection and asks for a redraw.
            if (selected) {
                selected = false;
                selectedId = null;
                mapView.postInvalidate();
            }
        }
        return false;
    }

}
