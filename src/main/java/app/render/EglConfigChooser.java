/*
 * Config chooser that passes the caller's stencil flag and a fixed 2 to its base.
 */
package app.render;

public class EglConfigChooser extends EglConfigChooserBase {

    public EglConfigChooser(boolean hasStencil) {
        super(hasStencil, 2);
    }
}
