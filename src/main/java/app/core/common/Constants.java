package app.core.common;

/**
 * Holds only nested enums; the private constructor keeps it from being instantiated.
 */
public final class Constants {
    private Constants() {
    }

    /** How much of an item a row shows. */
    public enum ThemeStyle {
        ClassicSimple, ClassicRich
    }

    public enum ThumbnailSize {
        Small, Large
    }
}
