/*
 * Maps an integer filter code to a newly built RenderTarget for the camera preview and records the
 * code in a static field. Codes 1 to 29 pick effect, colour-adjustment, LutFilter and CurveFilter
 * instances, and any other code gives a plain RenderTarget. Some filters take the Context. The
 * curve codes open an .acv asset and pass the stream to CurveFilter.
 */
package app.camera;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import app.effect.BlurFilter;
import app.effect.EmbossFilter;
import app.effect.GrayscaleFilter;
import app.effect.InvertFilter;
import app.effect.LutFilter;
import app.effect.MosaicFilter;
import app.effect.PosterizeFilter;
import app.effect.SharpenFilter;
import app.effect.SoftLightFilter;
import app.effect.VignetteFilter;

import app.filter.BrightnessFilter;
import app.filter.ContrastFilter;
import app.filter.CurveFilter;
import app.filter.ExposureFilter;
import app.filter.GammaFilter;
import app.filter.HueFilter;
import app.filter.RenderTarget;
import app.filter.SaturationFilter;
import app.filter.TintFilter;
import app.filter.VibranceFilter;

public abstract class FilterFactory {

    /**
     * Shared by all callers; it is set before the filter is built, so it holds unknown codes too
     * and keeps the new code even if construction then throws.
     */
    public static int lastType;

    /**
     * Each call builds a new instance and nothing is cached. For example, type 3 returns a
     * LutFilter named filter_huaijiu, while type 0, 30 or -1 falls to default and returns a plain
     * RenderTarget.
     */
    public static RenderTarget createFilter(final int type, Context context) {
        lastType = type;
        // Curve filters read their curves from assets; a failed open leaves the stream null.
        InputStream inputStream = null;
        switch (type) {
            // Although default is listed first, it still only matches codes that have no case;
            // every branch returns, so nothing falls through.
            default:
                return new RenderTarget();
            case 1:
                return new GrayscaleFilter();
            case 2:
                // Codes 2 to 8 all build a LutFilter and differ only in the name string passed to
                // it.
                return new LutFilter(context, "filter_fennen");
            case 3:
                return new LutFilter(context, "filter_huaijiu");
            case 4:
                return new LutFilter(context, "filter_landiao");
            case 5:
                return new LutFilter(context, "filter_langman");
            case 6:
                return new LutFilter(context, "filter_qingxin");
            case 7:
                return new LutFilter(context, "filter_rixi");
            case 8:
                return new LutFilter(context, "filter_weimei");
            case 9:
                return new InvertFilter();
            case 10:
                return new SharpenFilter();
            case 11:
                return new SoftLightFilter();
            case 12:
                return new ContrastFilter();
            case 13:
                return new HueFilter();
            case 14:
                return new SaturationFilter();
            case 15:
                return new ExposureFilter();
            case 16:
                return new BrightnessFilter();
            case 17:
                return new GammaFilter();
            case 18:
                return new TintFilter();
            case 19:
                return new VibranceFilter();
            case 20:
                return new EmbossFilter();
            case 21:
                return new PosterizeFilter();
            case 22:
                return new MosaicFilter();
            case 23:
                return new BlurFilter(context);
            case 24:
                return new VignetteFilter(context);
            case 25:
                // The IOException is only printed, so CurveFilter is still built and the exception
                // does not reach the caller.
                try {
                    // Codes 25 to 29 repeat this pattern with a different file under acv/; the
                    // opened stream is handed to CurveFilter and is not closed here.
                    inputStream = context.getAssets().open("acv/country.acv");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new CurveFilter(inputStream);
            case 26:
                try {
                    inputStream = context.getAssets().open("acv/desert.acv");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new CurveFilter(inputStream);
            case 27:
                try {
                    inputStream = context.getAssets().open("acv/nashville.acv");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new CurveFilter(inputStream);
            case 28:
                try {
                    inputStream = context.getAssets().open("acv/qinglv.acv");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new CurveFilter(inputStream);
            case 29:
                try {
                    inputStream = context.getAssets().open("acv/qingxin.acv");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return new CurveFilter(inputStream);
        }
    }

}
