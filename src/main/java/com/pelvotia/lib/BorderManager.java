/*
 * Covers the screen area outside a reference aspect ratio with border images. onScreenSize parses
 * the screen and reference sizes from a string map into two shared static Points, then posts
 * addBorderImage to the game activity's UI thread. addBorderImage compares the two aspect ratios
 * and picks either a left/right or a top/bottom pair of borders. For each side, createImage loads
 * a PNG from assets, scales it to cover the border area and adds it to the activity at absolute
 * margins. The Points must be set before addBorderImage runs, because every size and position
 * comes from them.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;

public class BorderManager {

    // 屏幕尺寸
    protected static Point sScreen = new Point(0, 0);

    // 参考分辨率
    protected static Point sReferenceResolution = new Point(0, 0);

    public static void onScreenSize(HashMap<String, String> map) {

        // A missing key or non-numeric text makes Integer.parseInt throw NumberFormatException. A
        // bad reference value throws only after sScreen has already been updated.
        String sWidth = map.get("width");
        String sHeight = map.get("height");
        String sReferenceResolutionWidth = map.get("referenceResolutionWidth");
        String sReferenceResolutionHeight = map.get("referenceResolutionHeight");

        sScreen.set(Integer.parseInt(sWidth), Integer.parseInt(sHeight));
        sReferenceResolution.set(Integer.parseInt(sReferenceResolutionWidth), Integer.parseInt(sReferenceResolutionHeight));
        Log.d("BorderManager ", sWidth + " " + sHeight);

        // Views may only be added on the UI thread. The runnable reads the static Points when it
        // runs, not when it is posted.
        LibMain.getsGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addBorderImage();
            }
        });
    }

    private static void addBorderImage() {
        // 分辨率
        float referenceResolution = sReferenceResolution.x * 1.0f / sReferenceResolution.y;
        float screenResolution = sScreen.x * 1.0f / sScreen.y;

        // 如果屏幕宽度大于参考宽度
        float refWidth = sReferenceResolution.x;
        float refHeight = sReferenceResolution.y;

        // A wider screen takes the first branch. With reference 1280x720 (1.778) and screen
        // 2340x1080 (2.167): refAdaptHeight = 1560, scale = 0.8205, adaptWidth = 1920, so each
        // side bar is (2340-1920)/2 = 210 px. adaptWidth reduces to sScreen.y * refWidth /
        // refHeight.
        if (referenceResolution < screenResolution) {
            // 参考宽高适配后的高度
            float refAdaptHeight = refHeight * screenResolution;

            // 缩放
            float scale = sReferenceResolution.x / refAdaptHeight;
            float adaptWidth = sScreen.x * scale;

            float leftRightMoveDis = (sScreen.x - adaptWidth) * 0.5f;

            // 水平方向需要加两张边框图片
            addLeftAndRightImage((int) Math.ceil(leftRightMoveDis), sScreen.y);

        } else {
            // With reference 1280x720 and screen 1024x768, adaptHeight reduces to 1024*720/1280 =
            // 576, so each bar is (768-576)/2 = 96 px. Equal ratios also land here, with a bar
            // height of 0.
            float refAdaptWidth = refWidth / screenResolution;
            float scale = sReferenceResolution.y / refAdaptWidth;
            float adaptHeight = sScreen.y * scale;

            float topBottomMoveDis = (sScreen.y - adaptHeight) * 0.5f;

            // 垂直方向需要加两张边框图片
            addTopAndBottomImage(sScreen.x, (int) Math.ceil(topBottomMoveDis));
        }
    }

    // 水平边框
    private static void addLeftAndRightImage(int leftRightMoveDis, int nDisplayHeight) {
        // Only a screen height of 1 px or less skips the bars; the bar width itself is not
        // checked.
        if (nDisplayHeight <= 1) {
            return;
        }

        createImage("border_left.png", leftRightMoveDis, nDisplayHeight, BorderDirection.Left);
        createImage("border_right.png", leftRightMoveDis, nDisplayHeight, BorderDirection.Right);
    }

    // 垂直边框
    private static void addTopAndBottomImage(int nDisplayWidth, int topBottomMoveDis) {
        if (nDisplayWidth <= 1) {
            return;
        }

        // Each call loads its own bitmap. A side whose asset fails to load is skipped alone.
        createImage("border_top.png", nDisplayWidth, topBottomMoveDis, BorderDirection.Top);
        createImage("border_bottom.png", nDisplayWidth, topBottomMoveDis, BorderDirection.Bottom);
    }

    // 创建边框图片
    private static void createImage(String fileName, int viewWidth, int viewHeight, BorderDirection direction) {
        // 创建图片
        Bitmap bitmap = createBitmap(fileName);
        if (bitmap == null) {
            return;
        }

        // 图片尺寸
        int imageViewWidth = bitmap.getWidth();
        int imageViewHeight = bitmap.getHeight();

        // 缩放率
        float scaleWidth = viewWidth * 1.0f / imageViewWidth;
        // maxScale takes the larger factor so the image covers the whole border area, overflowing
        // in the other direction. A 100x400 image in a 210x1080 left bar gets 2.1 vs 2.7, so 2.7
        // wins and it becomes 270x1080.
        float scaleHeight = viewHeight * 1.0f / imageViewHeight;

        // 最大缩放
        float maxScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

        // 最终的区域宽度
        int finalWidth = (int) Math.ceil(imageViewWidth * maxScale);
        // 最终的区域高度
        int finalHeight = (int) Math.ceil(imageViewHeight * maxScale);

        // x方向移动
        int xMove = 0;
        // y方向移动
        int yMove = 0;

        // Any direction that is not Top, Bottom or Left, meaning Right, takes the final else. For
        // a left bar, xMove = 210-270 = -60, so the image's right edge meets the bar edge and 60
        // px lie off-screen.
        if (direction == BorderDirection.Top) {
            // 水平居中
            xMove = (sScreen.x - finalWidth) / 2;
            // 底边与边框区域底部对齐
            yMove = viewHeight - finalHeight;
        } else if (direction == BorderDirection.Bottom) {
            // 水平居中
            xMove = (sScreen.x - finalWidth) / 2;
            // 边框在底部的位置开始
            yMove = sScreen.y - viewHeight;
        } else if (direction == BorderDirection.Left) {
            // 右边与边框区域右侧对齐
            xMove = viewWidth - finalWidth;
            // 垂直居中
            yMove = (sScreen.y - finalHeight) / 2;
        } else {
            // 左边与边框区域左侧对齐
            xMove = sScreen.x - viewWidth;
            // 垂直居中
            yMove = (sScreen.y - finalHeight) / 2;
        }

        // 当前activity
        Activity currentAct = LibMain.getsGameActivity();

        // 转成ImageView
        ImageView imageView = new ImageView(currentAct);
        imageView.setImageBitmap(bitmap);

        // 缩放类型
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 创建 FrameLayout LayoutParams
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // LEFT|TOP gravity makes the margins absolute offsets from the top-left corner; negative
        // margins push part of the image off-screen. The MATCH_PARENT height is replaced by the
        // explicit size below.
        fl.gravity = Gravity.LEFT | Gravity.TOP;

        // 移动
        fl.leftMargin = xMove;
        fl.topMargin = yMove;

        // 宽度
        fl.width = finalWidth;
        // 高度
        fl.height = finalHeight;

        // addContentView layers the image over the existing content. Nothing here removes earlier
        // borders, so each onScreenSize call adds a new set.
        currentAct.addContentView(imageView, fl);
    }

    // 创建图片
    private static Bitmap createBitmap(String fileName) {
        AssetManager am = LibMain.getsGameActivity().getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        // Any exception, such as a missing asset, leaves bitmap null. decodeStream also returns
        // null for data it cannot decode, and createImage then skips that side.
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // 没有
        }
        return bitmap;
    }

    /* 方向 */
    public enum BorderDirection {
        Top,
        Bottom,
        Left,
        Right
    }
}
