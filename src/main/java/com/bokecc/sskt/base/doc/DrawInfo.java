/*
 * Keeps whiteboard annotations that arrive as JSON messages, grouped by document id and then by
 * page number, and paints one page's annotations onto a canvas. addDrawInfo reads each message's
 * type and updates the remembered document, page and draw id. It then either builds a DrawGraphic
 * subclass and appends it through addGraphic, or clears, undoes or removes stored entries.
 * startDrawing later looks up the page named by a PageInfo and calls draw on each stored graphic
 * in insertion order, so later strokes paint over earlier ones. Positions arrive as fractions of
 * the board and are scaled by the canvas size at draw time.
 */
package com.bokecc.sskt.base.doc;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.bokecc.sskt.base.CCAtlasClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawInfo implements Serializable {

    private final String TAG = "DrawInfo";

    // docId,page,DrawGraphic[]
    private Map<String, Map<Integer, List<DrawGraphic>>> graphics;

    /**
     * Last document id, page and draw id taken from a message. Each is only overwritten when the
     * message carries that key, so a message without "page" acts on the page of the message before
     * it.
     */
    private String docId;
    private int pageIndex;
    private String drawid;

    /**
     * Used to convert dp to px for the text offset and to construct the laser DrawViewDemo.
     */
    private Context context;

    /**
     * The outer map is a ConcurrentHashMap, which rejects null keys. The per-document inner maps
     * created in addGraphic are plain HashMaps.
     */
    public DrawInfo(Context context) {
        graphics = new ConcurrentHashMap<String, Map<Integer, List<DrawGraphic>>>();
        this.context = context;
    }

    /**
     * Empties only the page list named by the last received message and keeps the page entry
     * itself. Before any message docId is null, and nothing happens.
     */
    public void clear() {
        if (graphics != null && docId != null && graphics.get(docId) != null && graphics.get(docId).get(pageIndex) != null) {
            graphics.get(docId).get(pageIndex).clear();
        }
    }

    /**
     * Drops every document and page, unlike clear, which empties a single page list.
     */
    public void clearAll() {
        graphics.clear();
    }


    /**
     * Raw "draw" value of the latest laser message, shared by addDrawInfo and every LaserGraphic.
     * Each new LaserGraphic overwrites it, and LaserGraphic.draw checks this shared field rather
     * than its own data, so an empty value stops every stored laser dot from painting.
     */
    private String laserData = "";

    // 老师主动撤销时,删除本地最后一笔绘图信息并通知服务器
    public void teacherUndo(String fileName,int pageIndex,String docId) {
        // The list is looked up with the last-received docId and pageIndex fields, not the
        // parameters. The parameters are only forwarded with the server request. Before any message
        // docId is null, which the concurrent map rejects as a key: then nothing is undone.
        if (this.docId != null && graphics.containsKey(this.docId) && graphics.get(this.docId).containsKey(this.pageIndex)) {
            List<DrawGraphic> list = graphics.get(this.docId).get(this.pageIndex);
            for (int i = list.size() - 1; i >= 0; i--) {// 遍历后序
                DrawGraphic graphic = list.get(i);
                if (!TextUtils.isEmpty(graphic.drawId)) {// 只撤销带drawid的绘图
                    // The server request uses the method's parameters, not the fields. It is sent
                    // only when a graphic with a draw id was found and removed; if none has one,
                    // both the list and the server are left alone.
                    list.remove(i);
                    CCAtlasClient.getInstance().undo(fileName,pageIndex,docId,graphic.drawId);// 请求撤销服务器上的绘图信息
                    break;
                }
            }
        }
    }

    public String getDrawid(){
        return drawid;
    }

    /**
     * Synchronized like addGraphic and startDrawing on this instance, so a page list is not
     * painted while this method changes it. A missing "type" counts as 0 and clears the current
     * page. Types absent from the switch, such as 8, do nothing. A JSONException from a graphic
     * constructor is logged and that graphic is dropped, but any docId, pageIndex and drawid read
     * before it stay updated.
     */
    public synchronized void addDrawInfo(JSONObject draw) {
        try {
            int type = 0;
            if (!draw.isNull("type")) {
                type = draw.getInt("type");
            }
            if (!draw.isNull("docid")) {
                this.docId = draw.getString("docid");
            }
            if (!draw.isNull("page")) {
                this.pageIndex = draw.getInt("page");
            }
            if (!draw.isNull("drawid")) {
                this.drawid = draw.getString("drawid");
            }
            // Until a message has named a document there is no page to act on; only clear-all
            // needs none.
            if (docId == null && type != 7) {
                return;
            }

            switch (type) {
                case 0:// 清空当前页
                    if (graphics.containsKey(docId) && graphics.get(docId).containsKey(pageIndex)) {
                        graphics.get(docId).get(pageIndex).clear();
                    }
                    break;
                case 1:// 撤销最后一笔
                    if (graphics.containsKey(docId) && graphics.get(docId).containsKey(pageIndex)) {
                        List<DrawGraphic> list = graphics.get(docId).get(pageIndex);
                        // Removes the newest graphic on the page whether or not it has a draw id;
                        // an empty list is left as it is.
                        if (list.size() > 0) {
                            list.remove(list.size() - 1);
                        }
                    }
                    break;
                // Types 2 and 13 both become a FreehandGraphic; the DrawGraphic constructor
                // triples the thickness for type 13.
                case 2:
                    addGraphic(docId, pageIndex, new FreehandGraphic(draw));
                    break;
                case 3:
                    addGraphic(docId, pageIndex, new RectGraphic(draw));
                    break;
                case 4:
                    addGraphic(docId, pageIndex, new CircleGraphic(draw));
                    break;
                case 5:
                    addGraphic(docId, pageIndex, new TextGraphic(draw));
                    break;
                case 6:// 清空当前文档
                    // Empties the document's page map but keeps the document key, so startDrawing
                    // then logs "no page" for any of its pages.
                    if (graphics.containsKey(docId)) {
                        graphics.get(docId).clear();
                    }
                    break;
                case 7:// 清空全部
                    graphics.clear();
                    break;
                case 9:// 按drawid撤销
                    if (graphics.containsKey(docId) && graphics.get(docId).containsKey(pageIndex)) {
                        List<DrawGraphic> list = graphics.get(docId).get(pageIndex);
                        int index = -1;// 保存要删除绘图对象的下标
                        // Searches from the newest graphic backwards for one whose draw id equals
                        // drawid, which is this message's value or an earlier one if this message
                        // had none. Only that first match is removed; no match changes nothing.
                        for (int i = list.size() - 1; i >= 0; i--) {// 遍历后序
                            DrawGraphic graphic = list.get(i);
                            if (!TextUtils.isEmpty(graphic.drawId) && graphic.drawId.equals(drawid)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            list.remove(index);
                        }
                    }
                    break;
                case 10:
                    addGraphic(docId, pageIndex, new HighlighterGraphic(draw));
                    break;
                case 11:
                    addGraphic(docId, pageIndex, new LineGraphic(draw));
                    break;
                case 12:// 激光笔
                    // getString returns the text of the JSON point array, so only an empty string
                    // counts as the laser being switched off; in that case every laser entry on
                    // the page is removed.
                    laserData = draw.getString("draw");
                    if (!TextUtils.isEmpty(laserData)) {
                        addGraphic(docId, pageIndex, new LaserGraphic(draw));
                        if (graphics != null && graphics.containsKey(docId) && graphics.get(docId).containsKey(pageIndex)) {
                            List<DrawGraphic> list = graphics.get(docId).get(pageIndex);
                            List<DrawGraphic> listLaser = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).type == 12) {
                                   listLaser.add(list.get(i));
                                }
                            }
                            // After the new dot is appended, a second laser graphic on the page
                            // means the older one is removed from the front of the list. For
                            // example, a page holding laser A and then B keeps only B, so each
                            // message moves a single dot instead of leaving a trail.
                            if (listLaser != null && listLaser.size() > 1) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).type == 12) {
                                        list.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        if (graphics.containsKey(docId) && graphics.get(docId).containsKey(pageIndex)) {
                            List<DrawGraphic> list = graphics.get(docId).get(pageIndex);
                            // Walks backwards so that removing by index does not skip the entry
                            // that slides into the freed slot.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (list.get(i).type == 12) {
                                    list.remove(i);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    addGraphic(docId, pageIndex, new FreehandGraphic(draw));
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Creates the document map and the page list on first use and otherwise appends, so the
     * drawing order is the arrival order.
     */
    private synchronized void addGraphic(String docId, int page, DrawGraphic graphic) {
        if (graphics.containsKey(docId)) {
            if (graphics.get(docId).containsKey(page)) {
                graphics.get(docId).get(page).add(graphic);
            } else {
                List<DrawGraphic> list = new ArrayList<DrawGraphic>();
                list.add(graphic);
                graphics.get(docId).put(page, list);
            }
        } else {
            List<DrawGraphic> list = new ArrayList<DrawGraphic>();
            list.add(graphic);
            Map<Integer, List<DrawGraphic>> map = new HashMap<Integer, List<DrawGraphic>>();
            map.put(page, list);
            graphics.put(docId, map);
        }
    }

    /**
     * With no entry for the document or for the page, this only logs and returns. strokeWidth is
     * the reference width each graphic's draw uses to size its stroke. Messages arriving during
     * the loop wait, because addDrawInfo locks the same instance.
     */
    public synchronized void startDrawing(PageInfo pageInfo, Canvas canvas,int strokeWidth,int canvasWidth) {
        int pageIndex = pageInfo.getPageIndex();
        String docId = pageInfo.getDocId();
        if (graphics.get(docId)==null){
            Log.i(TAG, "startDrawing: no docid");
            return;
        }


        if (graphics.get(docId).get(pageIndex) == null){
            Log.i(TAG, "startDrawing: no page");
            return;
        }


        for (DrawGraphic graphic : graphics.get(docId).get(pageIndex)) {
            graphic.draw(canvas,strokeWidth,canvasWidth);
        }
    }

    // 画图对象
    private abstract class DrawGraphic {
        /**
         * Thickness bucket: 1 for thickness 1, 2 for thickness 3, 3 for anything else. Only the
         * type 10 highlighter width uses it.
         */
        float strokeLevel;
        Paint strokePaint = new Paint();
        /**
         * Paint for type 10. With DST_IN the destination keeps its alpha times the source alpha,
         * and the source alpha here is 0, so pixels under the path become transparent.
         */
        Paint highlightPaint = new Paint();

        int width;// 绘图时，传递过来的白板宽度

        int type;
        float thickness;
        /**
         * Empty string when the message has no drawid (optString). Both teacherUndo and the type 9
         * search skip such graphics.
         */
        String drawId;

        DrawGraphic(JSONObject draw) throws JSONException {
            // Opacity from 0 to 1 mapped onto 0 to 255 with truncation, so 0.5 gives 127.
            int alpha = (int) (draw.getDouble("alpha") * 255);
            String color = draw.getString("color");
            this.drawId = draw.optString("drawid");
            this.type = draw.getInt("type");

            // A color without "#" is read as a decimal RGB integer, converted to hex and
            // left-padded to six digits. For example, "255" becomes "ff", then "0000ff", then
            // "#0000ff". A value that already starts with "#" goes to Color.parseColor unchanged.
            if (!color.startsWith("#")) {
                color = Integer.toHexString(Integer.valueOf(color));
                int len = 6 - color.length();
                for (int i = 0; i < len; i++)
                    color = "0" + color;
                color = "#" + color;
            }


            highlightPaint.setAlpha(0);
            highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));//设置画笔
            highlightPaint.setAntiAlias(true);  //设置画笔锯齿效果。 true是去除，大家一看效果就  明白了
            highlightPaint.setStyle(Paint.Style.STROKE); //设置画笔风格
            highlightPaint.setStrokeJoin(Paint.Join.ROUND);//笔刷圆润
            highlightPaint.setStrokeCap(Paint.Cap.ROUND);

            strokePaint.setAntiAlias(true);
            strokePaint.setAlpha(alpha);
            strokePaint.setColor(Color.parseColor(color));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setFilterBitmap(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);//笔刷圆润
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            thickness = (float) draw.getDouble("thickness");
            // Tripling moves type 13 into a different level: thickness 1 becomes 3 and so level 2.
            if (type == 13){
                thickness = thickness * 3;
            }
            // Exact float comparisons, so values such as 2.0 or 3.5 fall to level 3.
            if (thickness == 1) {
                strokeLevel = 1;
            } else if (thickness == 3) {
                strokeLevel = 2;
            } else {
                strokeLevel = 3;
            }
            width = draw.getInt("width");
        }


        /**
         * Sets only the stroke width for this call; each subclass calls it first and then paints.
         * The highlighter uses 2 * level * strokeWidth / 200, so level 2 with strokeWidth 400
         * gives 8. Other types scale thickness by strokeWidth over the sender's board width:
         * thickness 3, strokeWidth 800 and width 400 give 6.
         */
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            if (type == 10) { //画笔类型
                highlightPaint.setStrokeWidth(2 * strokeLevel * strokeWidth / 200);
            } else {
                strokePaint.setStrokeWidth(thickness * strokeWidth / width);
            }

        }
    }


    private class FreehandGraphic extends DrawGraphic {
        private List<Map<String, Double>> points = new ArrayList<Map<String, Double>>();

        /**
         * Keeps the sent points in order as fractions of the board; draw scales them later.
         */
        FreehandGraphic(JSONObject draw) throws JSONException {
            super(draw);
            JSONArray lineArray = draw.getJSONArray("draw");
            for (int i = 0; i < lineArray.length(); i++) {
                JSONObject coordinateInfo = (JSONObject) lineArray.get(i);
                Map<String, Double> map = new HashMap<String, Double>();
                map.put("x", coordinateInfo.getDouble("x"));
                map.put("y", coordinateInfo.getDouble("y"));
                points.add(map);
            }
        }

        @Override
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            super.draw(canvas,strokeWidth,canvasWidth);

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            Path path = new Path();
            float startXCoordinate = (float) (points.get(0).get("x") * width);
            float startYCoordinate = (float) (points.get(0).get("y") * height);
            canvas.drawPoint(startXCoordinate, startYCoordinate, strokePaint);
            path.moveTo(startXCoordinate, startYCoordinate);
            for (Map<String, Double> map : points.subList(1, points.size())) {
                float xCoordinate = (float) (map.get("x") * width);
                float yCoordinate = (float) (map.get("y") * height);
                path.lineTo(xCoordinate, yCoordinate);
            }
            canvas.drawPath(path, strokePaint);
        }
    }

    private class RectGraphic extends DrawGraphic {
        private float x, y, rectWidth, rectHeight;

        /**
         * x, y, width and height are fractions of the board that draw scales by the canvas size.
         */
        RectGraphic(JSONObject draw) throws JSONException {
            super(draw);
            JSONObject infos = draw.getJSONObject("draw");
            x = (float) infos.getDouble("x");
            y = (float) infos.getDouble("y");
            rectWidth = (float) infos.getDouble("width");
            rectHeight = (float) infos.getDouble("height");
        }


        @Override
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            super.draw(canvas,strokeWidth,canvasWidth);

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Edges are truncated to int: x 0.1 and rectWidth 0.2 on a 1000 px wide canvas give
            // left 100 and right 300.
            int left = (int) (x * width);
            int right = (int) ((x + rectWidth) * width);
            int top = (int) (y * height);
            int bottom = (int) ((y + rectHeight) * height);
            Rect rect = new Rect(left, top, right, bottom);
            canvas.drawRect(rect, strokePaint);
        }
    }

    private class CircleGraphic extends DrawGraphic {
        private float x, y, radius;

        CircleGraphic(JSONObject draw) throws JSONException {
            super(draw);
            JSONObject infos = draw.getJSONObject("draw");
            x = (float) infos.getDouble("x");
            y = (float) infos.getDouble("y");
            // Only heightRadius is read, so the radius scales with the canvas height alone.
            radius = (float) infos.getDouble("heightRadius");
        }


        @Override
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            super.draw(canvas,strokeWidth,canvasWidth);

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // Worked case: x 0.5, y 0.5 and radius 0.1 on a 1000 by 600 canvas give r 60, cx 440
            // and cy 240.
            float r = radius * height;
            float cx = x * width - r;
            float cy = y * height - r;
            canvas.drawCircle(cx, cy, r, strokePaint);
        }
    }

    private class TextGraphic extends DrawGraphic {
        private float x, y, boxWidth, boxHeight, pptWidth,pptHeight;
        private String text;
        private int textSize;
        private TextPaint textPaint;

        TextGraphic(JSONObject draw) throws JSONException {
            super(draw);
            JSONObject infos = draw.getJSONObject("draw");
            x = (float) infos.getDouble("x");
            y = (float) infos.getDouble("y");
            text = infos.getString("label");
            boxWidth = (float) infos.getDouble("width");
            boxHeight = (float) infos.getDouble("height");
            this.pptWidth = infos.getInt("ppt_width");
            this.pptHeight = infos.getInt("ppt_height");
            this.textSize = infos.getInt("size");

            // The TextPaint copies strokePaint as it stands after the DrawGraphic constructor and
            // then fills instead of stroking. Stroke widths set on strokePaint later do not reach
            // it.
            textPaint = new TextPaint(strokePaint);
            textPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            super.draw(canvas,strokeWidth,canvasWidth);
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The sent size is scaled by canvas width over the sender's slide width and then by
            // 1.33. Size 24 on an 800 px canvas with ppt_width 1200 gives 16 * 1.33 = 21.28 px.
            textPaint.setTextSize(this.textSize * width/pptWidth * (float)(1.33));
            // Lines wrap at the canvas's right edge, so a start at x 0.25 on 800 px leaves 600 px.
            int wrapWidth = (int) (width - x * width);
            // drawText takes a baseline y, so the added 6 dp moves the first line down below the
            // sent top edge.
            drawWrappedText(canvas, x * width, y * height + DrawInfo.dp2px(context, 6.0F), text, textPaint, wrapWidth);
        }


    }

    private class HighlighterGraphic extends DrawGraphic {
        private List<Map<String, Double>> points = new ArrayList<Map<String, Double>>();

        HighlighterGraphic(JSONObject draw) throws JSONException {
            super(draw);
            JSONArray lineArray = draw.getJSONArray("draw");
            for (int i = 0; i < lineArray.length(); i++) {
                JSONObject coordinateInfo = (JSONObject) lineArray.get(i);
                Map<String, Double> map = new HashMap<String, Double>();
                map.put("x", coordinateInfo.getDouble("x"));
                map.put("y", coordinateInfo.getDouble("y"));
                points.add(map);
            }
        }

        @Override
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            // Same path as FreehandGraphic, but drawn with highlightPaint, so the stroke clears
            // whatever earlier graphics painted under it.
            super.draw(canvas,strokeWidth,canvasWidth);
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            Path path = new Path();
            float startXCoordinate = (float) (points.get(0).get("x") * width);
            float startYCoordinate = (float) (points.get(0).get("y") * height);
            canvas.drawPoint(startXCoordinate, startYCoordinate, highlightPaint);
            path.moveTo(startXCoordinate, startYCoordinate);
            for (Map<String, Double> map : points.subList(1, points.size())) {
                float xCoordinate = (float) (map.get("x") * width);
                float yCoordinate = (float) (map.get("y") * height);
                path.lineTo(xCoordinate, yCoordinate);
            }
            canvas.drawPath(path, highlightPaint);
        }
    }

    private class LineGraphic extends DrawGraphic {
        private List<Map<String, Double>> points = new ArrayList<Map<String, Double>>();

        LineGraphic(JSONObject draw) throws JSONException {
            super(draw);
            JSONArray lineArray = draw.getJSONArray("draw");
            for (int i = 0; i < lineArray.length(); i++) {
                JSONObject coordinateInfo = (JSONObject) lineArray.get(i);
                Map<String, Double> map = new HashMap<String, Double>();
                map.put("x", coordinateInfo.getDouble("x"));
                map.put("y", coordinateInfo.getDouble("y"));
                points.add(map);
            }
        }

        @Override
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            // Only the first and last of the sent points are used; a single point gives a
            // zero-length line plus its dot.
            super.draw(canvas,strokeWidth,canvasWidth);

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            Path path = new Path();
            float startXCoordinate = (float) (points.get(0).get("x") * width);
            float startYCoordinate = (float) (points.get(0).get("y") * height);
            float endXCoordinate = (float) (points.get(points.size() - 1).get("x") * width);
            float endYCoordinate = (float) (points.get(points.size() - 1).get("y") * height);
            canvas.drawPoint(startXCoordinate, startYCoordinate, strokePaint);
            path.moveTo(startXCoordinate, startYCoordinate);
            path.lineTo(endXCoordinate, endYCoordinate);
            canvas.drawPath(path, strokePaint);

        }
    }

    DrawViewDemo laserView = null;

    private class LaserGraphic extends DrawGraphic {
        private List<Map<String, Double>> points = new ArrayList<Map<String, Double>>();

        LaserGraphic(JSONObject draw) throws JSONException {
            super(draw);
            // Overwrites the shared laserData too, so the newest laser message decides whether
            // every stored laser graphic paints.
            laserData = draw.getString("draw");
            if(!TextUtils.isEmpty(laserData)){
                JSONArray lineArray = draw.getJSONArray("draw");
                for (int i = 0; i < lineArray.length(); i++) {
                    JSONObject coordinateInfo = (JSONObject) lineArray.get(i);
                    Map<String, Double> map = new HashMap<>();
                    map.put("x", coordinateInfo.getDouble("x"));
                    map.put("y", coordinateInfo.getDouble("y"));
                    points.add(map);
                }
            }
        }

        @Override
        public void draw(Canvas canvas,int strokeWidth,int canvasWidth) {
            // Draws only the first point, as a dot made by a DrawViewDemo that is not kept; its
            // constructor paints straight onto this canvas. drawDot also leaves this graphic's
            // strokePaint red, filled and blurred.
            super.draw(canvas,strokeWidth,canvasWidth);

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            if(!TextUtils.isEmpty(laserData)){
                float startXCoordinate = (float) (points.get(0).get("x") * width);
                float startYCoordinate = (float) (points.get(0).get("y") * height);
                new DrawViewDemo(context,canvas,startXCoordinate,startYCoordinate,strokePaint);
            }

        }
    }


    /**
     * In this file it is only constructed by LaserGraphic, for the side effect of setup painting a
     * dot on the given canvas at once, without the view being attached or laid out.
     */
    public class DrawViewDemo extends View {
        private float startX = 0, startY = 0;

        private Paint paint;

        public DrawViewDemo(Context context,Canvas canvas,float x,float y,Paint paint) {
            super(context);
            setup(canvas,x,y,paint);
        }

        public DrawViewDemo(Context context,Canvas canvas,float x,float y,Paint paint, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setup(canvas,x,y,paint);
        }

        public DrawViewDemo(Context context,Canvas canvas,float x,float y,Paint paint, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setup(canvas,x,y,paint);
        }

        /**
         * The paint must be non-null, because drawDot changes it and draws with it straight away.
         */
        void setup(Canvas canvas,float x,float y,Paint paint){
            startX = x;
            startY = y;
            this.paint = paint;
            drawDot(canvas);
        }

        // 画点
        void drawDot(Canvas canvas ) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
            // Dot of radius 4 px centred 8 px right of and below the laser point, with a solid
            // blur of radius 10 around it.
            canvas.drawCircle(startX+8, startY+8, 4, paint);
        }

        public class Point {
            private float x, y;

            public Point(float x, float y) {
                this.x = x;
                this.y = y;
            }

            public float getX() {
                return this.x;
            }

            public float getY() {
                return this.y;
            }
        }
    }

    // dp转化为px
    public static int dp2px(Context context, float dpVal) {
        // Scales by the display density, so 6 dp at density 2.0 gives 12 px; the float result is
        // truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    // 该方法可以绘制会自动换行的文字(撑开高度)
    private void drawWrappedText(Canvas canvas, float x, float y, String rawText, TextPaint tvPaint, int tvWidth) {

            // 最外层字符串根据换行符分割
            String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
            StringBuilder sbNewText = new StringBuilder();
            for (String rawTextLine : rawTextLines) {
                if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                    // 如果整行宽度在控件可用宽度之内，就不处理了
                    sbNewText.append(rawTextLine);
                } else {
                    // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                    float lineWidth = 0;
                    // Adds widths one character at a time. The character that pushes the total
                    // past tvWidth is still appended before the break, so a wrapped line can be
                    // wider than tvWidth by that character. With tvWidth 100 and 30 px characters,
                    // "abcde" becomes "abcd" and then "e".
                    for (int cnt = 0, lineLength = rawTextLine.length(); cnt < lineLength; ++cnt) {
                        char ch = rawTextLine.charAt(cnt);
                        lineWidth += tvPaint.measureText(String.valueOf(ch));
                        if (lineWidth <= tvWidth) {
                            sbNewText.append(ch);
                        } else {
                            sbNewText.append(ch);
                            sbNewText.append("\n");
                            lineWidth = 0;
                        }
                    }
                }
                // Every source line ends with a newline here, including the last. The check below
                // removes that final one when the raw text did not end with a newline.
                sbNewText.append("\n");
            }
            // 把结尾多余的\n去掉
            if (!rawText.endsWith("\n")) {
                sbNewText.deleteCharAt(sbNewText.length() - 1);
            }

            // 此时已经得到多行文字处理后的最终文字内容了
            String[] tvTextLines = sbNewText.toString().split("\n");

            for (String line : tvTextLines) {
                canvas.drawText(line, x, y, tvPaint);
                // The next baseline is one line height lower: descent minus ascent, where ascent
                // is negative.
                y += tvPaint.descent() - tvPaint.ascent();
            }
    }

}
