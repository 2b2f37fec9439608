package app.codec;

/**
 * Base of the codecs in this package, which only hold static helpers.
 */
public abstract class CodecBase {
}
