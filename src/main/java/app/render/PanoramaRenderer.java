/*
 * Renders a camera preview, arriving through an external OES texture, onto a GLSurfaceView, with
 * zoom, orientation handling, an optional render target, an optional filter and pixel capture. The
 * constructor installs this object as the view's renderer in on-demand mode. onFrameAvailable
 * counts camera frames and requests a render. drawFrame, on the GL thread, latches those frames,
 * builds the MVP matrix, draws the scene and then runs the capture, target and filter steps. The
 * async setters queue their GL work onto the GL thread. setViewportController must precede surface
 * creation, and setPreviewSize must precede setOrientation.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.branerex.panocamera.base.BaseActivity;
import com.branerex.panocamera.camera.Camera2Controller;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;

import app.display.Size2;
import app.filter.CaptureCallback;
import app.filter.RenderTarget;
import filter.RenderFilter;

public class PanoramaRenderer extends GlRenderer implements SurfaceTexture.OnFrameAvailableListener {
    public final GLSurfaceView glView;
    public TextureHolder textureHolder;
    /**
     * External texture name created in initGl. The camera stream, the scene renderer and the
     * filter all sample it.
     */
    public int textureId;
    public SceneRenderer sceneRenderer;
    /**
     * Private offscreen buffer, separate from the base class's frame. The scene is drawn into it
     * only while a render target is set.
     */
    public FrameState frameState;
    public RenderTarget renderTarget;
    public RenderFilter filter;
    /**
     * Set when the target is replaced or the surface is recreated, so that drawFrame inits and
     * sizes the target once before using it.
     */
    public boolean targetChanged;

    public SurfaceListener viewportController;
    public CaptureCallback captureCallback;
    public Size2 previewSize;
    /**
     * Both capture flags are one-shot: drawFrame clears each flag before reading, so each request
     * yields one capture.
     */
    public boolean bitmapCaptureRequested = false;
    public boolean arrayCaptureRequested = false;
    /**
     * Allocated in resize at width*height*4 bytes for RGBA, e.g. 1080x1920 gives 8294400 bytes.
     * Both capture paths reuse it.
     */
    public ByteBuffer pixelBuffer;

    /**
     * onFrameAvailable increments pendingFrames and drawFrame increments renderedFrames, so their
     * difference is the number of camera frames not yet latched.
     */
    public int pendingFrames;
    public int renderedFrames;//渲染的帧数

    public float[] resultMatrix=new float[16];//最终合成的mvp矩阵
    public float[] projectionMatrix=new float[16];//透视投影矩阵
    public float[] aspectMatrix=new float[16];//负责等比缩放
    public float[] rotationMatrixCw =new float[16];
    public float[] rotationMatrixCcw =new float[16];
    public float[] rotationMatrixPortrait =new float[16];
    /*摄像机参数*/
    public float[] viewMatrix=new float[16];
    public float[] modelMatrix =new float[16];//矩阵

    /**
     * Static, so all instances share the size of the last resize. glReadPixels reads this area.
     */
    public static int viewWidth;
    public static int viewHeight;

    public float aspectScale=1.0f;//只是预览宽，高的比例
    public float aspectRatio=1.0f;

    /**
     * drawFrame treats 0 as landscape, using aspectMatrix; any other value uses
     * rotationMatrixPortrait.
     */
    public int orientation=0;

    public float currentScale =1.0f;//当前缩放比例
    /**
     * drawFrame moves aspectMatrix from currentScale to targetScale on the next frame, e.g. going
     * from 2 to 3 scales x and y by 0.5 and then by 3.
     */
    public float targetScale =1.0f;//目标比例
    /**
     * Divisor set to 2 in resize, e.g. a 1080x1920 view gives Camera2Controller a 540x960 frame
     * size.
     */
    public static int halfScale;

    /**
     * The chooser and the factory go in before setRenderer, as GLSurfaceView requires. In
     * RENDERMODE_WHEN_DIRTY a frame is drawn only on requestRender.
     */
    public PanoramaRenderer(GLSurfaceView glView){
        this.glView=glView;
        glView.setEGLConfigChooser(new EglConfigChooser(false));
        glView.setEGLContextFactory(new EglContextFactory());
        glView.setRenderer(this);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Matrix.setIdentityM(modelMatrix, 0);//初始化矩阵
    }


    /**
     * The parameter is the base frame, already bound by onDrawFrame, and it shadows the frameState
     * field. The order matters: the array capture reads the scene before the render target runs,
     * and the bitmap capture reads after it.
     */
    @Override
    public void drawFrame(FrameState frameState) {
        /*设置缩放*/
        if (currentScale != targetScale) {
            // scaleM post-multiplies onto the existing matrix, so the old zoom is undone before
            // the new one is applied.
            float inverseScale = 1.0f / currentScale;
            Matrix.scaleM(aspectMatrix, 0, inverseScale, inverseScale, 1.0f);
            currentScale = targetScale;
            Matrix.scaleM(aspectMatrix, 0, currentScale, currentScale, 1.0f);
        }
        /*更新纹理数据*/
        synchronized (this){
            // One updateTexImage per counted callback leaves the texture on the newest frame and
            // the two counters equal. modelMatrix keeps the transform of that last frame.
            if (renderedFrames!=pendingFrames) {
                while (renderedFrames!=pendingFrames) {
                    this.textureHolder.updateTexImage();
                    this.textureHolder.getTransformMatrix(modelMatrix);
                    this.renderedFrames++;
                }
            }
        }
        /*目标变化则重新加载*/
        if (targetChanged){
            // The target is initialised here on the GL thread and sized from the base frame, which
            // onSurfaceChanged has already sized to the surface.
            if (renderTarget != null) {
                renderTarget.init();
                renderTarget.setSize(frameState.getWidth(), frameState.getHeight());
            }
            targetChanged =false;
        }
        /*绘制到场景中*/
        if (renderTarget!=null) {
            // This is the field, not the parameter: with a target set, the scene goes into the
            // private buffer, and otherwise it lands in the base frame.
            this.frameState.bind();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        /*更新矩阵*/
        if (orientation==0){
            // The portrait path uses rotationMatrixPortrait in place of aspectMatrix, so the zoom
            // applied above has no effect there.
            Matrix.multiplyMM(resultMatrix, 0, viewMatrix, 0, aspectMatrix, 0);
        }else {
            Matrix.multiplyMM(resultMatrix, 0, viewMatrix, 0, rotationMatrixPortrait, 0);
        }
        // Projection is applied last, giving projection * view * aspect-or-rotation.
        Matrix.multiplyMM(resultMatrix, 0, projectionMatrix, 0, resultMatrix, 0);

        sceneRenderer.draw(this.textureId, resultMatrix, modelMatrix, aspectScale);
        /*捕获数据*/
        if (arrayCaptureRequested){
            arrayCaptureRequested =false;
            readPixelsToArray();
        }
        /*通过渲染目标绘制*/
        if (renderTarget!=null) {
            // Here frameState is the parameter, so the target samples the private buffer's texture
            // and writes into the frame that onDrawFrame presents.
            frameState.bind();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            renderTarget.draw(this.frameState.getTextureId(), frameState);
        }
        /*截屏*/
        if (bitmapCaptureRequested){
            bitmapCaptureRequested = false;
            // Rewinding to position 0 makes glReadPixels fill the buffer from its start.
            pixelBuffer.order(ByteOrder.nativeOrder());
            ((Buffer) pixelBuffer).position(0);
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT,4);
            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuffer);

            android.graphics.Matrix matrix = new android.graphics.Matrix();
            /*旋转角度*/
            switch (BaseActivity.screenOrientation){
                case 0:matrix.setRotate(180);break;
                case 90:matrix.setRotate(-90);break;
                case -90:matrix.setRotate(90);break;
            }
            matrix.postScale(-1.f,1.f);
            Bitmap afterBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Only the unrotated copy is freed here. afterBitmap goes to the callback.
            bitmap.recycle();
            if (captureCallback != null) {
                captureCallback.onPictureTaken(afterBitmap);
            }
        }
        synchronized (this) {
            // The filter draws last, under the same lock that setFilterAsync uses to swap it. For
            // rotations of ±90 it rebuilds resultMatrix from the cw or ccw matrix and passes the
            // inverse of aspectScale. Any rotation other than 0 or ±90 draws nothing.
            if (filter != null) {
                switch (filter.rotation){
                    case 0:
                        filter.draw(this.textureId, modelMatrix, resultMatrix, this.aspectScale);
                        break;
                    case -90:
                        Matrix.multiplyMM(resultMatrix, 0, viewMatrix, 0, rotationMatrixCcw, 0);
                        Matrix.multiplyMM(resultMatrix, 0, projectionMatrix, 0, resultMatrix, 0);
                        filter.draw(this.textureId, modelMatrix, resultMatrix, 1.0f / aspectScale);
                        break;
                    case 90:
                        Matrix.multiplyMM(resultMatrix, 0, viewMatrix, 0, rotationMatrixCw, 0);
                        Matrix.multiplyMM(resultMatrix, 0, projectionMatrix, 0, resultMatrix, 0);
                        filter.draw(this.textureId, modelMatrix, resultMatrix, 1.0f / aspectScale);
                        break;
                }
            }
        }
    }

    /**
     * Sizes the buffers, publishes half the view size to Camera2Controller and rebuilds the
     * frustum. The frustum spans ±aspectRatio in x and ±1 in y, with near 5 and far 7, against the
     * camera that initGl places 5 units from the origin.
     */
    @Override
    public void resize(int width,int height){
        viewWidth=width;
        viewHeight=height;
        Log.d("devuser",":----chnanged"+viewWidth+","+viewHeight);
        halfScale =2;
        Camera2Controller.frameWidth=viewWidth/halfScale;
        Camera2Controller.frameHeight=viewHeight/halfScale;
        pixelBuffer=ByteBuffer.allocate(viewWidth*viewHeight*4);

        frameState.setSize(width, height);
        sceneRenderer.setSize(width, height);
        if (renderTarget!=null)
            renderTarget.setSize(width, height);
        // e.g. 1080x1920 gives an aspectRatio of 0.5625, so the frustum's x range is ±0.5625.
        aspectRatio=(float)width/(float)height;
        Matrix.frustumM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1, 1, 5, 7);
        // Called without a null check, so the controller must already be set.
        viewportController.onSurfaceSizeChanged(width, height);
    }

    /*引擎初始化*/
    @Override
    public void initGl(EGLConfig config){
        // Runs from onSurfaceCreated on the GL thread. It creates the external texture and its
        // SurfaceTexture wrapper and registers this renderer for frame callbacks. It then builds
        // the private frameState and the SceneRenderer, and places the camera at z=5 looking at
        // the origin with y up.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        int[] textures=new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId=textures[0];
        textureHolder = new TextureHolder(this.textureId);
        this.textureHolder.setFrameListener(this);
        // The filter parameters are set while the external texture is bound: linear for
        // minification, nearest for magnification.
        GLES20.glBindTexture(this.textureHolder.getTextureTarget(), this.textureId);
        GlUtils.setTextureFilter(this.textureHolder.getTextureTarget(), GLES20.GL_LINEAR, GLES20.GL_NEAREST);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        frameState=new FrameState();
        /*初始化场景渲染器*/
        sceneRenderer =new SceneRenderer(textureHolder.getTextureTarget());
        sceneRenderer.init();
        /*设置摄像机位置*/
        Matrix.setLookAtM(viewMatrix,0,0,0,5f,0,0,0,0f,1f,0f);
        /*检测有没有全局目标*/
        if (renderTarget !=null) {
            targetChanged=true;
        }
        int[] maxTextureSize=new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE,maxTextureSize,0);
        // Called last, once textureHolder and the matrices are ready, and without a null check.
        viewportController.onSurfaceAvailable();

        Log.d("devuser","-----create:");
    }

    public void requestArrayCapture(){
        arrayCaptureRequested =true;
    }

    public TextureHolder getTextureHolder() {
        return textureHolder;
    }

    /**
     * Reads the bound framebuffer as RGBA rows, bottom row first, and passes the buffer's backing
     * array to the callback. The next capture reuses that same array. Must run on the GL thread
     * after resize.
     */
    public final void readPixelsToArray() {
        pixelBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) pixelBuffer).position(0);
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT,4);
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        if (captureCallback!=null)
            captureCallback.onFrame(pixelBuffer.array());
    }
    /**
     * Rebuilds aspectMatrix and the three rotation matrices from identity. In clip mode only the
     * portrait and ccw rotations are scaled. Otherwise aspectMatrix and the cw and ccw rotations
     * are scaled.
     */
    public void updateAspectMatrices(float contentWidth, float contentHeight,boolean isClip){
        Matrix.setIdentityM(aspectMatrix, 0);
        // The zoom went with the old matrix, so the next frame applies targetScale afresh.
        currentScale = 1.0f;
        Matrix.setIdentityM(rotationMatrixCw,0);
        Matrix.rotateM(rotationMatrixCw,0,90,0,0,1.0f);

        Matrix.setIdentityM(rotationMatrixCcw,0);
        Matrix.rotateM(rotationMatrixCcw,0,-90,0,0,1.0f);

        Matrix.setIdentityM(rotationMatrixPortrait,0);
        Matrix.rotateM(rotationMatrixPortrait,0,90,0,0,1.0f);

        if (isClip){
            if (glView.getMeasuredWidth()==glView.getMeasuredHeight()){
                // For a square view the scale is the content's long side over its short side, e.g.
                // 1920x1080 gives 1.78.
                float scaleF=Math.max(contentWidth/contentHeight,contentHeight/contentWidth);
                Matrix.scaleM(rotationMatrixPortrait,0, scaleF,scaleF,1.0f);
                Matrix.scaleM(rotationMatrixCcw,0, scaleF,scaleF,1.0f);
            }else {
                // e.g. a 1080x1920 view with 1920x1080 content gives max(1920/1920, 1080/1080) =
                // 1.
                float scaleF = Math.max((float) (glView.getMeasuredHeight()) / contentWidth, (float) (glView.getMeasuredWidth()) / contentHeight);
                Matrix.scaleM(rotationMatrixPortrait,0, scaleF,scaleF,1.0f);
                Matrix.scaleM(rotationMatrixCcw,0, scaleF,scaleF,1.0f);
            }
        }else {
            // e.g. 1920x1080 content gives a contentRatio of 1.78. A 1080x1920 view gives a
            // viewRatio of 1.78 and no scale; a 1080x1080 view gives a viewRatio of 1 and a scale
            // of 1.78.
            float contentRatio=(contentWidth / contentHeight);
            float viewRatio=(float)(glView.getMeasuredHeight())/(float)(glView.getMeasuredWidth());
            if (viewRatio >= contentRatio)
                Matrix.scaleM(aspectMatrix, 0, 1.0f, 1.0f, 1.0f);
            else {
                float scale = contentRatio / viewRatio;
                Matrix.scaleM(aspectMatrix, 0, scale, scale, 1.0f);
            }
            // aspectScale is read at this point, so a later setOrientation does not update these
            // two matrices.
            Matrix.scaleM(rotationMatrixCw, 0, aspectScale, aspectScale, 1.0f);
            Matrix.scaleM(rotationMatrixCcw, 0, aspectScale, aspectScale, 1.0f);
        }
    }

    /**
     * previewSize must be set first. For example, a 1920x1080 preview gives an aspectScale of 1.78
     * for orientation 0 and 0.5625 for 90 or 270.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;

        if (this.orientation != 90 && this.orientation != 270){
            /*相当于被矩阵缩放*/
            this.aspectScale=(float)previewSize.getWidth() / (float)previewSize.getHeight();
        }else {
            this.aspectScale=(float)previewSize.getHeight() / (float)previewSize.getWidth();
        }

    }

    public void setCaptureCallback(CaptureCallback callback) {
        this.captureCallback = callback;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.pendingFrames++;
        glView.requestRender();
    }

    public void setPreviewSize(Size2 previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * The old target is released and the new one stored on the GL thread, and drawFrame
     * initialises the new one through targetChanged. Null removes the target.
     */
    public void setRenderTargetAsync(final RenderTarget target) {

        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (renderTarget != null)
                    renderTarget.release();

                PanoramaRenderer.this.renderTarget = target;
                targetChanged=true;

                glView.requestRender();
            }
        });
    }

    public void setViewportController(SurfaceListener viewportController) {
        this.viewportController = viewportController;
    }

    /**
     * On the GL thread, the filter is attached to the current EGL context and to the camera
     * texture, then swapped in under the lock that drawFrame holds while drawing it. Null turns
     * filtering off.
     */
    public void setFilterAsync(final RenderFilter filter) {
        this.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (PanoramaRenderer.this) {
                    if (filter != null) {
                        filter.attachContext(EGL14.eglGetCurrentContext(), textureId);
                    }
                    PanoramaRenderer.this.filter = filter;
                }
            }
        });
    }

    /**
     * The next drawFrame consumes the flag, and in on-demand mode that happens only once a render
     * is requested.
     */
    public void requestBitmapCapture() {
        bitmapCaptureRequested = true;
    }
}
