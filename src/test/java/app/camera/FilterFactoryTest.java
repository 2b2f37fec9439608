/*
 * Checks that FilterFactory.createFilter maps each type number from 1 to 29 to its filter class
 * and every other number to a plain RenderTarget. Robolectric supplies a real application Context
 * to the factory.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    /** The LUT and curve types also read their shipped assets. */
    @Test
    public void eachTypeGivesItsFilter() {
        // The same application context goes to the factory for every type in the loop.
        Context context = RuntimeEnvironment.getApplication();
        // Indexed by type minus one. Type 1 is grayscale, types 2 to 8 are a LUT, types 9 to 24
        // are one class each, and types 25 to 29 are a curve. The array must stay 29 long and in
        // type order.
        Class<?>[] expected = {GrayscaleFilter.class,
                LutFilter.class, LutFilter.class, LutFilter.class, LutFilter.class,
                LutFilter.class, LutFilter.class, LutFilter.class,
                InvertFilter.class, SharpenFilter.class, SoftLightFilter.class,
                ContrastFilter.class, HueFilter.class, SaturationFilter.class,
                ExposureFilter.class, BrightnessFilter.class, GammaFilter.class, TintFilter.class,
                VibranceFilter.class, EmbossFilter.class, PosterizeFilter.class,
                MosaicFilter.class, BlurFilter.class, VignetteFilter.class,
                CurveFilter.class, CurveFilter.class, CurveFilter.class, CurveFilter.class,
                CurveFilter.class};
        // The message names the failing number, for example "type 25" when a curve type yields
        // another class.
        for (int type = 1; type <= 29; type++) {
            assertEquals("type " + type, expected[type - 1],
                    FilterFactory.createFilter(type, context).getClass());
        }
    }

    @Test
    public void unknownTypesGiveThePlainTarget() {
        // Zero, one past the last type, and a negative number all fall back. Passing null as the
        // context shows that these inputs never read it.
        for (int type : new int[]{0, 30, -1}) {
            assertEquals(RenderTarget.class, FilterFactory.createFilter(type, null).getClass());
        }
    }
}
