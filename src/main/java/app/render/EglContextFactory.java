/*
 * Context factory that always hands the value 2 to its base factory.
 */
package app.render;

public class EglContextFactory extends EglContextFactoryBase {

    public EglContextFactory() {
        super(2);
    }
}
